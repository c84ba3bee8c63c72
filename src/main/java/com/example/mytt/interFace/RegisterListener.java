/*
 * Callback for a user registration request, receiving the message entity, a result code and a
 * reason.
 */
package com.example.mytt.interFace;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 注册用户结果：errorCode 1 成功，否则 reason 为原因（如 用户已存在）
 */
public interface RegisterListener extends IInterface {
    void onRegisterUser(MessageEntity entity, int errorCode, String reason) throws RemoteException;
}
