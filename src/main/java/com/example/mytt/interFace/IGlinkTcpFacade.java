/*
 * Declares what the TCP service offers to clients in the same process: starting and stopping the
 * connection, querying and connecting devices, sending messages, and user and device management,
 * with each result handed to the listener passed in. The nested Stub is a Binder that attaches
 * itself under a descriptor, so a client can recover the same object from the IBinder it receives.
 */
package com.example.mytt.interFace;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * GlinkTcpService 对外提供的接口（同进程绑定）
 */
public interface IGlinkTcpFacade extends IInterface {

    boolean isServiceConnected() throws RemoteException;

    void startTcpConnect() throws RemoteException;

    void stopTcpConnect() throws RemoteException;

    void queryDeviceState(List<GDevice> infos, QueryDeviceStateListener resultListener) throws RemoteException;

    void connectDevice(List<GDevice> infos, QueryDeviceStateListener resultListener) throws RemoteException;

    void sendMsg(GDevice mDevice, MessageEntity msgContent, SendPipeListener listener) throws RemoteException;

    void getBindDeviceList(GetBindDeviceListListener listener) throws RemoteException;

    void registerUser(String username, String pwd, RegisterListener listener) throws RemoteException;

    void loginUser(String username, String pwd, LoginListener listener) throws RemoteException;

    void unBindDevice(String macadress, UnBindDeviceListener listener) throws RemoteException;

    void subDevice(String macadress, SubDeviceListener listener) throws RemoteException;

    void onUpdateDevice(String mac, String name, String pwd, UpdatePwdDeviceListener listener) throws RemoteException;

    void deviceRelationBind(String castdeviceid, String deviceid, boolean present, DeviceRelationBindListener listener) throws RemoteException;

    /**
     * 本地Binder：onBind 返回它，asInterface 取回同一个对象
     */
    public static abstract class Stub extends Binder implements IGlinkTcpFacade {
        private static final String DESCRIPTOR = "com.example.mytt.interFace.IGlinkTcpFacade";

        public Stub() {
            // Attaching under DESCRIPTOR is what lets queryLocalInterface in asInterface return
            // this very object.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, or for one that is neither attached under the descriptor
         * nor itself a facade; there is no proxy branch, so a binder from another process yields
         * null.
         */
        public static IGlinkTcpFacade asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IGlinkTcpFacade) {
                return (IGlinkTcpFacade) iin;
            }
            // Fallback for a binder that implements the interface without having attached it.
            if (obj instanceof IGlinkTcpFacade) {
                return (IGlinkTcpFacade) obj;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so the facade and its Binder are one object.
            return this;
        }
    }
}
