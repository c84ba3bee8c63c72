/*
 * Input dialog built entirely in code rather than from a layout file. onCreate stacks the title,
 * the field from makeText filled with the initial text, and a row of buttons; either button
 * dismisses the dialog, and only confirm passes the entered text to the listener. Subclasses can
 * override makeText to supply a different view, or clear showCancel before the dialog is created
 * to drop the cancel button.
 */
package com.example.mytt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hlk.gicisky.DIO16.R;

/**
 * 输入对话框：标题、一个预先填好的输入框、取消和确定；确定时把输入的文字交给 PeriodListener。
 */
public class AreaAddWindow extends Dialog implements android.view.View.OnClickListener {

    //定义回调事件，用于dialog的点击事件
    private PeriodListener listener;
    private Context context;
    private String title;
    private String text;
    private boolean isPassword;  // true 时输入内容按密码隐藏
    /**
     * Read only in onCreate, so changing it after the dialog has been created leaves its buttons
     * as they are.
     */
    protected boolean showCancel = true;
    private Button cancelBtn, confirmBtn;
    /**
     * Typed as TextView so a makeText override can return a non-editable view; confirm reads its
     * text either way.
     */
    private TextView etText;

    public AreaAddWindow(Context context, int theme, String title, PeriodListener listener, String text) {
        this(context, theme, title, listener, text, false);
    }

    public AreaAddWindow(Context context, int theme, String title, PeriodListener listener, String text,
                         boolean isPassword) {
        super(context, theme);
        this.context = context;
        this.title = title;
        this.listener = listener;
        this.text = text;
        this.isPassword = isPassword;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16 dp in pixels; at density 2.0 pad is 32 px, so the minimum width below is 512 px, that
        // is 256 dp.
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

        etText = makeText();
        // Set after makeText so the initial text appears in whatever view an override returns.
        etText.setText(text);
        root.addView(etText);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (showCancel) {
            cancelBtn = new Button(context);
            cancelBtn.setText(R.string.quxiao);
            cancelBtn.setOnClickListener(this);
            // Zero width with weight 1 splits the row evenly between the buttons; without cancel,
            // confirm fills the row.
            buttons.addView(cancelBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        confirmBtn = new Button(context);
        confirmBtn.setText(R.string.queding);
        confirmBtn.setOnClickListener(this);
        buttons.addView(confirmBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        setContentView(root);
    }

    /** 中间的输入框（AreaAddWindowHint 换成只读的提示文字） */
    protected TextView makeText() {
        EditText et = new EditText(context);
        et.setSingleLine(true);
        if (isPassword) {
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        return et;
    }

    //按钮点击处理
    public void onClick(View v) {
        // Dismisses on either button before any callback, so the listener runs with the dialog
        // already closing.
        dismiss();
        if (v == confirmBtn) {
            // Only confirm reaches the listener, which must not be null by then; cancel and the
            // back key just close the dialog.
            listener.refreshListener(etText.getText().toString());
        }
    }

    //自定义回调事件接口
    public interface PeriodListener {
        public void refreshListener(String text);
    }
}
