/*
 * Holds a name for a numbered item of a device MAC. Nothing can change after construction, since
 * no setters exist.
 */
package com.example.mytt.data;

public class NickNameInfoCache {
    int id;
    String name;
    String mac;
    int number;

    public NickNameInfoCache(int id, String name, String mac, int number) {
        this.id = id;
        this.name = name;
        this.mac = mac;
        this.number = number;
    }

    /**
     * Leaves id at its default of 0.
     */
    public NickNameInfoCache(String name, String mac, int number) {
        this.name = name;
        this.mac = mac;
        this.number = number;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public int getNumber() {
        return number;
    }
}
