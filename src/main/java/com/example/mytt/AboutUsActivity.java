/*
 * Shows the app's version name after a localized label and closes when the back view is tapped.
 */
package com.example.mytt;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hlk.gicisky.DIO16.R;

/**
 * 关于我们：显示应用名称和版本号
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TextView tvVersion = findViewById(R.id.tv_version);
        // getVersion returns an empty string on failure, so the label then stands alone rather
        // than showing "null".
        tvVersion.setText(getString(R.string.banben) + NetworkUtils.getVersion(this));
        findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
