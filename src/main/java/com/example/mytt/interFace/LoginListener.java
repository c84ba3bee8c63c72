/*
 * Callback for a user login request, receiving the message entity, a result code and a failure
 * reason.
 */
package com.example.mytt.interFace;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 登录用户结果：errorCode 1 成功，2 失败（reason 为原因，如 用户不存在）
 */
public interface LoginListener extends IInterface {
    void onLoginUser(MessageEntity entity, int errorCode, String reason) throws RemoteException;
}
