/*
 * Gives the exit confirmation dialog a Builder that only hands its context on to
 * AlertDialog.Builder.
 */
package com.example.mytt.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 退出程序的确认对话框，用法同 AlertDialog.Builder
 */
public class ExitAlertDialog {

    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
