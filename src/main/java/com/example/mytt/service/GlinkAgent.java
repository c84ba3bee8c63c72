/*
 * Process-wide singleton between the UI and GlinkTcpService. init starts and binds the service and
 * registers a receiver; once onServiceConnected stores the facade, each forwarding method passes
 * its call through, and does nothing while the facade is null. Connection and data events travel
 * the other way as broadcasts from the service, which the receiver turns into callbacks on every
 * registered GlinkNetListener. The INIT_SERVER_RESULT broadcast tells the app when forwarding
 * calls start to take effect.
 */
package com.example.mytt.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.example.mytt.BaseVolume;
import com.example.mytt.interFace.GDevice;
import com.example.mytt.interFace.GetBindDeviceListListener;
import com.example.mytt.interFace.GlinkNetListener;
import com.example.mytt.interFace.IGlinkTcpFacade;
import com.example.mytt.interFace.LoginListener;
import com.example.mytt.interFace.MessageEntity;
import com.example.mytt.interFace.QueryDeviceStateListener;
import com.example.mytt.interFace.RegisterListener;
import com.example.mytt.interFace.SendPipeListener;
import com.example.mytt.interFace.SubDeviceListener;
import com.example.mytt.interFace.UnBindDeviceListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面与 GlinkTcpService 之间的代理：绑定服务、转发调用、把服务的广播报告给监听者
 */
public class GlinkAgent {
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static GlinkAgent instance;
    /**
     * Application context captured by the first binding init; it owns the receiver and the binding
     * and sends the init broadcast.
     */
    private Context mContext;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; every forwarding method
     * checks it first.
     */
    private IGlinkTcpFacade facade;
    /**
     * Set when binding is requested, not when it completes, so a second init while binding is
     * pending neither rebinds nor broadcasts; the broadcast then comes from onServiceConnected.
     */
    private boolean isBind = false;
    /**
     * Holds no duplicates; the receiver iterates over copies, so a listener may add listeners
     * during a callback.
     */
    private List<GlinkNetListener> listeners = new ArrayList<GlinkNetListener>();

    public static synchronized GlinkAgent getInstance() {
        if (instance == null) {
            instance = new GlinkAgent();
        }
        return instance;
    }

    /**
     * 启动并绑定服务；绑定成功后广播 INIT_SERVER_RESULT（已绑定时立即广播）
     */
    public static void init(Context context) {
        GlinkAgent agent = getInstance();
        // The application context keeps the singleton and binding from holding an Activity; the
        // given context is the fallback.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent intent = new Intent(app, GlinkTcpService.class);
        // Started as well as bound, so the service keeps running after the binding goes away.
        app.startService(intent);
        // Repeat calls only restart the service and, once the facade is ready, send the init
        // result again.
        if (agent.isBind) {
            if (agent.facade != null) {
                agent.sendInitResult();
            }
            return;
        }
        agent.mContext = app;
        agent.isBind = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("BUNDLE_KEY_ONOPEN_DATA");
        filter.addAction("BUNDLE_KEY_ONCLOSED_DATA");
        filter.addAction("BUNDLE_KEY_RECEIVER_DATA_LAN");
        filter.addAction("BUNDLE_KEY_RECEIVER_DATA_WAN");
        // From Android 13 an export flag is available; RECEIVER_NOT_EXPORTED limits delivery to
        // this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(agent.serviceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(agent.serviceReceiver, filter);
        }
        // onServiceConnected arrives later on the main thread; until then facade stays null.
        app.bindService(intent, agent.connection, Context.BIND_AUTO_CREATE);
    }

    private void sendInitResult() {
        Intent intent = new Intent(BaseVolume.INIT_SERVER_RESULT);
        // setPackage keeps the result broadcast inside this app.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("GlinkAgent", "服务已绑定");
            // asInterface yields null for a binder that is not a local facade, in which case every
            // forwarding call keeps doing nothing.
            facade = IGlinkTcpFacade.Stub.asInterface(service);
            // Sent after facade is stored, so receivers of INIT_SERVER_RESULT can call the agent
            // at once.
            sendInitResult();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Calls made until the next onServiceConnected are dropped by the null checks; isBind
            // stays true, so init does not bind again.
            facade = null;
        }
    };

    /**
     * 服务发来的连接与数据广播
     */
    private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("BUNDLE_KEY_ONOPEN_DATA".equals(action)) {
                for (GlinkNetListener l : new ArrayList<GlinkNetListener>(listeners)) {
                    l.onLogin();
                }
            } else if ("BUNDLE_KEY_ONCLOSED_DATA".equals(action)) {
                // -1 when the service sent no code.
                int code = intent.getIntExtra("DATA_ERROR_CODE", -1);
                String reason = intent.getStringExtra("DATA_ERROR_REASON");
                for (GlinkNetListener l : new ArrayList<GlinkNetListener>(listeners)) {
                    l.onDisconnect(code, reason);
                }
            } else if ("BUNDLE_KEY_RECEIVER_DATA_LAN".equals(action) || "BUNDLE_KEY_RECEIVER_DATA_WAN".equals(action)) {
                String data = intent.getStringExtra("DATA_CONTENT_RECEIVER");
                String mac = intent.getStringExtra("DATA_MACADRESS_RECEIVER");
                // Events without content are dropped, but a missing mac is passed on as null.
                if (data == null) {
                    return;
                }
                //设备数据统一为无空格的大写十六进制
                data = data.replace(" ", "").toUpperCase();
                for (GlinkNetListener l : new ArrayList<GlinkNetListener>(listeners)) {
                    // LAN data goes to onRecvLocalPipeData and cloud data to onRecvPipeData, with
                    // the same normalised string.
                    if ("BUNDLE_KEY_RECEIVER_DATA_LAN".equals(action)) {
                        l.onRecvLocalPipeData(mac, data);
                    } else {
                        l.onRecvPipeData(mac, data);
                    }
                }
            }
        }
    };

    public void addXlinkListener(GlinkNetListener listener) {
        // Ignores null and listeners already present.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void connectDevice(List<GDevice> infos, QueryDeviceStateListener listener) {
        // Like every forwarding method here, it returns without calling the listener while the
        // service is not bound; a RemoteException is only printed, and the listener is not called
        // then either.
        if (facade == null) return;
        try {
            facade.connectDevice(infos, listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void queryDeviceState(List<GDevice> infos, QueryDeviceStateListener listener) {
        if (facade == null) return;
        try {
            facade.queryDeviceState(infos, listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void getBindDeviceList(GetBindDeviceListListener listener) {
        if (facade == null) return;
        try {
            facade.getBindDeviceList(listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 订阅设备，listener 可为 null
     */
    public void gotoSubDevice(String mac, SubDeviceListener listener) {
        if (facade == null) return;
        try {
            facade.subDevice(mac, listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unBindDevice(String mac, UnBindDeviceListener listener) {
        if (facade == null) return;
        try {
            facade.unBindDevice(mac, listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void registerUser(String user, String pwd, RegisterListener listener) {
        if (facade == null) return;
        try {
            facade.registerUser(user, pwd, listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void loginUser(String user, String pwd, LoginListener listener) {
        if (facade == null) return;
        try {
            facade.loginUser(user, pwd, listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards to the facade's sendMsg with the device, message and listener unchanged.
     */
    public void sendPipeData(GDevice device, MessageEntity entity, SendPipeListener listener) {
        if (facade == null) return;
        try {
            facade.sendMsg(device, entity, listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void startTcpConnect() {
        if (facade == null) return;
        try {
            facade.startTcpConnect();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void stopTcpConnect() {
        if (facade == null) return;
        try {
            facade.stopTcpConnect();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
