/*
 * Serializable holder for one device's mac address, password and status, read and written only
 * through its getters and setters.
 */
package com.example.mytt.interFace;

import java.io.Serializable;

/**
 * 设备：mac地址、密码、状态（随DeviceInfoCache一起序列化）
 */
public class GDevice implements Serializable {
    /**
     * A fixed version id keeps stored instances readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String macAdress;
    private String devicePswd;
    private int deviceStatus;

    public String getMacAdress() {
        return macAdress;
    }

    public void setMacAdress(String macAdress) {
        this.macAdress = macAdress;
    }

    public String getDevicePswd() {
        return devicePswd;
    }

    public void setDevicePswd(String devicePswd) {
        this.devicePswd = devicePswd;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }
}
