/*
 * Finds listed devices on the LAN and opens TCP clients to them, and subscribes remotely to those
 * not found. addDeviceBufferFromList queues devices in list and, on network state 1, startUdpFind
 * runs a 3 s timer whose ticks each launch a FindDeviceIP broadcast. Replies reach mHandler as
 * message 123, and a listed device with no client gets one from SocketThreadManager; once that
 * client connects, TCPClient posts LAN_CONNECT_SUCCESS and the device leaves list. At 4 s the
 * isConnect message stops the timer and hands each device still without a client to GlinkAgent,
 * whose subDeviceListener reports results through onQueryDeviceState.
 */
package com.example.mytt.udpTest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.example.mytt.BaseVolume;
import com.example.mytt.NetUtil;
import com.example.mytt.interFace.GDevice;
import com.example.mytt.interFace.QueryDeviceStateListener;
import com.example.mytt.interFace.SubDeviceListener;
import com.example.mytt.service.GlinkAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * UDP查找设备IP、mac地址，并通过TCP连接设备
 */
public class ScanDeviceUDP
{
	/**
	 * Lazily created singleton; it keeps the first Context passed and is not synchronized, and
	 * since the constructor is public other instances can exist beside it.
	 */
	private static ScanDeviceUDP scanDeviceUDP;
	private Context mContext;
	private FindDeviceIP findIP = new FindDeviceIP();
	private boolean isScan = false;
	/**
	 * Devices still to be found on the LAN; entries leave it when their TCP client connects.
	 */
	private List<GDevice>  list = new ArrayList<GDevice>();
	/**
	 * Non-null while a scan runs; this stops startUdpFind from starting a second one, and the
	 * isConnect case resets it.
	 */
	private TimeCount findCount;
	/**
	 * Message code for the end-of-scan check, posted 4 s after a scan starts.
	 */
	private final int isConnect = 3;
	/**
	 * Posted by TCPClient.channelConnected with the device id in msg.obj.
	 */
	public static final int LAN_CONNECT_SUCCESS = 666;
	
	private QueryDeviceStateListener onQueryDeviceState = null;
	
	/**
	 * iFlag 1 means the subscription succeeded and a state query follows; otherwise iCode -1
	 * reports the device as status 0 with result -2, iCode 119 reports status 0 with result 1, and
	 * any other code is ignored.
	 */
	SubDeviceListener subDeviceListener = new SubDeviceListener(){

		@Override
		public void onSubDevice(String deviceId, int iFlag, int iCode)
				throws RemoteException {
			if(iFlag == 1)
			{
				Log.e("ScanDeviceUDP",deviceId +"设备订阅成功，开始查询当前状态！");
				// Only this branch upper-cases the id; the other two branches report deviceId as
				// received.
				deviceId = deviceId.toUpperCase();
				List<GDevice> list = new ArrayList<GDevice>();
				GDevice bean = new GDevice();
				bean.setMacAdress(deviceId);
				bean.setDevicePswd("888888");
				list.add(bean);
				GlinkAgent.getInstance().queryDeviceState(list, onQueryDeviceState);	
			}
			else if(iCode == -1)
			{
				List<GDevice> list = new ArrayList<GDevice>();
				GDevice bean = new GDevice();
				bean.setMacAdress(deviceId);
				bean.setDevicePswd("888888");
				bean.setDeviceStatus(0);
				list.add(bean);	
				onQueryDeviceState.onQueryDeviceState(list, -2);
			}
			else if(iCode == 119)
			{
				List<GDevice> list = new ArrayList<GDevice>();
				GDevice bean = new GDevice();
				bean.setMacAdress(deviceId);
				bean.setDevicePswd("888888");
				bean.setDeviceStatus(0);
				list.add(bean);	
				onQueryDeviceState.onQueryDeviceState(list, 1);
			}
					
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	};
	
	public static ScanDeviceUDP sharedInstance(final Context context)
	{
		if(scanDeviceUDP == null)
		{
			scanDeviceUDP = new ScanDeviceUDP(context);
		}
		return scanDeviceUDP;
	}
	
	public ScanDeviceUDP(Context context) {
		mContext = context;
	}
	/**
	 * 添加需在局域网查找的设备列表，WiFi连接时开始UDP查找
	 */
	public void addDeviceBufferFromList(List<GDevice> deviceList,QueryDeviceStateListener queryDeviceListener){
		// Adds to the search list (a board found a moment earlier is still looked for), and drops
		// any existing TCP client for these devices so they are found again.
		list.addAll(deviceList);
		for(GDevice bean : deviceList)
		{
			SocketThreadManager.sharedInstance(mContext).deleteTCPClient(bean.getMacAdress());
		}
		// Each call replaces the listener, so the latest caller receives results for every listed
		// device, including ones added earlier.
		onQueryDeviceState = queryDeviceListener;
		
		// The scan starts only when getNetworkState returns 1; otherwise devices stay listed and
		// no remote fallback runs, because only the scan's isConnect message triggers it.
		if(NetUtil.getNetworkState(mContext) == 1){
			//udp查找模块，建立tcp
			startUdpFind();
			
		}
	}

	/**
	 * 根据mac地址判断设备标识在队列中是否存在
	 * @param deviceMac mac地址
	 * @return 是否拥有设备
	 */
	public boolean haveDevice(String deviceMac)
	{
		boolean bRet = false;
		for( GDevice device :list )
		{
			if(device.getMacAdress().equalsIgnoreCase(deviceMac))
			{
					bRet = true;
			}
		}
		return bRet;
	}
	/**
	 * With duplicate entries the last match is returned.
	 */
	public GDevice getGDeviceByMac(String deviceMac)
	{
		GDevice gDevice = null;
		for( GDevice device :list )
		{
			if(device.getMacAdress().equalsIgnoreCase(deviceMac))
			{
				gDevice = device;
			}
		}		
		return gDevice;
	}
	public GDevice deleteGDeviceByMac(String deviceMac)
	{
		GDevice gDevice = null;
		for( GDevice device :list )
		{
			if(device.getMacAdress().equalsIgnoreCase(deviceMac))
			{
				list.remove(device);
				// Removes only the first match; the break is needed because continuing a for-each
				// after list.remove would throw ConcurrentModificationException.
				break;
			}
		}		
		return gDevice;
	}
	/**
	 * 设置Handler监听消息
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what) {
			case LAN_CONNECT_SUCCESS:
				String strDeviceID = (String) msg.obj;
				deleteGDeviceByMac(strDeviceID);
				break;
				
			case isConnect:					
				// By the time this message arrives at 4 s the 3 s timer has ended; clearing the
				// field lets the next startUdpFind begin a new scan.
				findCount.cancel();
				findCount = null;
				List<GDevice> remoteDeviceList = new ArrayList<GDevice>();
				
				for(GDevice bean : list)
				{
					String mac = bean.getMacAdress();
					// Only devices without any client are subscribed remotely; a device whose
					// client exists but has not connected yet is left alone.
					if(SocketThreadManager.sharedInstance(mContext).getTCPClient(mac) == null)
					{						
						Log.e("ScanDeviceUDP","\ufffd?\u57df\u7f51\u6ca1\u641c\u5230\uff0c\ufffd?\u59cb\u5916\u7f51\u8fde\u63a5\uff1a"+mac);
						GDevice device = new GDevice();
						device.setMacAdress(bean.getMacAdress());
						device.setDevicePswd(bean.getDevicePswd());
						remoteDeviceList.add(device);
						GlinkAgent.getInstance().gotoSubDevice(bean.getMacAdress(), subDeviceListener);	
					}

				}
				break;
				
			case 123:
				Bundle bundle = msg.getData();			
				String ip = bundle.getString("ip");
				String deviceID = bundle.getString("user");
				// Replies from modules not in the list are ignored.
				if(haveDevice(deviceID))
				{
					TCPClient tcpClient = SocketThreadManager.sharedInstance(mContext).getTCPClient(deviceID);
					if(tcpClient == null)
					{	
						// mHandler is passed so the new client can post LAN_CONNECT_SUCCESS back
						// here.
						SocketThreadManager.sharedInstance(mContext).createSocket(deviceID, ip, BaseVolume.LAN_PORT,mHandler);
						GlinkAgent.getInstance().gotoSubDevice(deviceID, null);
					}
					else
					{
						// A later reply for a device that already has a client (ticks repeat about
						// every 500 ms) comes here: the device leaves the list and
						// LAN_CONNECT_DEVICE_OK is broadcast, whether or not that client has
						// connected yet.
						deleteGDeviceByMac(deviceID);
						Intent intent = new Intent("LAN_CONNECT_DEVICE_OK").putExtra("DEVICE_USER", deviceID);				
						intent.setPackage(mContext.getPackageName());
						mContext.sendBroadcast(intent);
					}					
				}
				break;
			}
		}
	};
	/**
	 * 开始UDP扫描
	 */
    public void startUdpFind(){
		if(findCount == null)
		{
			// 3000 ms in total with a 500 ms interval, so about six broadcasts go out, one on each
			// tick.
			findCount = new TimeCount(3000, 500, mHandler);
			findCount.start();
			// Scheduled 1 s after the timer ends, which leaves time for the last replies and
			// connections before the remote fallback.
			mHandler.sendEmptyMessageDelayed(isConnect, 4000);
		}
	}
	/**
	 * 重定义CountDownTimer  查找设备倒计时
	 */
	public class TimeCount extends CountDownTimer {
		Handler handler = null;
		public TimeCount(long millisInFuture, long countDownInterval,Handler handler) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			this.handler = handler;
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			this.cancel();
			Log.e("设备", "\u505c\u6b62\u67e5\u627e\ufffd?");
		}
		@Override
		public void onTick(long millisUntilFinished) {// 每次计时发送一次UDP查找
			// Each tick starts a new thread in the shared FindDeviceIP, so their sends and
			// receives overlap on its single socket.
			findIP.startFindCommand(mContext, mHandler);
		}
	}
}
