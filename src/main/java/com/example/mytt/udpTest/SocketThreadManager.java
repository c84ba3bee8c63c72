/*
 * Singleton registry of per-device TCP clients. Every method upper-cases the mac before touching
 * the map, so "aa:bb" and "AA:BB" name the same client. Entries leave the map either with their
 * connection closed or, through deleteTCPBuffer, without closing it.
 */
package com.example.mytt.udpTest;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理局域网设备的TCP连接，键为大写mac地址
 */
public class SocketThreadManager {
    private static SocketThreadManager sharedManager;
    private Context mContext;
    /**
     * Public and concurrent, so it may be read or changed from several threads; keys must be upper
     * case to match the lookups here.
     */
    public Map<String, TCPClient> socketMap = new ConcurrentHashMap<String, TCPClient>();

    private SocketThreadManager(Context context) {
        // Application context so the singleton does not keep an Activity alive; the given context
        // is the fallback.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SocketThreadManager sharedInstance(Context context) {
        if (sharedManager == null) {
            sharedManager = new SocketThreadManager(context);
        }
        return sharedManager;
    }

    public TCPClient getTCPClient(String mac) {
        if (mac == null) {
            return null;
        }
        return socketMap.get(mac.toUpperCase());
    }

    /**
     * 新建到设备的TCP连接（TCPClient构造时即开始连接）
     */
    public void createSocket(String mac, String ip, int port, Handler handler) {
        // Unlike the other methods, mac must not be null here; any earlier client under this key
        // is replaced in the map without being closed.
        String key = mac.toUpperCase();
        socketMap.put(key, new TCPClient(key, ip, port, mContext, handler));
    }

    /**
     * 主动断开并移除
     */
    public void deleteTCPClient(String mac) {
        if (mac == null) {
            return;
        }
        String key = mac.toUpperCase();
        TCPClient client = socketMap.get(key);
        if (client != null) {
            client.closeTCPSocket();
            // The two-argument remove drops the entry only if it still maps to this client, so a
            // client created meanwhile for the same mac stays.
            socketMap.remove(key, client);
        }
    }

    public void deleteTCPBuffer(String mac) {
        if (mac == null) {
            return;
        }
        // Removes the entry without closing the client.
        socketMap.remove(mac.toUpperCase());
    }

    /**
     * 断开并清除全部设备连接
     */
    public void clearTCPClientList() {
        // Closes each client from a copy of the values, then empties the map.
        for (TCPClient client : new ArrayList<TCPClient>(socketMap.values())) {
            client.closeTCPSocket();
        }
        socketMap.clear();
    }
}
