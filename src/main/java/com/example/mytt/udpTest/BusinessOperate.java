/*
 * Sends raw bytes to a device through its LAN TCP client, found by MAC in SocketThreadManager's
 * socketMap, on a new thread for each call so the caller does not wait on the network.
 */
package com.example.mytt.udpTest;

import android.content.Context;

import com.example.mytt.interFace.SendPipeListener;

public class BusinessOperate {

	/**
	 * 发送数据到下位机
	 * @param context
	 * @param deviceMac：下位机标识
	 * @param sendBytes：传输的数据
	 * @param listener：发送监听
	 */
	public void sendCommmand(final Context context,final String deviceMac,final byte[] sendBytes,final SendPipeListener listener){
				
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Map keys are upper-case MACs, so deviceMac is upper-cased for the lookup; when
				// no client is registered the bytes are dropped and the listener is not called.
				if( SocketThreadManager.sharedInstance(context).socketMap.get(deviceMac.toUpperCase()) != null)
				{
					SocketThreadManager.sharedInstance(context).socketMap.get(deviceMac.toUpperCase()).sendHexText(sendBytes);
				}
			}
		}).start();
	}
}
