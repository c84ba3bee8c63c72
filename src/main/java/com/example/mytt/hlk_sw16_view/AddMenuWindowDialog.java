/*
 * Builds its whole view in onCreate from the list given to the constructor, so later changes to
 * that list don't show once the views exist. The listener is read only when a row is tapped, so
 * setListener can be called any time before that.
 */
package com.example.mytt.hlk_sw16_view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 菜单对话框：逐行列出菜单项，点一项即关闭对话框并调用 refreshListener(该项的序号)。
 */
public class AddMenuWindowDialog extends Dialog {

    //定义回调事件，用于dialog的点击事件
    private PeriodListener listener;
    private Context context;
    private List<String> items;

    public AddMenuWindowDialog(Context context, int theme, List<String> items) {
        super(context, theme);
        this.context = context;
        this.items = items;
    }

    public void setListener(PeriodListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16 dp converted to pixels. It is the padding of each row and, times 12, the minimum
        // width of 192 dp.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setMinimumWidth(pad * 12);
        for (int i = 0; i < items.size(); i++) {
            // Copied into a final local so each row's listener keeps its own index.
            final int which = i;
            TextView tvItem = new TextView(context);
            tvItem.setText(items.get(i));
            tvItem.setTextSize(16);
            tvItem.setGravity(Gravity.CENTER);
            tvItem.setPadding(pad, pad, pad, pad);
            tvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed first, so the dialog closes even if the listener throws.
                    dismiss();
                    if (listener != null) {
                        listener.refreshListener(which);
                    }
                }
            });
            root.addView(tvItem);
        }
        setContentView(root);
    }

    //自定义回调事件接口
    public interface PeriodListener {
        public void refreshListener(int which);
    }
}
