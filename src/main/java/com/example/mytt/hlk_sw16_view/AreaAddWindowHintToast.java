/*
 * Shows a modal result notice whose image and message are chosen by the isSuccess flag passed at
 * construction. Its confirm button closes the dialog and then notifies the caller through
 * PeriodListener. The flag is read only in onCreate, so it must be set before the dialog is first
 * shown.
 */
package com.example.mytt.hlk_sw16_view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hlk.gicisky.DIO16.R;

public class AreaAddWindowHintToast extends Dialog implements android.view.View.OnClickListener{

    //定义回调事件，用于dialog的点击事件
    private PeriodListener listener;
    private Context context;
    private Button confirmBtn;
    private TextView tvContent;
    private ImageView imgView;
    /**
     * Fixed at construction; the one-argument constructor leaves it false, so that dialog shows
     * the failure image and text.
     */
    private boolean isSuccess;
    public AreaAddWindowHintToast(Context context) {
        super(context);
        this.context = context;
    }
    public AreaAddWindowHintToast(Context context, int theme,PeriodListener listener,boolean isSuccess) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.isSuccess=isSuccess;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_area_hint_toast);
        confirmBtn   = findViewById(R.id.confirm_btn);
        tvContent = findViewById(R.id.areaName);
        imgView = findViewById(R.id.imgView);
        // The image and the text are set together from one flag, so they always agree.
        if (isSuccess){
            imgView.setImageResource(R.drawable.img_toast_good);
            tvContent.setText(R.string.lianjie_success);
        }else{
            imgView.setImageResource(R.drawable.img_toast_error);
            tvContent.setText(R.string.lianjie_fail);
        }
        confirmBtn.setOnClickListener(this);
    }



    //按钮点击处理
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                this.dismiss();
                break;
            case R.id.confirm_btn:
                // Dismiss runs before the callback, so the listener is invoked after the dialog
                // has been asked to close.
                this.dismiss();
                listener.refreshListener();
                break;
            default:
                break;
        }
    }

    //自定义回调事件接口
    public interface PeriodListener {
        public void refreshListener();
    }

}
