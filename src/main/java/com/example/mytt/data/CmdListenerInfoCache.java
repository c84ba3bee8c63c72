/*
 * Holds one command listener entry: an id, a name, a state, the data to listen for and the data to
 * send. Every string defaults to empty, and id defaults to -1 until one is given.
 */
package com.example.mytt.data;

public class CmdListenerInfoCache {
    private int id = -1;
    private String listenerData = "";
    private String sendData = "";
    private String name = "";
    private String listenerState = "";

    /**
     * The parameter order is id, state, name, listener data, send data, which differs from the
     * field order, so callers must pass state before name.
     */
    public CmdListenerInfoCache(int id, String listenerState, String name, String listenerData, String sendData) {
        this.id = id;
        this.name = name;
        this.listenerState = listenerState;
        this.listenerData = listenerData;
        this.sendData = sendData;
    }

    /**
     * Keeps the defaults, an id of -1 and empty strings.
     */
    public CmdListenerInfoCache() {
    }

    public String getListenerState() {
        return listenerState;
    }

    public void setListenerState(String listenerState) {
        this.listenerState = listenerState;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getListenerData() {
        return listenerData;
    }

    public void setListenerData(String listenerData) {
        this.listenerData = listenerData;
    }

    public String getSendData() {
        return sendData;
    }

    public void setSendData(String sendData) {
        this.sendData = sendData;
    }
}
