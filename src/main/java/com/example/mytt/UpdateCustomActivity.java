/*
 * Edits one scene record. onCreate reads the optional "cache" and "position" extras, builds one
 * checkbox per offered channel and fills the form from the record. save validates, merges the
 * boxes into a 16-slot 0/1 array, writes through DBServer and returns a result. Subclasses change
 * only getFirstChannel, which fixes both which boxes exist and how they are labeled.
 */
package com.example.mytt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.Spinner;

import com.example.mytt.DBHelper.DBServer;
import com.example.mytt.data.CustomInfoCache;
import com.hlk.gicisky.DIO16.R;

/**
 * 编辑一个场景（名称、动作、通道、循环、延时）。
 * 新建（没有 cache）：DBServer.add，结果码 321；修改：DBServer.update，结果码 123，带回 cache 和 position。
 * 16 路界面提供通道 0-15，UpdateCustom06Activity 只提供 10-15。
 */
public class UpdateCustomActivity extends BaseActivity {

    private static final int CHANNEL_COUNT = 16;
    private EditText et_Name;
    private Spinner sp_Action;
    private CheckBox cb_Cycle;
    private CheckBox cb_Delay;
    /**
     * Slots below getFirstChannel stay null. save relies on that to tell offered channels from
     * hidden ones.
     */
    private CheckBox[] cb_Channels = new CheckBox[CHANNEL_COUNT];
    private CustomInfoCache cache;
    /**
     * Index from the caller, sent back unchanged in the edit result. It defaults to 0 when the
     * extra is absent.
     */
    private int position;

    /**
     * 本界面提供的第一个通道（到 15 为止），显示为 1、2、3……
     */
    protected int getFirstChannel() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_custom);
        cache = (CustomInfoCache) getIntent().getSerializableExtra("cache");
        position = getIntent().getIntExtra("position", 0);

        et_Name = findViewById(R.id.et_name);
        sp_Action = findViewById(R.id.sp_custom_action);
        cb_Cycle = findViewById(R.id.cb_cycle);
        cb_Delay = findViewById(R.id.cb_delay);
        GridLayout gl_Channels = findViewById(R.id.gl_channels);

        ArrayAdapter<String> actionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                new String[]{getString(R.string.Default), getString(R.string.Overturn), getString(R.string.Inching)});
        actionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_Action.setAdapter(actionAdapter);

        // getFirstChannel is called on every pass and again for each label, so it must return the
        // same value each time.
        for (int i = getFirstChannel(); i < CHANNEL_COUNT; i++) {
            cb_Channels[i] = new CheckBox(this);
            cb_Channels[i].setText(String.valueOf(i - getFirstChannel() + 1));
            gl_Channels.addView(cb_Channels[i]);
        }

        if (cache != null) {
            et_Name.setText(cache.getNackName());
            // The stored action is used directly as the spinner position, so the adapter's order
            // Default, Overturn, Inching must match the stored values 0, 1, 2.
            sp_Action.setSelection(cache.getAction());
            cb_Cycle.setChecked(cache.getCycle() == 1);
            cb_Delay.setChecked(cache.getDelay() == 1);
            for (int i = getFirstChannel(); i < CHANNEL_COUNT; i++) {
                // Requires the stored numbering to have at least 16 entries; a shorter array
                // throws ArrayIndexOutOfBoundsException here.
                cb_Channels[i].setChecked(cache.getNumbering()[i] == 1);
            }
        }

        findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * On an empty name or no selected channel it shows a toast and stays open. Otherwise it writes
     * the record and finishes.
     */
    private void save() {
        String name = et_Name.getText().toString();
        if (name.equals("")) {
            ToastMessage(getString(R.string.name_not_null));
            return;
        }
        // 修改时先复制原来的通道，本界面没有提供的通道保持不变
        int[] numbering = new int[CHANNEL_COUNT];
        if (cache != null) {
            // Copies into a fresh array rather than reusing the stored one, and this also needs 16
            // stored entries.
            System.arraycopy(cache.getNumbering(), 0, numbering, 0, CHANNEL_COUNT);
        }
        boolean hasChannel = false;
        // Checks all 16 slots, including copied hidden ones. So a 6-channel edit passes with every
        // box unchecked if one of the untouched channels 0 to 9 was already set.
        for (int i = 0; i < CHANNEL_COUNT; i++) {
            if (cb_Channels[i] != null) {
                numbering[i] = cb_Channels[i].isChecked() ? 1 : 0;
            }
            if (numbering[i] == 1) {
                hasChannel = true;
            }
        }
        // 场景列表显示通道时要求至少有一个通道
        if (!hasChannel) {
            ToastMessage(getString(R.string.qing_xuanze_tongdao));
            return;
        }
        // Spinner position 0, 1 or 2 is stored as the action code.
        int action = sp_Action.getSelectedItemPosition();
        int cycle = cb_Cycle.isChecked() ? 1 : 0;
        int delay = cb_Delay.isChecked() ? 1 : 0;

        DBServer dbServer = new DBServer(this);
        if (cache == null) {
            dbServer.add(new CustomInfoCache(name, action, numbering, cycle, delay));
            setResult(321);
        } else {
            // The edits go to the cache object deserialized from the intent, so the caller sees
            // them only through the "cache" extra of the result.
            cache.setNackName(name);
            cache.setAction(action);
            cache.setNumbering(numbering);
            cache.setCycle(cycle);
            cache.setDelay(delay);
            dbServer.update(cache);
            Intent data = new Intent();
            data.putExtra("cache", cache);
            data.putExtra("position", position);
            setResult(123, data);
        }
        finish();
    }
}
