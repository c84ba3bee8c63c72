package com.example.mytt.hlk_sw16_view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hlk.gicisky.DIO16.R;

/**
 * 提示对话框：标题、提示内容、确定（可带取消）；确定时关闭对话框并调用 refreshListener(提示内容)。
 */
public class AreaAddWindowHint extends Dialog implements android.view.View.OnClickListener {

    //定义回调事件，用于dialog的点击事件
    private PeriodListener listener;
    private Context context;
    private String title;
    private String content;
    private boolean showCancel;  // 是否显示取消按钮
    private Button cancelBtn, confirmBtn;

    public AreaAddWindowHint(Context context, int theme, String title, PeriodListener listener, String content) {
        this(context, theme, title, listener, content, true);
    }

    public AreaAddWindowHint(Context context, int theme, String title, PeriodListener listener, String content,
                             boolean showCancel) {
        super(context, theme);
        this.context = context;
        this.title = title;
        this.listener = listener;
        this.content = content;
        this.showCancel = showCancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth(pad * 16);

        TextView tvTitle = new TextView(context);
        tvTitle.setText(title);
        tvTitle.setTextSize(18);
        tvTitle.setGravity(Gravity.CENTER);
        root.addView(tvTitle);

        TextView tvContent = new TextView(context);
        tvContent.setText(content);
        tvContent.setPadding(0, pad, 0, pad);
        root.addView(tvContent);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (showCancel) {
            cancelBtn = new Button(context);
            cancelBtn.setText(R.string.quxiao);
            cancelBtn.setOnClickListener(this);
            buttons.addView(cancelBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        confirmBtn = new Button(context);
        confirmBtn.setText(R.string.queding);
        confirmBtn.setOnClickListener(this);
        buttons.addView(confirmBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        setContentView(root);
    }

    //按钮点击处理
    public void onClick(View v) {
        dismiss();
        if (v == confirmBtn) {
            listener.refreshListener(content);
        }
    }

    //自定义回调事件接口
    public interface PeriodListener {
        public void refreshListener(String str);
    }
}
