/*
 * Client for form-POST cloud endpoints. Each public method packs its arguments into name/value
 * pairs and calls post. post runs one HttpURLConnection request on a new thread, parses the reply
 * as JSON, and hands either the object or an error text to a Result on the main looper. Each
 * Result turns the reply into listener status codes, mostly 1 for success and 2 for failure, using
 * isOk and reason. The host is read from preferences on every request, so a changed host applies
 * to the next call without a new instance.
 */
package com.example.mytt.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.example.mytt.BaseApplication;
import com.example.mytt.BaseVolume;
import com.example.mytt.interFace.DeviceRelationBindListener;
import com.example.mytt.interFace.GDevice;
import com.example.mytt.interFace.GetBindDeviceListListener;
import com.example.mytt.interFace.LoginListener;
import com.example.mytt.interFace.QueryDeviceStateListener;
import com.example.mytt.interFace.RegisterListener;
import com.example.mytt.interFace.SubDeviceListener;
import com.example.mytt.interFace.UnBindDeviceListener;
import com.example.mytt.interFace.UpdatePwdDeviceListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云端HTTP接口：POST http://SERVER_HOST:9998/名称，表单参数，返回JSON {"code":N,...}，code 1 为成功。
 * 每个请求在子线程中执行，结果在主线程回调。
 */
public class HttpUtl {
    public static final String DEFAULT_SERVER_HOST = "203.0.113.10";
    private static final int HTTP_PORT = 9998;

    /**
     * Bound to the main looper, so every Result runs on the UI thread whichever thread called the
     * public method.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 云端地址：SharedPreferences "MySmartHome" 的 SERVER_HOST
     */
    public static String getServerHost(Context context) {
        // A missing key falls back to the built-in default. The stored value must be a bare host
        // or IP, because post adds the scheme and port itself.
        return context.getSharedPreferences(BaseVolume.SharedPreferencesTest, Context.MODE_PRIVATE)
                .getString("SERVER_HOST", DEFAULT_SERVER_HOST);
    }

    /**
     * 请求结果（子线程中得到，主线程中处理）
     */
    private interface Result {
        /**
         * On success json is set and error is null; on any failure json is null and error holds
         * the exception message as text.
         */
        void onResult(JSONObject json, String error) throws RemoteException;
    }

    /**
     * 子线程发出 POST，结果 json（失败时为 null，error 为原因）交给主线程
     */
    private void post(final String name, final String[] params, final Result result) {
        new Thread(new Runnable() {
            public void run() {
                JSONObject json = null;
                String error = null;
                HttpURLConnection conn = null;
                try {
                    StringBuilder body = new StringBuilder();
                    // params alternates names and values, so {"user","a","pwd","b c"} becomes
                    // user=a&pwd=b+c. Names are not encoded, a trailing name without a value is
                    // ignored, and a null value is sent as empty.
                    for (int i = 0; i + 1 < params.length; i += 2) {
                        if (body.length() > 0) body.append('&');
                        body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
                    }
                    String host = getServerHost(BaseApplication.getInstance());
                    URL url = new URL("http://" + host + ":" + HTTP_PORT + "/" + name);
                    conn = (HttpURLConnection) url.openConnection();
                    // Connect and read limits of 5 s and 10 s bound how long a call waits before
                    // its Result receives an error.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // The body of an error status (400 and up) is still parsed, so a JSON error
                    // reply reaches isOk and reason instead of becoming an exception. A null error
                    // stream leaves the body empty, and the parse below then fails.
                    InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[1024];
                    int n;
                    while (in != null && (n = in.read(b)) != -1) {
                        buf.write(b, 0, n);
                    }
                    if (in != null) in.close();
                    // Any body that isn't a JSON object, including an empty one, throws here and
                    // is reported as error.
                    json = new JSONObject(new String(buf.toByteArray(), "UTF-8"));
                } catch (Exception e) {
                    Log.e("HttpUtl", name + " 请求失败：" + e);
                    error = String.valueOf(e.getMessage());
                } finally {
                    if (conn != null) conn.disconnect();
                }
                final JSONObject fJson = json;
                final String fError = error;
                // Posted on failure as well, so each request's Result runs exactly once on the
                // main thread.
                mainHandler.post(new Runnable() {
                    public void run() {
                        try {
                            result.onResult(fJson, fError);
                        } catch (RemoteException e) {
                            // A RemoteException from a listener is logged and not rethrown on the
                            // main thread.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean isOk(JSONObject json) {
        // A missing code counts as -1, so only an explicit code of 1 means success.
        return json != null && json.optInt("code", -1) == 1;
    }

    private static String reason(JSONObject json, String error) {
        if (json == null) return error;
        // Prefers the server's msg and otherwise reports the code, so {"code":3} gives "code:3".
        // With no JSON at all, the transport error text is used.
        return json.optString("msg", "code:" + json.optInt("code", -1));
    }

    public void registerUserInfo(String user, String pwd, final RegisterListener listener) {
        post("register", new String[]{"user", user, "pwd", pwd}, new Result() {
            public void onResult(JSONObject json, String error) throws RemoteException {
                if (listener == null) return;
                if (isOk(json)) {
                    // The first argument is always null in these callbacks; status 1 comes with an
                    // empty message.
                    listener.onRegisterUser(null, 1, "");
                } else {
                    listener.onRegisterUser(null, 2, reason(json, error));
                }
            }
        });
    }

    /**
     * 成功时先给 handler 发 what=3（Bundle userName、strToken），再回调 listener(1)；失败回调 listener(2, 原因)
     */
    public void loginUserInfo(final String user, String pwd, final LoginListener listener, final Handler handler) {
        post("login", new String[]{"user", user, "pwd", pwd}, new Result() {
            public void onResult(JSONObject json, String error) throws RemoteException {
                if (isOk(json)) {
                    if (handler != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("userName", user);
                        // optString gives "" when the reply has no token field.
                        bundle.putString("strToken", json.optString("token"));
                        Message msg = handler.obtainMessage(3, bundle);
                        // dispatchMessage handles the message right away on this main-thread call
                        // instead of queuing it. The handler therefore sees the token before the
                        // listener's success callback runs.
                        handler.dispatchMessage(msg);
                    }
                    // The listener is checked on its own because a caller may pass only a handler.
                    if (listener != null) listener.onLoginUser(null, 1, "");
                } else {
                    if (listener != null) listener.onLoginUser(null, 2, reason(json, error));
                }
            }
        });
    }

    public void getBindDeviceList(String token, final GetBindDeviceListListener listener) {
        post("devices", new String[]{"token", token}, new Result() {
            public void onResult(JSONObject json, String error) throws RemoteException {
                if (listener == null) return;
                List<GDevice> list = new ArrayList<GDevice>();
                // On failure the listener still gets a list, an empty one, with status 2, so
                // callers never receive null.
                if (!isOk(json)) {
                    listener.onGetBindDeviceList(list, 2);
                    return;
                }
                JSONArray arr = json.optJSONArray("devices");
                // A missing devices array yields an empty list with status 1, and entries that
                // aren't objects are skipped.
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    JSONObject o = arr.optJSONObject(i);
                    if (o == null) continue;
                    GDevice device = new GDevice();
                    // Only the MAC is filled in, normalized to upper case.
                    device.setMacAdress(o.optString("mac").toUpperCase());
                    list.add(device);
                }
                listener.onGetBindDeviceList(list, 1);
            }
        });
    }

    /**
     * 订阅设备：成功 (mac, 1, 1)；失败 (mac, 2, code2)，请求失败 code2 为 -1
     */
    public void setSubDevice(final String mac, String token, final SubDeviceListener listener) {
        post("subscribe", new String[]{"token", token, "mac", mac}, new Result() {
            public void onResult(JSONObject json, String error) throws RemoteException {
                if (listener == null) return;
                if (isOk(json)) {
                    listener.onSubDevice(mac, 1, 1);
                } else if (json == null) {
                    listener.onSubDevice(mac, 2, -1);
                } else {
                    listener.onSubDevice(mac, 2, json.optInt("code2", json.optInt("code", 2)));
                }
            }
        });
    }

    public void unBindDevice(final String mac, String token, final UnBindDeviceListener listener) {
        post("unbind", new String[]{"token", token, "mac", mac}, new Result() {
            public void onResult(JSONObject json, String error) throws RemoteException {
                if (listener == null) return;
                listener.onUnBindDevice(mac, isOk(json) ? 1 : 2);
            }
        });
    }

    /**
     * 查询设备状态：成功回调 (设备列表, 0)，每个设备带 status、pwd；失败回调 (原列表, -2)
     */
    public void doQueryDeviceState(Context context, final List<GDevice> infos, String token, final QueryDeviceStateListener listener) {
        // MACs are joined in list order, so devices A and B give "A,B"; an empty list sends an
        // empty macs value.
        StringBuilder macs = new StringBuilder();
        for (GDevice device : infos) {
            if (macs.length() > 0) macs.append(',');
            macs.append(device.getMacAdress());
        }
        post("state", new String[]{"token", token, "macs", macs.toString()}, new Result() {
            public void onResult(JSONObject json, String error) throws RemoteException {
                if (listener == null) return;
                if (!isOk(json)) {
                    // On failure the caller's original list object comes back with -2. Only
                    // success builds a new list.
                    listener.onQueryDeviceState(infos, -2);
                    return;
                }
                List<GDevice> list = new ArrayList<GDevice>();
                JSONArray arr = json.optJSONArray("devices");
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    JSONObject o = arr.optJSONObject(i);
                    if (o == null) continue;
                    // The reply's MAC is uppercased and matched case-insensitively, so caller MACs
                    // stored in lower case still find their password.
                    String mac = o.optString("mac").toUpperCase();
                    // The reply's pwd is used first, then the password of the caller's matching
                    // device, then a fixed default. If infos holds duplicate MACs, the last one
                    // with a non-null password wins.
                    String pwd = "888888";
                    for (GDevice info : infos) {
                        if (mac.equalsIgnoreCase(info.getMacAdress()) && info.getDevicePswd() != null) {
                            pwd = info.getDevicePswd();
                        }
                    }
                    GDevice device = new GDevice();
                    device.setMacAdress(mac);
                    device.setDevicePswd(o.optString("pwd", pwd));
                    // A missing status becomes 0. Devices missing from the reply are left out of
                    // the result list.
                    device.setDeviceStatus(o.optInt("status", 0));
                    list.add(device);
                }
                listener.onQueryDeviceState(list, 0);
            }
        });
    }

    public void updateDevicePwd(final String mac, String name, String pwd, String token, final UpdatePwdDeviceListener listener) {
        post("password", new String[]{"token", token, "mac", mac, "name", name, "pwd", pwd}, new Result() {
            public void onResult(JSONObject json, String error) throws RemoteException {
                if (listener == null) return;
                listener.onUpdatePwdDevice(mac, isOk(json) ? 1 : 2);
            }
        });
    }

    public void deviceRelationBind(String castdeviceid, final String deviceid, boolean present, final DeviceRelationBindListener listener) {
        // present is sent as the text true or false.
        post("relation", new String[]{"castdeviceid", castdeviceid, "deviceid", deviceid, "present", String.valueOf(present)}, new Result() {
            public void onResult(JSONObject json, String error) throws RemoteException {
                if (listener == null) return;
                // The callback echoes deviceid, not castdeviceid.
                listener.onDeviceRelationBind(deviceid, isOk(json) ? 1 : 2);
            }
        });
    }

    /**
     * 取消息内容：成功 handler what=2（obj 为返回的 JSONObject），失败 what=-1
     */
    public void getMessageInfo(String msgId, String token, final Handler handler) {
        post("message", new String[]{"token", token, "msgid", msgId}, new Result() {
            public void onResult(JSONObject json, String error) {
                // sendToTarget queues these messages, unlike the immediate dispatchMessage in
                // loginUserInfo.
                if (handler == null) return;
                if (isOk(json)) {
                    handler.obtainMessage(2, json).sendToTarget();
                } else {
                    // Transport and server failures are not told apart: both arrive as what=-1
                    // with no obj.
                    handler.obtainMessage(-1).sendToTarget();
                }
            }
        });
    }
}
