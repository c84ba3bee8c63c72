/*
 * Variant of AreaAddWindow that overrides makeText to supply a plain TextView with vertical
 * padding, and lets the caller choose whether a cancel choice appears. The five-argument
 * constructor passes true.
 */
package com.example.mytt.hlk_sw16_view;

import android.content.Context;
import android.widget.TextView;

import com.example.mytt.view.AreaAddWindow;

/**
 * 提示对话框：标题、提示内容、确定（可带取消）；确定时关闭对话框并调用 refreshListener(提示内容)。
 */
public class AreaAddWindowHint extends AreaAddWindow {

    public AreaAddWindowHint(Context context, int theme, String title, PeriodListener listener, String content) {
        this(context, theme, title, listener, content, true);
    }

    public AreaAddWindowHint(Context context, int theme, String title, PeriodListener listener, String content,
                             boolean showCancel) {
        super(context, theme, title, listener, content);
        // Assigned after super returns, so it affects only code that reads showCancel after
        // construction.
        this.showCancel = showCancel;
    }

    @Override
    protected TextView makeText() {
        TextView tvContent = new TextView(getContext());
        // 16 dp of padding above and below, in pixels; horizontal padding stays 0.
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        tvContent.setPadding(0, pad, 0, pad);
        return tvContent;
    }

    //自定义回调事件接口
    public interface PeriodListener extends AreaAddWindow.PeriodListener {
    }
}
