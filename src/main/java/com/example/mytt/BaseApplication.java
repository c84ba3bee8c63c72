/*
 * Keeps a static reference to itself, set in onCreate, for code that has no Context, such as
 * HttpUtl's worker thread. Each listener callback builds an intent with its own action and extras
 * and passes it to send.
 */
package com.example.mytt;

import android.app.Application;
import android.content.Intent;

import com.example.mytt.interFace.GlinkNetListener;

/**
 * 应用：把 GlinkAgent 报告的事件转成各界面注册的广播
 */
public class BaseApplication extends Application implements GlinkNetListener {
    private static BaseApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    private void send(Intent intent) {
        // Limiting the intent to this package means receivers in other apps don't get these
        // broadcasts.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void onLogin() {
        send(new Intent(BaseVolume.SOCKET_ON_CONNECTED));
    }

    @Override
    public void onDisconnect(int code, String reason) {
        // The code argument is dropped; receivers get only the reason, under "msgStr".
        Intent intent = new Intent(BaseVolume.SOCKET_ON_COLSED);
        intent.putExtra("msgStr", reason);
        send(intent);
    }

    @Override
    public void onRecvLocalPipeData(String mac, String data) {
        send(new Intent(BaseVolume.BROADCAST_RECVPIPE_STRING_LAN).putExtra("result_data", data).putExtra("result_mac", mac));
    }

    @Override
    public void onRecvPipeData(String mac, String data) {
        send(new Intent(BaseVolume.BROADCAST_RECVPIPE_STRING_WAN).putExtra("result_data", data).putExtra("result_mac", mac));
    }
}
