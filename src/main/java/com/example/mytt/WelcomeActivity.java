/*
 * Shows a splash with the app name, then opens DeviceListActivity and closes itself 1.5 s later.
 */
package com.example.mytt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.hlk.gicisky.DIO16.R;

public class WelcomeActivity extends BaseActivity {


    /**
     * Created on the main thread, so handleMessage runs there even though the message is sent from
     * the worker thread. Any message opens the list.
     */
    Handler handler  =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startActivity(new Intent(WelcomeActivity.this,DeviceListActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        TextView tvVersion = findViewById(R.id.tvVersion);
        NetworkUtils.getVersion(this);
        tvVersion.setText(getString(R.string.app_name));

        // The thread only schedules the delayed message and then ends at once.
        new Thread() {
            @Override
            public void run() {
                handler.sendEmptyMessageDelayed(1, 1500);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early drops the pending message, so the list does not open after it.
        handler.removeMessages(1);
    }

}
