/*
 * Callback reporting whether a message sent to a device succeeded, with a reason.
 */
package com.example.mytt.interFace;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 发送数据结果：errorCode 0 成功
 */
public interface SendPipeListener extends IInterface {
    void onSendLocalPipeData(MessageEntity entity, int errorCode, String reason) throws RemoteException;
}
