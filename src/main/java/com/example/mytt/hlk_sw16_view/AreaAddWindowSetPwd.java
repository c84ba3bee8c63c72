/*
 * Collects two password strings in a non-cancelable dialog whose fields are prefilled from the
 * constructor arguments and returned through PeriodListener. Confirm passes both current field
 * texts to refreshListener but leaves the dialog open, so the caller decides when to dismiss it.
 * Cancel calls clearListener, dismisses the dialog and hides the soft keyboard. Focus on the first
 * field forces the keyboard visible, while touches reaching onTouchEvent hide it.
 */
package com.example.mytt.hlk_sw16_view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.hlk.gicisky.DIO16.R;

public class AreaAddWindowSetPwd extends Dialog implements android.view.View.OnClickListener {

    //定义回调事件，用于dialog的点击事件
    private PeriodListener listener;
    private Context context;
    private Button cancelBtn, confirmBtn;
    private EditText oldPwd, reNewPwd;
    /**
     * These empty defaults are what the one-argument constructor shows in both fields.
     */
    private String oldPassword = "";
    private String reNewPassword = "";

    public AreaAddWindowSetPwd(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * oldPassword and reNewPassword are copied into the fields in onCreate; null values go straight to
     * setText.
     */
    public AreaAddWindowSetPwd(Context context, int theme, PeriodListener listener,
                               String oldPassword, String reNewPassword) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.oldPassword = oldPassword;
        this.reNewPassword = reNewPassword;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_area_set_pwd);
        // Back presses and outside touches do not close the dialog, so it ends only through cancel
        // or a dismiss by the caller.
        setCancelable(false);
        cancelBtn = findViewById(R.id.btnCancle);
        confirmBtn = findViewById(R.id.confirm_btn);
        oldPwd = findViewById(R.id.oldPwd);
        reNewPwd = findViewById(R.id.reNewPwd);
        oldPwd.setText(oldPassword);
        reNewPwd.setText(reNewPassword);

        // 设置button点击事件
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        oldPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // ALWAYS_VISIBLE keeps the keyboard shown for this window whenever the first
                    // field gains focus; the second field has no such listener.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }


    @SuppressLint("NewApi")
    public boolean onTouchEvent(MotionEvent event) {
        ((InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                getCurrentFocus().getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        // This is reached for touches that no child view consumed; the keyboard is hidden first,
        // then default handling runs.
        return super.onTouchEvent(event);
    }

    //按钮点击处理
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancle:
                listener.clearListener();
                dismiss();
                // peekDecorView returns null if the window has no decor yet, hence the check
                // before taking its token.
                View view = this.getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                break;
            case R.id.confirm_btn:
                // The texts are read at click time, so the listener receives any edits made after
                // construction, and the dialog stays open.
                listener.refreshListener(oldPwd.getText().toString(), reNewPwd.getText().toString());
                break;
            default:
                break;
        }
    }

    //自定义回调事件接口
    public interface PeriodListener {
        public void refreshListener(String oldPassword, String reNewPassword);
        public void clearListener();
    }

}
