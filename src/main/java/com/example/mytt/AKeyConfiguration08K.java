/*
 * Sends a fixed round of text commands over UDP from a new background thread, round after round,
 * until stopSend clears the shared volatile flag. The target address is resolved once, when the
 * thread starts, from the current DHCP gateway. The handler field is read after every round, so it
 * can be set before or during sending. Each startConfiguration call starts another thread, and all
 * of them share the one flag.
 */
package com.example.mytt;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 一键配置：连上设备热点后，把家里 Wi-Fi 的名称和密码用 AT 指令（UDP，端口 988）发给设备的 Wi-Fi 模块。
 * 模块的地址就是当前 Wi-Fi 的网关地址。每发完一轮指令，向 handler 发送 what = 111，obj = 发送的指令文本；
 * 一直重复发送，直到 stopSend()。
 */
public class AKeyConfiguration08K {

    private static final int DEFAULT_PORT = 988;
    private String ssid;
    private String pwd;
    private WifiManager wifiManager;
    private Context context;
    private Handler handler;
    /**
     * Volatile because the worker thread reads it while stopSend writes it from another thread. A
     * stop during a round still lets that round's remaining commands go out.
     */
    private volatile boolean isSend = false;

    public AKeyConfiguration08K(String ssid, String pwd, WifiManager wifiManager, Context context) {
        this.ssid = ssid;
        this.pwd = pwd;
        this.wifiManager = wifiManager;
        this.context = context;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void startConfiguration() {
        // Set before the thread starts, so a stopSend called right after startConfiguration is not
        // overwritten by the thread.
        isSend = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 一轮指令：工作模式、要加入的 Wi-Fi、自动获取 IP、保存并重启网络
                String[] commands = {
                        "at+netmode=2",
                        "at+wifi_conf=" + ssid + ",wpa2_aes," + pwd,
                        "at+dhcpc=1",
                        "at+net_commit=1"};
                DatagramSocket udpSocket = null;
                try {
                    udpSocket = new DatagramSocket();
                    InetAddress address = InetAddress.getByName(intToIp(wifiManager.getDhcpInfo().gateway));
                    while (isSend) {
                        StringBuilder sent = new StringBuilder();
                        for (String command : commands) {
                            byte[] data = (command + "\r\n").getBytes("utf8");
                            udpSocket.send(new DatagramPacket(data, data.length, address, DEFAULT_PORT));
                            sent.append(command).append("\r\n");
                            Thread.sleep(100);
                        }
                        // Rechecking isSend means a round cut short by stopSend is not reported.
                        if (handler != null && isSend) {
                            handler.obtainMessage(111, sent.toString()).sendToTarget();
                        }
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    // Any failure ends the loop for good, including an unresolvable gateway, a
                    // send error or an interrupted sleep. Only a new startConfiguration resumes
                    // sending.
                    Log.e("AKeyConfiguration08K", "发送失败：" + e);
                } finally {
                    if (udpSocket != null) {
                        udpSocket.close();
                    }
                }
            }
        }).start();
    }

    public void stopSend() {
        isSend = false;
    }

    // DhcpInfo 的地址第一段在最低字节
    private String intToIp(int ip) {
        return (ip & 0xFF) + "." + (0xFF & ip >> 8) + "." + (0xFF & ip >> 16) + "." + (0xFF & ip >> 24);
    }
}
