/*
 * Reuses the scene editor, with channel boxes starting at index 10.
 */
package com.example.mytt;

/**
 * 6 路设备的场景编辑：只提供通道 10-15（显示为 1-6）
 */
public class UpdateCustom06Activity extends UpdateCustomActivity {

    @Override
    protected int getFirstChannel() {
        return 10;
    }
}
