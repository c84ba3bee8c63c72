/*
 * Serializable record of one device. It holds its id, name, password, MAC, type, channel number as
 * text, an online flag, and send and return counters. It also holds a GDevice reference. Counters
 * and the online flag start at 0 and change only through their setters.
 */
package com.example.mytt.data;

import com.example.mytt.interFace.GDevice;

import java.io.Serializable;

public class DeviceInfoCache implements Serializable {
    /**
     * Set through setGDevice only; no constructor fills it.
     */
    private GDevice gDevice;
    public int LIANJIEFANGSHI = 0;// connection mode
    private String mac = "";
    private String id;
    private int onLine = 0;
    private int sendCount = 0;
    private int returnCount = 0;
    private String type = "TYPE_DEFAULT";
    private String name;
    private String pwd;
    /**
     * Stored as text and defaults to "16" unless setStrChannelNum replaces it.
     */
    private String strChannelNum = "16";


    /**
     * Leaves id, name and password null, the MAC empty and the type at "TYPE_DEFAULT".
     */
    public DeviceInfoCache() {
    }

    /**
     * Arguments come as id, name, password, MAC, type. The channel number, counters and connection
     * mode keep their defaults.
     */
    public DeviceInfoCache(String id, String name, String pwd, String mac, String type) {
        this.name = name;
        this.pwd = pwd;
        this.mac = mac;
        this.id = id;
        this.type = type;
    }

    public int getLIANJIEFANGSHI() {
        return LIANJIEFANGSHI;
    }

    public void setLIANJIEFANGSHI(int LIANJIEFANGSHI) {
        this.LIANJIEFANGSHI = LIANJIEFANGSHI;
    }

    public String getStrChannelNum() {
        return strChannelNum;
    }

    public void setStrChannelNum(String strChannelNum) {
        this.strChannelNum = strChannelNum;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public int getReturnCount() {
        return returnCount;
    }

    public void setReturnCount(int returnCount) {
        this.returnCount = returnCount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setGDevice(GDevice gDevice) {
        this.gDevice = gDevice;
    }

    public GDevice getGDevice() {
        return gDevice;
    }

    /**
     * Returns the same field as getId below; the two getters are interchangeable.
     */
    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getMac() {
        return mac;
    }

    public int getOnLine() {
        return onLine;
    }

    public void setOnLine(int onLine) {
        this.onLine = onLine;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
