/*
 * Dialog whose only content is an indeterminate ProgressBar created in code. Everything else about
 * its look comes from the theme passed in.
 */
package com.example.mytt.hlk_sw16_view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * 加载中对话框：只有一个转动的 ProgressBar
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        setContentView(progressBar);
    }
}
