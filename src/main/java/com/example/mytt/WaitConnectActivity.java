/*
 * Drives the wait screen after Wi-Fi setup: it discovers the first device on the network, pushes
 * the SSID and password to it with AKeyConfiguration08K, then confirms the device. Confirmation
 * happens either by rediscovering its MAC or by subscribing to it and polling its state through
 * GlinkAgent. A one-second timer advances circleProgressBar, and the bar reaching 100 is the
 * deadline that ends the wait in failure. Both handlers run on the main thread, and the NoStop
 * latch lets only one of the two confirmation paths start. Success saves the device to the
 * database and broadcasts UPDATE_DEVICE; failure unbinds it and returns to SmartLinkActivity.
 */
package com.example.mytt;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.example.mytt.dao.DeviceInfoDao;
import com.example.mytt.data.DeviceInfoCache;
import com.example.mytt.hlk_sw16_view.AreaAddWindowHint;
import com.example.mytt.hlk_sw16_view.AreaAddWindowHintToast;
import com.example.mytt.hlk_sw16_view.CircleProgressBar;
import com.example.mytt.interFace.GDevice;
import com.example.mytt.interFace.QueryDeviceStateListener;
import com.example.mytt.interFace.SubDeviceListener;
import com.example.mytt.interFace.UnBindDeviceListener;
import com.example.mytt.service.GlinkAgent;
import com.example.smartlink_android.helper.FindDeviceInfohlk2;
import com.hlk.gicisky.DIO16.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 连接设备
 */
public class WaitConnectActivity extends BaseActivity {

    /**
     * Doubles as the timeout clock: handler reads its value after every message and treats 100 as
     * the deadline.
     */
    private CircleProgressBar circleProgressBar;
    private int[] colors = { R.color.base_color,R.color.red};//圆弧颜色数组
    private boolean isConnect = false;
    private int iConnectCount = 0;
    private String strSSID = "";
    private String strPWD = "";
    /**
     * Null until the first FIND_DEVICE reaches handler; that null check is what makes only the
     * first discovered MAC get configured. It is later replaced by the database row for the same
     * MAC.
     */
    private DeviceInfoCache willConfigDevice;
    private FindDeviceInfohlk2 findDevice = new FindDeviceInfohlk2();
    /**
     * One-shot latch shared by the SUB_DEVICE branch and the SOCKET_ON_CONNECTED receiver:
     * whichever runs first clears it, and the other path then does nothing.
     */
    private boolean NoStop = true;
    /**
     * Sent as the state extra of UPDATE_DEVICE: the receiver sets it to 1, and the rediscovery
     * success in mhandler sets it to 0.
     */
    private int state = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waitconnect_device);

        strSSID = getIntent().getStringExtra("ssid");
        strPWD = getIntent().getStringExtra("pwd");

        initUI();

        reciverBand();

        // Discovery (every 500 ms) and the progress tick (every 1 s) start together, so the
        // timeout counts from screen creation, not from discovery.
        handler.post(findRunnable);

        handler.post(runnableTime);
    }

    /**
     * Registered here and unregistered in onDestroy; the pair must stay matched, because
     * unregisterReceiver throws for a receiver that was never registered.
     */
    private void reciverBand() {
        IntentFilter intentfilSocketConnected = new IntentFilter();
        intentfilSocketConnected.addAction("SOCKET_ON_CONNECTED");
        registerReceiver(mBroadcastReceiver, intentfilSocketConnected);
    }

    /**
     * Sends a find command every 500 ms, with results going to handler. It keeps repeating until
     * handler sees the first device and removes it, or the screen is destroyed.
     */
    Runnable findRunnable = new Runnable() {
        @Override
        public void run() {
            findDevice.startFindCommand(WaitConnectActivity.this, handler);
            handler.postDelayed(this, 500);
        }
    };

    /**
     * A second discovery loop that reports to mhandler instead. It starts only once, from
     * SUB_DEVICE, and stops when the configured MAC answers or the screen is destroyed.
     */
    Runnable findConfiguredRunnable = new Runnable() {
        @Override
        public void run() {
            findDevice.startFindCommand(WaitConnectActivity.this, mhandler);
            mhandler.postDelayed(this, 500);
        }
    };

    /**
     * Handles replies of the second discovery loop. Only a reply whose MAC matches
     * willConfigDevice counts; others are ignored and the loop keeps running.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FindDeviceInfohlk2.FIND_DEVICE) {
                Bundle b = (Bundle) msg.obj;
                String macAddr = b.getString("DEVIEC_MAC");
                if (macAddr.toUpperCase().equalsIgnoreCase(willConfigDevice.getMac())) {
                    // 设备的详细信息
                    DeviceInfoDao dbDeviceInfo = new DeviceInfoDao(WaitConnectActivity.this);
                    // Inserting only when absent avoids a duplicate row; the re-read that follows
                    // gives back the stored record, which is then updated in place.
                    if (!dbDeviceInfo.isDeviceExist(willConfigDevice.getMac())) {
                        dbDeviceInfo.insertSingleData(willConfigDevice);
                    }
                    willConfigDevice = dbDeviceInfo.featchDeviceByID(willConfigDevice.getMac());
                    GDevice device = new GDevice();
                    device.setMacAdress(willConfigDevice.getMac());
                    willConfigDevice.setGDevice(device);
                    // This path stores connection mode 0 with a GDevice that carries only the MAC,
                    // while the state-query path stores 16 with the reported device.
                    willConfigDevice.setLIANJIEFANGSHI(0);
                    dbDeviceInfo.updateData(willConfigDevice);
                    dbDeviceInfo.closeDb();
                    state = 0;
                    // Stopping both the rediscovery loop and the tick before the dialog keeps the
                    // deadline check in handler from turning this success into a failure.
                    mhandler.removeCallbacks(findConfiguredRunnable);
                    handler.removeCallbacks(runnableTime);
                    onShowToast(true);
                }
            }
        }
    };

    /**
     * Internal message codes for handler, alongside -999 for the timer tick.
     */
    private final int SUB_DEVICE = 999;
    private final int CONNECT_DEVICE = 888;
    AKeyConfiguration08K aKey;
    @SuppressLint("LongLogTag")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == FindDeviceInfohlk2.FIND_DEVICE) {
                Bundle b = (Bundle) msg.obj;
                String macAddr = b.getString("DEVIEC_MAC");
                macAddr = macAddr.toUpperCase();
                Log.e("ConnectDeviceWifiActivity", "找到设备：" + macAddr);
                // Only the first discovered device is taken: discovery stops, and the cache entry
                // is built with the default name, password 888888 and type TYPE_DEFAULT before
                // configuration starts.
                if (willConfigDevice ==null) {
                    handler.removeCallbacks(findRunnable);
                    willConfigDevice = new DeviceInfoCache(
                            "",
                            getResources().getString(R.string.device),
                            "888888",
                            macAddr.toUpperCase(),
                            "TYPE_DEFAULT");
                    WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    aKey = new AKeyConfiguration08K(strSSID,
                            strPWD, manager,WaitConnectActivity.this
                    );
                    iCountForFive = 0;

                    // Configuration progress is reported back to this handler, including what 111.
                    aKey.setHandler(handler);
                    aKey.startConfiguration();
                }
            }
            // Configuration was sent: aKey stops sending, and the confirmation step is scheduled 5
            // s later as SUB_DEVICE.
            if (msg.what == 111) {
                Log.e("TAG", "handleMessage: AT指令，，，，发送:"+msg.obj );
                aKey.stopSend();
                handler.sendEmptyMessageDelayed(SUB_DEVICE, 5000);
            }
            // Checked for every message, after the FIND_DEVICE and 111 branches, so once the bar
            // reaches 100 the next message of any kind, usually the next tick, ends in the failure
            // dialog and skips the branches below. At one step per second, a bar starting at 0
            // reaches 100 after 100 ticks, about 100 s.
            if ((circleProgressBar.getNowValue() == 100)) {
                handler.removeCallbacks(runnableTime);
                onShowToast(false);
                return;
            }
            if (msg.what == -999){
                Integer nowValue = circleProgressBar.getNowValue();
                nowValue++;
                circleProgressBar.setProgress(nowValue);
            }else if (msg.what == SUB_DEVICE) {
                if(NoStop){
                    NoStop = false;
                    handler.post(findConfiguredRunnable);
                }
            }else if (msg.what == CONNECT_DEVICE) {
                Log.e("WaitConnectActivity", "开始连接设备！！！");
                if (circleProgressBar.getNowValue() < 100) {
                    iConnectCount++;
                    List<GDevice> list = new ArrayList<GDevice>();
                    GDevice device = new GDevice();
                    device.setMacAdress(willConfigDevice.getMac().toUpperCase());
                    device.setDevicePswd("888888");
                    list.add(device);
                    GlinkAgent.getInstance().queryDeviceState(list, onQueryDeviceStateListener);
                }else{
                    Log.e("WaitConnectActivity", "倒计时都结束了，还没查到在线，则提示连接失败了！");
                    handler.removeCallbacks(runnableTime);
                    hintRegister(mContext.getString(R.string.xi_tong), mContext.getString(R.string.lianjie_chaoshi));
                }
            }
        }
    };
    /**
     * Posts itself every second, and each run sends one -999 tick to handler. It stops only when
     * some path calls removeCallbacks on it.
     */
    Runnable runnableTime = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(-999);
            handler.postDelayed(this, 1000);
        }
    };

    private int iCountForFive = -1;
    private UnBindDeviceListener unBindDeviceListener = new UnBindDeviceListener() {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onUnBindDevice(String mac, int flag) throws RemoteException {

        }
    };
    //订阅设备的回调
    SubDeviceListener subDeviceListener = new SubDeviceListener() {
        @Override
        public void onSubDevice(String macAdress, int result, int status) throws RemoteException {
            // A successful subscription enables polling through isQueryState and sends the first
            // CONNECT_DEVICE at once.
            if (result == 1) {
                Log.e("WaitConnectActivity", "订阅成功！！！");
                isQueryState = true;
                handler.sendEmptyMessage(CONNECT_DEVICE);
            } else {
                // On failure it posts SUB_DEVICE after 1 s while iConnectCount is below 5.
                // iConnectCount rises only in CONNECT_DEVICE, and SUB_DEVICE acts only while
                // NoStop is still set. At 5 or more it fails at once.
                if (iConnectCount < 5) {
                    Log.e("WaitConnectActivity", "订阅失败！！！");
                    handler.sendEmptyMessageDelayed(SUB_DEVICE, 1000);
                } else {
                    Log.e("WaitConnectActivity", "竟然五次订阅都失败了！！！是哪里出了问题吧！");
                    handler.removeCallbacks(runnableTime);
                    onShowToast(false);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };
    /**
     * Gates every 2 s re-poll in the query callback; the dialog listener and onDestroy clear it so
     * polling stops.
     */
    private boolean isQueryState = false;
    //设备查询接口
    QueryDeviceStateListener onQueryDeviceStateListener = new QueryDeviceStateListener() {
        @Override
        public void onQueryDeviceState(List<GDevice> mlist, int StatusCode) throws RemoteException {
            // A StatusCode of -2 is retried like a pending device, after 2 s, while polling is
            // enabled.
            if (StatusCode == -2) {
                Log.e("WaitConnectActivity", "查询状态的回调：" + StatusCode);
                if (isQueryState) {
                    handler.sendEmptyMessageDelayed(CONNECT_DEVICE, 2000);
                }
            }else {
                // An empty list retries while isQueryState holds.
                if(mlist.size() == 0 && isQueryState){
                    handler.sendEmptyMessageDelayed(CONNECT_DEVICE, 2000);
                }
                // A reply for another MAC returns from the whole callback, so later entries in the
                // same list are not examined and no re-poll is scheduled.
                for (GDevice device : mlist) {
                    Log.e("WaitConnectActivity", "QueryDeviceStateListener：" + device.getMacAdress() + "，status：" + device.getDeviceStatus());
                    if (!device.getMacAdress().equalsIgnoreCase(willConfigDevice.getMac())) {
                        return;
                    }
                    // Statuses -2, 2, 3 and 4 re-poll after 2 s; -1 and 5 fail at once; 1 is
                    // success. Any other status schedules nothing and leaves the timer to end the
                    // wait.
                    if (device.getDeviceStatus() == -2) {
                        if (isQueryState) {
                            handler.sendEmptyMessageDelayed(CONNECT_DEVICE, 2000);
                        }
                    } else if (device.getDeviceStatus() == -1 || device.getDeviceStatus() == 5) {
                        handler.removeCallbacks(runnableTime);
                        onShowToast(false);
                    } else if (device.getDeviceStatus() == 1) {
                        // 设备的详细信息
                        DeviceInfoDao dbDeviceInfo = new DeviceInfoDao(WaitConnectActivity.this);
                        if (!dbDeviceInfo.isDeviceExist(willConfigDevice.getMac())) {
                            dbDeviceInfo.insertSingleData(willConfigDevice);
                        }
                        willConfigDevice = dbDeviceInfo.featchDeviceByID(willConfigDevice.getMac());
                        willConfigDevice.setGDevice(device);
                        // The password reported by the device replaces the default 888888, and
                        // connection mode 16 is stored.
                        willConfigDevice.setPwd(device.getDevicePswd());
                        willConfigDevice.setLIANJIEFANGSHI(16);
                        dbDeviceInfo.updateData(willConfigDevice);
                        dbDeviceInfo.closeDb();
                        handler.removeCallbacks(runnableTime);
                        onShowToast(true);
                    } else if (device.getDeviceStatus() == 2 || device.getDeviceStatus() == 3) {
                        if (isQueryState) {
                            handler.sendEmptyMessageDelayed(CONNECT_DEVICE, 2000);
                        }
                    } else if (device.getDeviceStatus() == 4) {
                        if (isQueryState) {
                            handler.sendEmptyMessageDelayed(CONNECT_DEVICE, 2000);
                        }
                    }
                }
            }
        }

        @Override
        public IBinder asBinder()
        {
            return null;
        }
    };
    /**
     * SOCKET_ON_CONNECTED starts the subscribe path for the configured MAC, provided the
     * SUB_DEVICE branch has not claimed the latch first. The state 1 set here is what
     * UPDATE_DEVICE later carries.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("SOCKET_ON_CONNECTED") && NoStop) {
                NoStop = false;
                state = 1;
                GlinkAgent.getInstance().gotoSubDevice(willConfigDevice.getMac(), subDeviceListener);
            }
        }
    };

    /**
     * 初始化UI
     */
    private void initUI() {
        circleProgressBar = findViewById(R.id.circleProgressBar);
        circleProgressBar.setFirstColor(getResources().getColor(R.color.base_color));
        circleProgressBar.setColorArray(colors);
        circleProgressBar.setCircleWidth(4);
        findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the back key, this finishes right after asking for the dialog.
                hintRegister(mContext.getString(R.string.xi_tong), mContext.getString(R.string.zhengzai_jieshu));
                finish();
            }
        });
        findViewById(R.id.tvTitleName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        circleProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Confirm dialog used for leaving and for timeout. Its listener stops the timer and polling,
     * unbinds the device when one was found, and closes the screen. It is shown only while
     * BaseVolume.isForeground reports this screen.
     */
    private void hintRegister(String title, String content) {
        AreaAddWindowHint pop = new AreaAddWindowHint(this, R.style.dialog_style, title, new AreaAddWindowHint.PeriodListener() {
            @Override
            public void refreshListener(String str) {
                handler.removeCallbacks(runnableTime);
                isQueryState = false;
                if (willConfigDevice != null) GlinkAgent.getInstance().unBindDevice(willConfigDevice.getMac(), unBindDeviceListener);
                finish();
            }
        }, content);
        if (BaseVolume.isForeground(mContext, "WaitConnectActivity")) {
            pop.show();
        }
    }

    /**
     * Final result dialog, not cancelable, so only its listener can leave. Success broadcasts
     * UPDATE_DEVICE with the device and state; failure unbinds and reopens SmartLinkActivity. Like
     * hintRegister, it is shown only while the screen is in the foreground.
     */
    public void onShowToast(final boolean isResult) {
        AreaAddWindowHintToast pop = new AreaAddWindowHintToast(this, R.style.dialog_style, new AreaAddWindowHintToast.PeriodListener() {
            @Override
            public void refreshListener() {
                if (isResult) {
                    Intent intent = new Intent("UPDATE_DEVICE");
                    intent.putExtra("device", willConfigDevice);
                    intent.putExtra("state", state);
                    sendBroadcast(intent);
                    finish();
                } else {
                    if (willConfigDevice != null) GlinkAgent.getInstance().unBindDevice(willConfigDevice.getMac(), unBindDeviceListener);
                    startActivity(new Intent(WaitConnectActivity.this, SmartLinkActivity.class));
                    finish();
                }
            }
        }, isResult);
        pop.setCancelable(false);
        if (BaseVolume.isForeground(mContext, "WaitConnectActivity")) {
            pop.show();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on key-down and only raises the confirm dialog; the dialog's listener
        // does the finishing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            hintRegister(mContext.getString(R.string.xi_tong), mContext.getString(R.string.zhengzai_jieshu));
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This stops further status polls from re-posting CONNECT_DEVICE after the screen is gone,
        // and the find loops with them.
        isQueryState = false;
        handler.removeCallbacks(runnableTime);
        handler.removeCallbacks(findRunnable);
        mhandler.removeCallbacks(findConfiguredRunnable);
        unregisterReceiver(mBroadcastReceiver);
    }
}
