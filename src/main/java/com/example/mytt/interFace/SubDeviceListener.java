/*
 * Callback reporting the result of subscribing to one device, given by its mac address.
 */
package com.example.mytt.interFace;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 订阅设备结果：result 1 成功；失败时 code 119 无此设备，-1 请求失败
 */
public interface SubDeviceListener extends IInterface {
    void onSubDevice(String mac, int result, int code) throws RemoteException;
}
