/*
 * Static builders for the CREATE TABLE statements. IF NOT EXISTS lets each one run on every open
 * without error, but a changed column list never reaches a table that already exists.
 */
package com.example.mytt.dao;

/**
 * device.db 中各表的建表语句，ID由数据库分配
 */
public class DBContent {

    public static class DeviceInfo {

        // 设备表
        public static String getCreateSQL() {
            // ID INTEGER PRIMARY KEY becomes SQLite's rowid, so an insert that omits ID gets the
            // next number automatically.
            return "CREATE TABLE IF NOT EXISTS DeviceInfo ("
                    + "ID INTEGER PRIMARY KEY, "
                    + "deviceName TEXT, "
                    + "devicePwd TEXT, "
                    + "deviceMacAddress TEXT, "
                    + "deviceType TEXT)";
        }

        // 设备通道数表
        public static String getCreateDeviceChannelNumSQL() {
            // Channel counts per MAC are stored as TEXT, so readers have to parse them into
            // numbers.
            return "CREATE TABLE IF NOT EXISTS DEVICE_CHANNEL_NUM ("
                    + "ID INTEGER PRIMARY KEY, "
                    + "deviceMacAddress TEXT, "
                    + "channelNum TEXT)";
        }

        // 按钮表
        public static String getCreateButtonSQL() {
            return "CREATE TABLE IF NOT EXISTS ButtonInfo ("
                    + "ID INTEGER PRIMARY KEY, "
                    + "buttonName TEXT, "
                    + "deviceID TEXT)";
        }

        // 指令监听表
        public static String getCreateListenerSQL() {
            // This table and LogInfo name their keys ListenerID and LogID instead of ID.
            return "CREATE TABLE IF NOT EXISTS CmdListenerInfo ("
                    + "ListenerID INTEGER PRIMARY KEY, "
                    + "CmdName TEXT, "
                    + "ListData TEXT, "
                    + "SendData TEXT, "
                    + "ListenerState TEXT)";
        }

        // 日志表
        public static String getCreateLogSQL() {
            return "CREATE TABLE IF NOT EXISTS LogInfo ("
                    + "LogID INTEGER PRIMARY KEY, "
                    + "LogName TEXT, "
                    + "LogState TEXT, "
                    + "LogTime TEXT)";
        }
    }
}
