/*
 * Holds an ID, a MAC and a channel number, all as strings that default to empty. Setters allow
 * each field to be changed after construction.
 */
package com.example.mytt.data;

public class ChannelNumInfo {
    private String strID="";
    private String strMac="";
    private String strChannelNum="";

    /**
     * Leaves the ID empty; use this form before an ID has been assigned.
     */
    public ChannelNumInfo(String strMac, String strChannelNum) {
        this.strMac = strMac;
        this.strChannelNum = strChannelNum;
    }

    public ChannelNumInfo(String strID, String strMac, String strChannelNum) {
        this.strID = strID;
        this.strMac = strMac;
        this.strChannelNum = strChannelNum;
    }

    public String getStrID() {
        return strID;
    }

    public void setStrID(String strID) {
        this.strID = strID;
    }

    public String getStrMac() {
        return strMac;
    }

    public void setStrMac(String strMac) {
        this.strMac = strMac;
    }

    public String getStrChannelNum() {
        return strChannelNum;
    }

    public void setStrChannelNum(String strChannelNum) {
        this.strChannelNum = strChannelNum;
    }
}
