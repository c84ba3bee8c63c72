/*
 * Callback that receives the outcome of a device relation bind request for one device id.
 */
package com.example.mytt.interFace;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 设备关联绑定结果：state 1 成功，2 失败
 */
public interface DeviceRelationBindListener extends IInterface {
    void onDeviceRelationBind(String deviceId, int state) throws RemoteException;
}
