/*
 * Value holding one button row. The fields are set only in the constructor and exposed through
 * getters alone.
 */
package com.example.mytt.dao;

/**
 * ButtonInfo 表的一行：按钮ID、名称和所属设备ID
 */
public class ButtonInfoCache {
    private int id;
    private String name;
    /**
     * Text, matching the deviceID TEXT column of the ButtonInfo table.
     */
    private String deviceID;

    public ButtonInfoCache(int id, String name, String deviceID) {
        this.id = id;
        this.name = name;
        this.deviceID = deviceID;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDeviceID() {
        return deviceID;
    }
}
