/*
 * Callback reporting the result of changing a device's password, given by its mac address.
 */
package com.example.mytt.interFace;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 修改设备密码结果：state 1 成功，2 失败
 */
public interface UpdatePwdDeviceListener extends IInterface {
    void onUpdatePwdDevice(String mac, int state) throws RemoteException;
}
