/*
 * Callback that hands back the bound device list together with a result state code.
 */
package com.example.mytt.interFace;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * 已绑定设备列表：state 1 成功，2 失败
 */
public interface GetBindDeviceListListener extends IInterface {
    void onGetBindDeviceList(List<GDevice> deviceList, int state) throws RemoteException;
}
