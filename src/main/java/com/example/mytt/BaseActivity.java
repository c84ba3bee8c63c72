/*
 * Base screen that stores itself in mContext once created and offers subclasses a short toast
 * helper.
 */
package com.example.mytt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 所有界面的基类
 */
public class BaseActivity extends Activity {

    /**
     * Set in onCreate and null until then, so subclasses must call super.onCreate before using it.
     */
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    public void ToastMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
