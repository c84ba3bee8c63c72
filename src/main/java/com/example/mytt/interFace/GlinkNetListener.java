package com.example.mytt.interFace;

/**
 * GlinkAgent 向上报告的连接事件与设备数据
 */
public interface GlinkNetListener {
    /**
     * 云端TCP登录完成
     */
    void onLogin();

    /**
     * 云端TCP连接关闭
     */
    void onDisconnect(int code, String reason);

    /**
     * 局域网收到设备数据（十六进制字符串，无空格）
     */
    void onRecvLocalPipeData(String mac, String data);

    /**
     * 云端转发的设备数据（十六进制字符串，无空格）
     */
    void onRecvPipeData(String mac, String data);
}
