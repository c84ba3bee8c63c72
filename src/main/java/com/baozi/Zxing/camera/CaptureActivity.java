/*
 * Lets the user type a result by hand. The button returns RESULT_OK with the field's current text,
 * and the back view finishes without calling setResult, so the caller receives RESULT_CANCELED and
 * no data.
 */
package com.baozi.Zxing.camera;

// 扫描二维码界面的替身：没有摄像头，扫描结果由用户在输入框中输入。
// Stand-in for the camera scanner: the text typed into the field is returned as extra "result".

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.example.mytt.BaseActivity;
import com.hlk.gicisky.DIO16.R;

public class CaptureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // Declared final so the click listener can read it. The text is read when the button is
        // pressed, not when the screen opens.
        final EditText etResult = findViewById(R.id.et_result);
        findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("result", etResult.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
