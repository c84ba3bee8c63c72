/*
 * Callback reporting the result of unbinding one device, given by its mac address.
 */
package com.example.mytt.interFace;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 解绑设备结果：state 1 成功，2 失败
 */
public interface UnBindDeviceListener extends IInterface {
    void onUnBindDevice(String mac, int state) throws RemoteException;
}
