package com.example.smartlink_android.helper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.mytt.udpTest.FindDeviceIP;

/**
 * 局域网查找设备：用 FindDeviceIP 发送 UDP 查找命令，把找到的每个设备转成
 * what = -123654，obj = Bundle（DEVIEC_MAC = 设备 MAC）交给调用者的 handler。
 */
public class FindDeviceInfohlk2 {

    /**
     * Callers match on this what code; obj is a Bundle whose DEVIEC_MAC key holds the found
     * device's MAC.
     */
    public static final int FIND_DEVICE = -123654;
    // 同一个 FindDeviceIP 反复使用，多次查找共用它的一个 UDP socket
    private FindDeviceIP findDeviceIP = new FindDeviceIP();

    public void startFindCommand(Context context, final Handler handler) {
        // FindDeviceIP 在后台线程里发 what = 123（data 中 "user" 为 MAC），这里在调用者的线程上转发
        Handler relay = new Handler(handler.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any other what code from FindDeviceIP is dropped here and never reaches the
                // caller's handler.
                if (msg.what == 123) {
                    Bundle bundle = new Bundle();
                    bundle.putString("DEVIEC_MAC", msg.getData().getString("user"));
                    handler.obtainMessage(FIND_DEVICE, bundle).sendToTarget();
                }
            }
        };
        // Each call makes a new relay on the same FindDeviceIP, so earlier relays are not removed.
        findDeviceIP.startFindCommand(context, relay);
    }
}
