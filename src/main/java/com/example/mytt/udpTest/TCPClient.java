/*
 * Keeps one TCP link to a device at a known IP and port, leaving I/O to ChatClient and receiving
 * its events as its MessageListener. The constructor connects at once on a background thread.
 * channelConnected posts LAN_CONNECT_SUCCESS to the handler it was given and broadcasts status 1,
 * and each received payload is broadcast as a hex string with the device id. On exceptionCaught
 * the channel is closed and a reconnect is posted 3 s later, unless closeTCPSocket has set
 * isDisConnect; in that case status 2 is broadcast and the client is removed through
 * SocketThreadManager.
 */
package com.example.mytt.udpTest;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.mytt.BaseVolume;
import com.example.mytt.NetUtil;
import com.example.mytt.netty.ChatClient;

import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.WriteCompletionEvent;

/**
 * TCP连接设备
 */
public class TCPClient implements ChatClient.MessageListener {
	private String deviceID;
	private String hostIp;
	SocketChannel socketChannel;
	private Selector selector;
	/**
	 * Set true by channelConnected and false by exceptionCaught and channelDisconnected; read
	 * through isConnect().
	 */
	private  boolean isConnection = false;
	
	private static TCPClient sharedTcpClient;
	private int hostListenningPort ;
	private ChatClient chatClient;
	Context context;
	private Handler mhandler;
	/**
	 * Retries only on network state 1 and does not repost itself, so another attempt comes only
	 * from the next exceptionCaught.
	 */
	Runnable runnaleReConnect = new Runnable() {
		
		@Override
		public void run() {
			if( NetUtil.getNetworkState(context) == 1)
			{
				isConnectCount ++;
				Log.e("exceptionCaught", deviceID +",\ufffd?\u57df\u7f51\u91cd\u65b0\u8fde\u63a5\ufffd?"+isConnectCount);	
				doConnect();
			}		    
		}
	};
	
	public TCPClient(String deviceID,String ip,int port,Context context,Handler handler)
	{
		this.deviceID = deviceID;
		this.hostIp = ip;
		this.hostListenningPort = port;
		this.context = context;
		chatClient = new ChatClient();
		// mhandler must be set before doConnect, since connection callbacks post to it and may
		// fire as soon as the thread runs.
		mhandler = handler;
		doConnect();
		
	}

	public static synchronized TCPClient instance(String deviceID,int port) {	
		return sharedTcpClient;
	}
	
	public void clearTCPClient(){
		sharedTcpClient = null;
	}

	/**
	 * Each call starts a new thread on the same chatClient; a failure thrown by start is only
	 * printed.
	 */
	public void doConnect() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					chatClient.start(hostIp, hostListenningPort,TCPClient.this);				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 *  发送数据
	 * @param bSend
	 */
	public void sendHexText(byte [] bSend)
	{
		// Writes the bytes without checking isConnection.
		chatClient.sendMessage(bSend);
	}
	class Sendbuffer
	{
		private byte [] bSend = null;
		private String type = null;
		private int ban;
		private int start ;
		private int stop;		
		public Sendbuffer(byte [] bSend,int ban,String type,int start, int stop)
		{
			this.bSend = bSend;
			this.ban = ban;
			this.type = type;
			this.start = start;
			this.stop = stop;
		}
		
		public byte[] getbSend() {
			return bSend;
		}
		public int getBan() {
			return ban;
		}
		public int getStart() {
			return start;
		}
		public int getStop() {
			return stop;
		}
		public String getType() {
			return type;
		}
		
	}
	List<Sendbuffer> sendList = new ArrayList<Sendbuffer>();
	
	/**
	 * 字符串转码
	 * @param string
	 * @return
	 */
	public String convertUnicode(String string) {
		char aChar;
		int len = string.length();
		StringBuffer outBuffer = new StringBuffer(len);
		for (int x = 0; x < len;) {
			aChar = string.charAt(x++);
			if (aChar == '\\') {
				aChar = string.charAt(x++);
				if (aChar == 'u') {

					int value = 0;
					for (int i = 0; i < 4; i++) {
						aChar = string.charAt(x++);
						switch (aChar) {
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							// Each digit shifts value left by four bits and adds the digit: "0041"
							// builds 0, 0, 4, then 0x41, which is 'A'.
							value = (value << 4) + aChar - '0';
							break;
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							value = (value << 4) + 10 + aChar - 'a';
							break;
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							value = (value << 4) + 10 + aChar - 'A';
							break;
						default:
							throw new IllegalArgumentException(
									"Malformed   \\uxxxx   encoding.");
						}

					}
					outBuffer.append((char) value);
				} else {
					if (aChar == 't')
						aChar = '\t';
					else if (aChar == 'r')
						aChar = '\r';
					else if (aChar == 'n')
						aChar = '\n';
					else if (aChar == 'f')
						aChar = '\f';
					outBuffer.append(aChar);
				}
			} else
				outBuffer.append(aChar);
		}
		return outBuffer.toString();
	}

	/**
	 * 处理各种信息
	 */
	@Override
	public void onMessageReceived(MessageEvent e) 
	{
		// The message must be a ChannelBuffer; readBytes consumes every readable byte into datas.
		ChannelBuffer receiver = (ChannelBuffer)e.getMessage();
		byte[] datas = new byte[receiver.readableBytes()];
		receiver.readBytes(datas);
		String str = BaseVolume.bytesToHexString(datas);
		Log.e("接收数据", "\ufffd?\u57df\u7f51\uff0c\u5e95\u5c42\u6536\u5230\u6570\ufffd?<<<<<<\ufffd?"+str+"\uff1bdeviceID\ufffd?"+deviceID);	
		// Receivers get the hex payload plus the device id, so they can tell devices apart.
		Intent intent = new Intent("BUNDLE_KEY_RECEIVER_DATA_LAN").putExtra("DATA_CONTENT_RECEIVER", str);	
		intent.putExtra("DATA_MACADRESS_RECEIVER", deviceID);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}


	@Override
	public void channelConnected() {
		Log.e("socket连接", "\ufffd?\u57df\u7f51socket\u521b\u5efa\u6210\u529f\uff01device\ufffd?"+deviceID);	
		sendList.clear();
		//socket创建成功
		isConnection = true;
		// The reconnect counter restarts at 0 once a link is up.
		isConnectCount = 0;		

		Message msg = new Message();
		msg.what = ScanDeviceUDP.LAN_CONNECT_SUCCESS;
		msg.obj = deviceID;
		// ScanDeviceUDP removes this device from its search list on this message.
		mhandler.sendMessage(msg);
		
		Intent intent = new Intent("DEVICE_STATUS_LAN").putExtra("DEVICE_MAC", deviceID);
		intent.putExtra("DEVICE_STATUS_LAN", 1);		
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	private boolean isDisConnect = false; 
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
	    //socket连接异常：未主动断开则延时重连，否则通知断开并移除
		Log.e("exceptionCaught", deviceID+",\u5f02\u5e38\u6355\u6349\uff01\uff01\uff01\uff01\uff01e\ufffd?"+e.toString());
		isConnection = false;
		ctx.getChannel().close();		

		if(!isDisConnect)
		{
			// Removing first keeps one pending reconnect, even when exceptions repeat within the 3
			// s delay.
			mhandler.removeCallbacks(runnaleReConnect);
			mhandler.postDelayed(runnaleReConnect, 1000*3);
		}
		else
		{
			Intent intent = new Intent("DEVICE_STATUS_LAN").putExtra("DEVICE_MAC", deviceID);
			intent.putExtra("DEVICE_STATUS_LAN", 2);		
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
			
			// Only a deliberate close reaches this branch, which removes the client from the
			// manager.
			SocketThreadManager.sharedInstance(context).deleteTCPBuffer(deviceID);
		}		
	}

	@Override
	public void channelDisconnected(ChannelHandlerContext ctx,ChannelStateEvent state) {	
		isConnection = false;
		Log.e("channelDisconnected", deviceID+",\ufffd?\u57df\u7f51\uff0c\u8fde\u63a5\u65ad\ufffd?\uff1ae\ufffd?"+state.toString());		
	}
	 @Override  
	    public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e) {  
	    boolean isCon = ctx.getChannel().isConnected();  
	    boolean isOpen = ctx.getChannel().isOpen();  
	    boolean isRea = ctx.getChannel().isReadable();  
	    boolean isWri= ctx.getChannel().isWritable();  
        boolean isCon1 = e.getFuture().awaitUninterruptibly().getChannel().isConnected();  
       } 

	
	
	/**
	 * 关闭TCP连接
	 */
	public void closeTCPSocket(){
		Log.e("closeConnect", "主动断开连接");	
		isDisConnect = true;
		mhandler.removeCallbacks(runnaleReConnect);
		isConnectCount = 999;
		sendList.clear();
		chatClient.closeChannel();
		
    }
	public boolean isConnect(){
		return isConnection;
	}
	/**
	 * Counts reconnect attempts for logging; channelConnected resets it to 0.
	 */
	private int isConnectCount = -1;
	
	public String getDeviceID() {
		return deviceID;
	}
	
}
