/*
 * Callback that returns the queried devices, each with its status, plus an overall error code.
 */
package com.example.mytt.interFace;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * 设备状态查询结果：errorCode -2 请求失败；每个设备的状态 1在线 2离线 4未订阅 0无此设备
 */
public interface QueryDeviceStateListener extends IInterface {
    void onQueryDeviceState(List<GDevice> deviceList, int errorCode) throws RemoteException;
}
