/*
 * Collects a network name and password and passes them on as the extras "ssid" and "pwd". The name
 * field is filled once, in onCreate, from the phone's current Wi-Fi; the user can then edit it.
 */
package com.example.mytt;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.hlk.gicisky.DIO16.R;

/**
 * 配置联网：输入家里 Wi-Fi 的名称（默认为当前连接的 Wi-Fi）和密码，然后去连接设备热点
 */
public class SmartLinkActivity extends BaseActivity {

    private EditText et_Ssid;
    private EditText et_Pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_link);
        et_Ssid = findViewById(R.id.et_ssid);
        et_Pwd = findViewById(R.id.et_pwd);
        et_Ssid.setText(getNowSSID());

        findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ssid = et_Ssid.getText().toString();
                // Only the name is required; an empty password is still passed on, as "".
                if (ssid.equals("")) {
                    ToastMessage(getString(R.string.not_null));
                    return;
                }
                Intent intent = new Intent(SmartLinkActivity.this, ConnectDeviceWifiActivity.class);
                intent.putExtra("ssid", ssid);
                intent.putExtra("pwd", et_Pwd.getText().toString());
                startActivity(intent);
                // Finishing here removes this screen from the back stack, so going back from the
                // next screen skips it.
                finish();
            }
        });
    }

    // 当前连接的 Wi-Fi 名称，去掉两边的引号；没有连接时为空
    private String getNowSSID() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getSSID() == null) {
            return "";
        }
        // Android wraps the SSID in double quotes when it decodes as UTF-8, so the quoted name
        // Home becomes Home. replaceAll removes every quote, including any inside the name.
        String ssid = wifiInfo.getSSID().replaceAll("\"", "");
        // The system returns a placeholder name when it can't report the real one. It is mapped to
        // empty so the placeholder never appears in the field.
        if (ssid.equals(WifiManager.UNKNOWN_SSID) || ssid.equals("<unknown ssid>")) {
            return "";
        }
        return ssid;
    }
}
