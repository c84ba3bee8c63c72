/*
 * Runs as a sticky Android service that keeps one TCP link to a cloud host on port 9999 and gives
 * bound clients account, device and messaging calls through the ServiceImpl binder, most of them
 * forwarded to HttpUtl with the stored token. Outgoing frames are built as hex strings: a fixed
 * header, a command byte, a two-byte length, fields and a check value. Incoming bytes collect in
 * oldData until a whole frame is present, then pass through respondData and dataAnalysis and go
 * out as broadcasts. Credentials sit in static fields that the binder calls set. startTcpConnect
 * must come after a user name is set or doConnect returns at once. After connecting, a login frame
 * goes out, and a login reply starts the heartbeat on mHandler; socket errors retry after three
 * seconds, and a restored network runs an HTTP register-then-login.
 */
package com.example.mytt.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.example.mytt.BaseVolume;
import com.example.mytt.NetUtil;
import com.example.mytt.http.HttpUtl;
import com.example.mytt.interFace.DeviceRelationBindListener;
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
import com.example.mytt.interFace.UpdatePwdDeviceListener;
import com.example.mytt.netty.ChatClient;
import com.example.mytt.udpTest.BusinessOperate;
import com.example.mytt.udpTest.ScanDeviceUDP;
import com.example.mytt.udpTest.SocketThreadManager;
import com.hlk.gicisky.DIO16.R;

import java.net.SocketAddress;
import java.util.List;
import java.util.Timer;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.json.JSONObject;

public class GlinkTcpService extends Service implements ChatClient.MessageListener {
    /**
     * Shared by every instance and binder call; an empty value blocks doConnect, and its length
     * also gives the offset of the heartbeat interval in a login reply.
     */
    public static String strLoginUser = "";
    public static String strLoginPwd = "";
    private SocketAddress desIpAddress = null;
    private ChatClient chatClient;
    private TelephonyManager tm;
    private BusinessOperate businessOperate;
    /**
     * Token sent with every HttpUtl call; case 3 of mHandler replaces it when a Bundle carrying
     * strToken arrives.
     */
    private String httpAuthtoken = "0";
    Timer timer_close = new Timer();
    /**
     * Heartbeat period in seconds, read from the login reply; zero means no heartbeat is started.
     */
    private int timer = 0;
    public static boolean isHeart = false;
    public static boolean isHeartShow;
    public LoginListener Loginlistener;
    public static boolean IS_CONNECTION = false;
    /**
     * Message code that also selects the login frame in sendHextOrTextMessage; the handler itself
     * ignores it.
     */
    private final int ReConnection = 111;
    /**
     * Set only by startTcpConnect and cleared by stopTcpConnect, so network callbacks and retries
     * cannot reconnect after an explicit stop.
     */
    private boolean isStartConnection = false;
    /**
     * Tracks whether myNetReceiver is registered, so that register and unregister happen at most
     * once each.
     */
    private boolean isNetReceiverOn = false;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Runs on the thread that built the service, so Toasts and the heartbeat and reconnect
        // runnables posted here all share that one thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case -1:
                Toast.makeText(GlinkTcpService.this, getResources().getString(R.string.shuju_yichang), Toast.LENGTH_SHORT).show();
                break;
            case 2:
                JSONObject reobj = (JSONObject) msg.obj;
                Toast.makeText(GlinkTcpService.this, reobj.toString(), Toast.LENGTH_SHORT).show();
                JSONObject result = reobj.optJSONObject("result");
                String msgid = result.optString("msgid");
                String title = result.optString("title");
                String desc = result.optString("desc");
                JSONObject mymsg = reobj.optJSONObject("mymsg");
                break;
            case 3:
                // Expects a Bundle with userName and strToken keys and takes both over as the
                // current user and HTTP token.
                Bundle bundle = (Bundle) msg.obj;
                String username = bundle.getString("userName");
                String authToken = bundle.getString("strToken");
                strLoginUser = username;
                httpAuthtoken = authToken;
                break;
            case ReConnection:
                break;
            }
        };
    };
    public SendPipeListener mSendPipeListener = new SendPipeListener() {
        @Override
        public void onSendLocalPipeData(MessageEntity entity, int errorCode, String reason) throws RemoteException {
            // Only failures are handled; a zero error code is ignored.
            if (errorCode != 0) {
                //发送命令与数据错误
                if (entity.getToMacAdress().equalsIgnoreCase("onLogin")) {
                    Log.e("连接测试", "发送登录失败！");
                    Intent pipeIntent = new Intent("BUNDLE_KEY_ONLOGIN_DATA");
                    pipeIntent.putExtra("DATA_ERROR_CODE", errorCode);
                    pipeIntent.putExtra("DATA_ERROR_REASON", reason);
                    GlinkTcpService.this.sendBroadcast(pipeIntent);
                } else {
                    Log.e("连接测试", "发送心跳失败！");
                    Intent pipeIntent = new Intent("BUNDLE_KEY_RECEIVER_DATA_WAN");
                    pipeIntent.putExtra("DATA_CONTENT_RECEIVER", "发送心跳失败：" + reason);
                    pipeIntent.putExtra("DATA_MACADRESS_RECEIVER", "12345");
                    GlinkTcpService.this.sendBroadcast(pipeIntent);
                    // The heartbeat loop stops on its first failed send and restarts only after a
                    // new login reply.
                    StopHeartSend();
                    isHeart = false;
                }
            }
        }

        // Returns null because this listener is only called inside this process and never crosses
        // a binder.
        public IBinder asBinder() {
            return null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the client and helpers are created here; the connection waits for startTcpConnect,
        // and the network receiver waits for onStartCommand.
        chatClient = new ChatClient();
        tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        businessOperate = new BusinessOperate();
        Log.e("初始化", "GlinkTcpService_onCreate");
    }

    public void doConnect() {
        // Both checks are needed: retries and network callbacks call here too, and must do nothing
        // after stopTcpConnect or before a user is known.
        if (!isStartConnection) return;
        if (strLoginUser.equals("")) return;
        Log.e("GlinkTcpService", "开始TCP连接!!!");
        // The connect blocks, so it runs on a new thread; a failure is posted back to mHandler
        // because a Toast needs the main thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    chatClient.start(HttpUtl.getServerHost(GlinkTcpService.this), 9999, GlinkTcpService.this);
                } catch (Exception e) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(GlinkTcpService.this, getResources().getString(R.string.tcp_lianjie_shibai), Toast.LENGTH_SHORT).show();
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void sendHextOrTextData(GDevice mGdevice, MessageEntity msgEntity, SendPipeListener listener) {
        String macAdress = msgEntity.getToMacAdress();
        String command = (String) msgEntity.getMsgContent();
        byte sendCommand[] = BaseVolume.hexStringToBytes(command);
        // A device that already has a LAN TCP client gets the raw command bytes directly;
        // otherwise the command is wrapped in a cloud frame and goes through the single chatClient
        // link.
        if (SocketThreadManager.sharedInstance(this).getTCPClient(macAdress) != null) {
            //如果存在TCP连接
            Log.e("发送命令", "局域网，发送命令>>>>>>：" + command);
            businessOperate.sendCommmand(GlinkTcpService.this, macAdress, sendCommand, listener);
        } else {
            String header = BaseVolume.toHexString("gicisky");
            // The length field is the byte count of header, command, two zero bytes, MAC and
            // payload, plus 3. For example, 20 bytes gives 23, which is hex 17.
            String contentLeng = Integer.toHexString(BaseVolume.hexStringToBytes(header, "05", "00", "00", macAdress, (String) msgEntity.getMsgContent()).length + 3);
            // Left-pads the hex length to four digits, so 17 becomes 0017, filling the two-byte
            // length field; values above FFFF would stay five digits long.
            if (contentLeng.length() == 1) {
                contentLeng = "000" + contentLeng;
            } else if (contentLeng.length() == 2) {
                contentLeng = "00" + contentLeng;
            } else if (contentLeng.length() == 3) {
                contentLeng = "0" + contentLeng;
            }
            // The check is computed over the frame with its real length in place and then appended
            // as the last field.
            String check = BaseVolume.getCheck(BaseVolume.hexStringToBytes(header, "05", contentLeng, "00", "00", macAdress, (String) msgEntity.getMsgContent()));
            byte[] callUdpData = BaseVolume.hexStringToBytes(header, "05", contentLeng, "00", "00", macAdress, (String) msgEntity.getMsgContent(), check);
            Log.e("发送数据", "云端，发送数据>>>>>>：" + command);
            chatClient.sendMessage(callUdpData);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String restart = "";
        if (intent != null) {
            restart = intent.getAction();
        }
        // An UPDATE_URL action only changes the log text; both paths register the same receiver.
        if (restart != null && restart.equals("UPDATE_URL")) {
            Log.e("重新初始化", "onStartCommand");
        } else {
            Log.e("初始化", "onStartCommand");
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // onStartCommand may run many times for a sticky service; the flag keeps the receiver from
        // being registered twice.
        if (!isNetReceiverOn) {
            registerReceiver(myNetReceiver, intentFilter);
            isNetReceiverOn = true;
        }
        // START_STICKY asks the system to recreate the service after it is killed, which may pass
        // a null intent, hence the null check above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer_close.cancel();
        // Guarded so that a receiver already removed by stopTcpConnect is not unregistered again.
        if (isNetReceiverOn) unregisterReceiver(myNetReceiver);
    }

    /**
     * Builds and sends the two frames the client starts on its own: the login frame, code
     * ReConnection, and the heartbeat, code 222. Both carry the user name as hex.
     */
    private void sendHextOrTextMessage(int msgwhat) {
        String header = BaseVolume.toHexString("gicisky");
        switch (msgwhat) {
        case ReConnection://登录

            String userId = getUserHex();
            // Same length rule as in sendHextOrTextData: the field byte count plus 3, padded to
            // four hex digits.
            String loginContentLeng = Integer.toHexString(BaseVolume.hexStringToBytes(header, "01", "01", userId, "00", "00").length + 3);
            if (loginContentLeng.length() == 1) {
                loginContentLeng = "000" + loginContentLeng;
            } else if (loginContentLeng.length() == 2) {
                loginContentLeng = "00" + loginContentLeng;
            } else if (loginContentLeng.length() == 3) {
                loginContentLeng = "0" + loginContentLeng;
            }
            String check = BaseVolume.getCheck(BaseVolume.hexStringToBytes(header, "01", loginContentLeng, "00", "00", "01", userId, "FFFFFFFFFFFFFFFF"));
            byte[] loginData = BaseVolume.hexStringToBytes(header, "01", loginContentLeng, "00", "00", "01", userId, check);
            Log.e("登录", "登录,发送数据：" + header + "01" + loginContentLeng + "000001" + userId + check + ";长度：" + loginData.length);
            chatClient.sendMessage(loginData);

            break;
        case 222://心跳
            String userHex = getUserHex();
            // The heartbeat length counts header, command, user hex and two zero bytes, plus 3. A
            // three-letter name gives 7+1+3+2 = 13, then 16, which becomes 0010.
            String heartContentLeng = Integer.toHexString(BaseVolume.hexStringToBytes(header, "02", userHex, "00", "00").length + 3);
            if (heartContentLeng.length() == 1) {
                heartContentLeng = "000" + heartContentLeng;
            } else if (heartContentLeng.length() == 2) {
                heartContentLeng = "00" + heartContentLeng;
            } else if (heartContentLeng.length() == 3) {
                heartContentLeng = "0" + heartContentLeng;
            }
            String myCheck = BaseVolume.getCheck(BaseVolume.hexStringToBytes(header, "02", heartContentLeng, "00", "00", userHex));
            byte[] heartData = BaseVolume.hexStringToBytes(header, "02", heartContentLeng, "00", "00", userHex, myCheck);
            Log.e("心跳", "心跳,发送数据：" + header + "02" + heartContentLeng + "0000" + userHex + myCheck + ";长度：" + heartData.length);
            chatClient.sendMessage(heartData);
            break;
        }
    }

    /**
     * 开启计时器
     */
    Runnable runHeartSend = new Runnable() {
        // Sends one heartbeat and then schedules itself again after timer seconds; it runs until
        // StopHeartSend removes it.
        public void run() {
            sendHextOrTextMessage(222);
            mHandler.postDelayed(this, timer * 1000);
        }
    };

    private void StartHeartSend() {
        // Posting rather than calling directly keeps every heartbeat send on mHandler's thread.
        mHandler.post(runHeartSend);
    }

    private void StopHeartSend() {
        // Removes only the pending repeat; a heartbeat already running still completes its send.
        mHandler.removeCallbacks(runHeartSend);
    }

    /**
     * 数据接收处理
     * @param dataBufferRev
     */
    @SuppressLint("DefaultLocale")
    private void dataAnalysis(byte[] dataBufferRev) {
        // Byte 7 holds the command type, so shorter frames cannot be classified.
        if (dataBufferRev.length < 8) {
            return;
        }
        if (dataBufferRev[7] == 0x01) {//登录返回
            // The login reply must reach byte 27, and also byte 12 plus the user name length,
            // which holds the heartbeat interval.
            if (dataBufferRev.length < 28 || dataBufferRev.length <= 12 + strLoginUser.length()) {
                return;
            }
            Log.e("GlinkTcpService", "收到登录返回：：" + BaseVolume.bytesToHexString(dataBufferRev));
            Intent pipeIntent = new Intent("BUNDLE_KEY_ONLOGIN_DATA");
            pipeIntent.putExtra("DATA_ERROR_CODE", 0);
            pipeIntent.putExtra("DATA_ERROR_REASON", "");
            this.sendBroadcast(pipeIntent);
            byte[] authTokenArr = {dataBufferRev[12], dataBufferRev[13], dataBufferRev[14], dataBufferRev[15], dataBufferRev[16], dataBufferRev[17], dataBufferRev[18], dataBufferRev[19],
                    dataBufferRev[20], dataBufferRev[21], dataBufferRev[22], dataBufferRev[23], dataBufferRev[24], dataBufferRev[25], dataBufferRev[26], dataBufferRev[27]};
            // Java bytes are signed, so a negative value is moved back into 0 to 255. For example,
            // -6 becomes 256 - 6 = 250 seconds.
            timer = dataBufferRev[(12 + strLoginUser.length())];
            if (dataBufferRev[(12 + strLoginUser.length())] < 0) {
                timer = 256 + dataBufferRev[(12 + strLoginUser.length())];
            }
            // The heartbeat starts only for a positive interval; a zero interval still counts as a
            // successful login.
            if (timer > 0) {
                isHeart = true;
                StartHeartSend();
            }
            this.sendBroadcast(new Intent("BUNDLE_KEY_ONOPEN_DATA"));
        } else if (dataBufferRev[7] == 0x02) {//心跳返回
            Log.e("GlinkTcpService", "收到心跳返回：：" + BaseVolume.bytesToHexString(dataBufferRev));
        } else if (dataBufferRev[7] == 0x03) {
            if (dataBufferRev.length < 16) {
                return;
            }
            // Bytes 12 to 15 form the message id, whose details are then fetched over HTTP with
            // the current token and returned to mHandler.
            byte[] messageId = {dataBufferRev[12], dataBufferRev[13], dataBufferRev[14], dataBufferRev[15]};
            String msgId = BaseVolume.bytesToHexString(messageId);
            new HttpUtl().getMessageInfo(msgId, httpAuthtoken, mHandler);
            //返回该messageId对应的消息
        } else if (dataBufferRev[7] == 0x06) {
            if (dataBufferRev.length < 19) {
                return;
            }
            // Status frames carry a six-byte device MAC at bytes 12 to 17 and a status byte at 18;
            // the MAC is broadcast in upper-case hex.
            byte[] deviceMacByte = {dataBufferRev[12], dataBufferRev[13], dataBufferRev[14], dataBufferRev[15], dataBufferRev[16], dataBufferRev[17]};
            String deviceMac = BaseVolume.bytesToHexString(deviceMacByte).toUpperCase();
            byte status = dataBufferRev[18];
            Log.e("GlinkTcpService", "设备远程状态改变：：：：" + deviceMac + ":::::" + status);
            Intent deviceIntent = new Intent("DEVICE_STATUS_WAN");
            deviceIntent.putExtra("DEVICE_MAC", deviceMac);
            // Cast from the signed byte, so status values above 127 arrive as negative ints.
            deviceIntent.putExtra("DEVICE_STATUS_WAN", (int) status);
            this.sendBroadcast(deviceIntent);
        } else if (dataBufferRev[7] == 0x07) {
            if (dataBufferRev.length < 19) {
                return;
            }
            // Type 0x07 is handled like 0x06 and sends the same DEVICE_STATUS_WAN broadcast
            // without logging.
            byte[] deviceMacByte = {dataBufferRev[12], dataBufferRev[13], dataBufferRev[14], dataBufferRev[15], dataBufferRev[16], dataBufferRev[17]};
            String deviceMac = BaseVolume.bytesToHexString(deviceMacByte).toUpperCase();
            byte status = dataBufferRev[18];
            Intent deviceIntent = new Intent("DEVICE_STATUS_WAN");
            deviceIntent.putExtra("DEVICE_MAC", deviceMac);
            deviceIntent.putExtra("DEVICE_STATUS_WAN", (int) status);
            this.sendBroadcast(deviceIntent);
        }
    }

    /**
     * 登录用户名的十六进制编码
     * @return
     */
    private String getUserHex() {
        return strTo16(strLoginUser);
    }

    /**
     * Turns each char into its hex code with no padding, so ab becomes 6162; chars below 0x10 give
     * one digit and wider chars give more.
     */
    public static String strTo16(String info) {
        String value = "";
        for (int i = 0; i < info.length(); i++) {
            value = value + Integer.toHexString(info.charAt(i));
        }
        return value;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new stub, but every stub works on this one service's client, token
        // and flags.
        return new ServiceImpl();
    }

    public void register(GlinkNetListener listener) throws RemoteException {
    }

    public class ServiceImpl extends IGlinkTcpFacade.Stub {

        @Override
        public boolean isServiceConnected() throws RemoteException {
            return chatClient.isConnect();
        }

        @Override
        public void startTcpConnect() throws RemoteException {
            // The flag must be set before doConnect, which returns early without it.
            GlinkTcpService.this.isStartConnection = true;
            doConnect();
        }

        @Override
        public void queryDeviceState(List<GDevice> infos, QueryDeviceStateListener resultListener) throws RemoteException {
            new HttpUtl().doQueryDeviceState(GlinkTcpService.this, infos, httpAuthtoken, resultListener);
        }

        @Override
        public void connectDevice(List<GDevice> infos, QueryDeviceStateListener resultListener) throws RemoteException {

            // Returned state 1 sends the list to the UDP scanner, and state 2 queries the cloud
            // over HTTP; any other state leaves resultListener uncalled.
            if (NetUtil.getNetworkState(GlinkTcpService.this) == 1) {
                ScanDeviceUDP.sharedInstance(GlinkTcpService.this).addDeviceBufferFromList(infos, resultListener);
            } else if (NetUtil.getNetworkState(GlinkTcpService.this) == 2) {
                new HttpUtl().doQueryDeviceState(GlinkTcpService.this, infos, httpAuthtoken, resultListener);
            }
        }

        @Override
        public void sendMsg(GDevice mDevice, final MessageEntity msgContent, final SendPipeListener listener) throws RemoteException {
            msgContent.setMsgType(333);
            // Stamps the current HTTP token on the message before it is routed to LAN or cloud.
            msgContent.setAuthtoken(httpAuthtoken);
            sendHextOrTextData(mDevice, msgContent, listener);
        }

        @Override
        public void getBindDeviceList(GetBindDeviceListListener listener) throws RemoteException {
            new HttpUtl().getBindDeviceList(httpAuthtoken, listener);
        }

        @Override
        public void registerUser(final String username, final String pwd, final RegisterListener listener) throws RemoteException {
            // Storing the credentials here is what later lets the network receiver register and
            // log in again by itself.
            strLoginUser = username;
            strLoginPwd = pwd;
            new HttpUtl().registerUserInfo(username, pwd, listener);
        }

        @Override
        public void unBindDevice(String macadress, UnBindDeviceListener listener) throws RemoteException {
            new HttpUtl().unBindDevice(macadress, httpAuthtoken, listener);
        }

        @Override
        public void subDevice(String macadress, SubDeviceListener listener) throws RemoteException {
            new HttpUtl().setSubDevice(macadress, httpAuthtoken, listener);
        }

        @Override
        public void loginUser(final String username, final String pwd, final LoginListener listener) throws RemoteException {
            strLoginUser = username;
            strLoginPwd = pwd;
            // Kept so that startAutoLogin can report to the same listener after a network change.
            Loginlistener = listener;
            new HttpUtl().loginUserInfo(username, pwd, listener, mHandler);
        }

        @Override
        public void onUpdateDevice(String mac, String name, String pwd, UpdatePwdDeviceListener listener) throws RemoteException {
            new HttpUtl().updateDevicePwd(mac, name, pwd, httpAuthtoken, listener);
        }

        @Override
        public void deviceRelationBind(String castdeviceid, String deviceid, boolean present, DeviceRelationBindListener listener) throws RemoteException {
            new HttpUtl().deviceRelationBind(castdeviceid, deviceid, present, listener);

        }

        public void closeTcp() throws RemoteException {
            chatClient.closeTcp();
        }

        @Override
        public void stopTcpConnect() throws RemoteException {
            // Clearing the user blocks doConnect, and clearing isStartConnection blocks the
            // reconnect runnables, so nothing reconnects after this.
            GlinkTcpService.strLoginUser = "";
            GlinkTcpService.strLoginPwd = "";
            GlinkTcpService.this.isStartConnection = false;
            StopHeartSend();
            chatClient.closeChannel();
            if (isNetReceiverOn) unregisterReceiver(myNetReceiver);
            // Reset so that a later onStartCommand can register the receiver again.
            isNetReceiverOn = false;
        }
    }

    /**
     * Binder whose getService hands out this service object itself.
     */
    public class ServiceBinder extends Binder {

        public GlinkTcpService getService() {
            return GlinkTcpService.this;
        }
    }

    @Override
    public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e) {

    }

    /**
     * Total frame length in bytes taken from the frame's length field; -2 means no length has been
     * read yet for the frame in oldData.
     */
    private int lengs = -2;
    /**
     * Hex text of bytes received but not yet formed into a full frame; it can span several TCP
     * reads.
     */
    private String oldData = "";
    /**
     * Built in an instance initializer so the receiver exists before onStartCommand registers it.
     */
    private BroadcastReceiver myNetReceiver; {
        myNetReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Any available network clears LAN clients only when it is not Wi-Fi, and then
                // starts an HTTP re-login if both credentials are known; losing the network clears
                // the LAN clients and broadcasts a close.
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isAvailable()) {
                        //非wifi网络时清理掉wifi之前的数据
                        if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                            SocketThreadManager.sharedInstance(context).clearTCPClientList();
                        }
                        Log.e("网络监测", "当前网络已经连接，重新建立连接");
                        if (strLoginUser.equals("") || strLoginPwd.equals("")) {
                        } else {
                            // A pending three-second retry is dropped because the re-login path
                            // replaces it.
                            mHandler.removeCallbacks(runDoConnect);
                            startAutoRegister();
                        }
                    } else {//如果网络中断，则清理掉wifi之前的数据
                        SocketThreadManager.sharedInstance(context).clearTCPClientList();
                        // Only the flag and broadcast change here; the TCP channel itself is left
                        // to report its own error.
                        GlinkTcpService.IS_CONNECTION = false;
                        Intent pipeIntent = new Intent("BUNDLE_KEY_ONCLOSED_DATA");
                        pipeIntent.putExtra("DATA_ERROR_CODE", -1);
                        pipeIntent.putExtra("DATA_ERROR_REASON", "No Network！");
                        GlinkTcpService.this.sendBroadcast(pipeIntent);
                    }
                }
            }
        };
    }

    /**
     * 网络恢复后重新注册登录！
     */
    private void startAutoRegister() {
        Log.e("GlikTcpService", "自动注册登录" + "user" + strLoginUser);
        // Registers first. A server reason saying the user already exists leads to a login, error
        // code 1 stops here, and any other reason is only logged.
        new HttpUtl().registerUserInfo(strLoginUser, strLoginPwd, new RegisterListener() {
            @Override
            public IBinder asBinder() {
                return null;
            }

            @Override
            public void onRegisterUser(MessageEntity mEntity, int errorCode, String reason) throws RemoteException {
                if (errorCode == 1) {
                } else if (reason.equals("用户已存在")) {
                    startAutoLogin();
                } else {
                    Log.e("GlinkTcpService", "startAutoRegister,当前网络异常！");
                }
            }
        });

    }

    private void startAutoLogin() {
        // Reports to the listener saved by the last loginUser call, which is null if only
        // registerUser was called.
        new HttpUtl().loginUserInfo(strLoginUser, strLoginPwd, Loginlistener, mHandler);
    }

    //防止数据尾部拆分，造成断包
    @SuppressLint("DefaultLocale")
    @Override
    public void onMessageReceived(MessageEvent event) {

        // A TCP read may hold part of a frame, one frame or several, so bytes are fed one at a
        // time into oldData and a frame is parsed only when oldData holds exactly its length.
        ChannelBuffer buffer = (ChannelBuffer) event.getMessage();
        final byte[] dataBufferRev = new byte[buffer.readableBytes()];
        buffer.readBytes(dataBufferRev);
        String rbuff = BaseVolume.bytesToHexString(dataBufferRev);
        // Recorded on every read, though only used in the log below.
        desIpAddress = event.getChannel().getRemoteAddress();
        Log.e("接收数据", "接收数据：" + rbuff + "IP：" + desIpAddress.toString());
        for (int i = 0; i < rbuff.length() / 2; i++) {
            // Adds one byte as two hex characters.
            oldData += rbuff.substring(i * 2, (i + 1) * 2);
            //丢弃包头之前的字节
            while (!oldData.startsWith("67696369736b79") && !"67696369736b79".startsWith(oldData)) oldData = oldData.substring(2);
            // More than 18 hex chars means at least 10 bytes, enough to hold the header, the type
            // byte 7 and the length bytes 8 and 9.
            if (oldData.indexOf("67696369736b79") == 0 && oldData.length() > 18) {
                if (lengs == -2) {
                    // Hex chars 16 to 19 are bytes 8 and 9, the big-endian frame length. For
                    // example, 0017 gives 23 bytes, so the frame ends at 46 hex chars.
                    lengs = Integer.parseInt(oldData.substring(16, 20), 16);
                    // A length already covered by the buffered bytes, ten bytes or less at this
                    // point, is dropped along with the buffer rather than parsed.
                    if (lengs * 2 <= oldData.length()) {
                        oldData = "";
                        lengs = -2;
                    }
                } else {
                    // Equality is enough because bytes arrive one at a time, so the frame is
                    // checked right when its last byte is added.
                    if (oldData.length() == lengs * 2) {
                        //收到完整包
                        byte[] mybody = BaseVolume.hexStringToBytes(oldData.substring(oldData.indexOf("67696369736b79")));
                        // Type 0x04 frames wrap data from a device: bytes 12 to 17 are that
                        // device's id, and the body after byte 18 is forwarded without the last
                        // byte.
                        if (mybody[7] == 0x04) {
                            //有masterid,先进行处理
                            if (mybody.length >= 19) {
                                byte[] masterIdArr = {mybody[12], mybody[13], mybody[14], mybody[15], mybody[16], mybody[17]};
                                String masterid = BaseVolume.bytesToHexString(masterIdArr).toUpperCase();
                                // Takes lengs - 18 - 1 bytes from offset 18. A 30-byte frame
                                // yields 11 body bytes.
                                byte[] bodyContent = BaseVolume.subBytes(mybody, 18, lengs - 18 - 1);
                                respondData(bodyContent, masterid);
                            }
                        } else {
                            //没有masterid
                            respondData(mybody, "MQW");
                        }
                        // Resetting both fields after a full frame starts the next frame with a
                        // clean buffer, so bytes left in the same read are parsed fresh.
                        oldData = "";
                        lengs = -2;
                    }

                }

            }
        }
    }

    private void respondData(byte[] dataBufferRev, String deviceid) {
        // Device-relayed data is broadcast with its device id and converted by getHexBinString;
        // service frames are parsed first and then also broadcast in hex.
        if (!deviceid.equalsIgnoreCase("MQW")) {
            //只处理返回结果
            String rbuff = BaseVolume.getHexBinString(dataBufferRev);
            Intent pipeIntent = new Intent("BUNDLE_KEY_RECEIVER_DATA_WAN");
            pipeIntent.putExtra("DATA_CONTENT_RECEIVER", rbuff);
            pipeIntent.putExtra("DATA_MACADRESS_RECEIVER", deviceid);
            this.sendBroadcast(pipeIntent);
        } else {
            dataAnalysis(dataBufferRev);
            // Heartbeat replies are broadcast only when isHeartShow is set; all other service
            // frames always are.
            if (dataBufferRev[7] != 0x02) {
                //展示心跳之外的其他数据
                String rbuff = BaseVolume.bytesToHexString(dataBufferRev);
                Intent pipeIntent = new Intent("BUNDLE_KEY_RECEIVER_DATA_WAN");
                pipeIntent.putExtra("DATA_CONTENT_RECEIVER", rbuff);
                pipeIntent.putExtra("DATA_MACADRESS_RECEIVER", deviceid);
                this.sendBroadcast(pipeIntent);
            } else {
                //如果可以展示心跳，展示心跳
                if (isHeartShow) {
                    String rbuff = BaseVolume.bytesToHexString(dataBufferRev);
                    Intent pipeIntent = new Intent("BUNDLE_KEY_RECEIVER_DATA_WAN");
                    pipeIntent.putExtra("DATA_CONTENT_RECEIVER", rbuff);
                    pipeIntent.putExtra("DATA_MACADRESS_RECEIVER", deviceid);
                    this.sendBroadcast(pipeIntent);
                }
            }
        }
    }

    @Override
    public void channelConnected() {
        Log.e("GlinkTcpService", "连接创建成功！");
        IS_CONNECTION = true;
        //新连接从包头开始，丢弃上一连接未收完的包
        oldData = "";
        lengs = -2;
        // The login frame goes out as soon as the link is up; its reply is what starts the
        // heartbeat.
        sendHextOrTextMessage(ReConnection);
    }

    @SuppressLint("SimpleDateFormat")
    private void addLogSQL(String operate, String data) {
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        Log.e("GlinkTcpService", "连接关闭！code：" + "-1" + "reason：" + e.toString());
        // The heartbeat stops first so it does not keep writing to the closing channel.
        StopHeartSend();
        isHeart = false;
        ctx.getChannel().close();
        Intent pipeIntent = new Intent("BUNDLE_KEY_ONCLOSED_DATA");
        pipeIntent.putExtra("DATA_ERROR_CODE", -1);
        pipeIntent.putExtra("DATA_ERROR_REASON", e.toString());
        this.sendBroadcast(pipeIntent);
        // Retries in three seconds through runDoConnect; stopTcpConnect still blocks it, since
        // doConnect checks isStartConnection.
        mHandler.postDelayed(runDoConnect, 3000);
    }

    Runnable runDoConnect = new Runnable() {
        public void run() {
            // Skips the attempt without rescheduling when no network is available; the network
            // receiver handles later recovery.
            if (checkNetWork(GlinkTcpService.this)) {//网络正常
                doConnect();
            }
        }
    };

    @Override
    public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
        // Only logged; cleanup and retry run from exceptionCaught.
        Log.e("channelDisconnected", "异常断开：：：" + e.toString());
    }

    public static boolean checkNetWork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network counts as unavailable.
        return info != null ? info.isAvailable() : false;
    }
}
