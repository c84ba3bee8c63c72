/*
 * Finds modules on the Wi-Fi subnet by UDP broadcast and passes each responder's IP and MAC to a
 * Handler. startFindCommand derives the broadcast address from DHCP info through getUDPIP and
 * intToIp, sends on a socket kept in a field, then reads replies until one carries no MAC or a
 * receive times out. Each reply that matches is parsed by getMac and posted as message 123 with
 * "ip" and "user" keys, which ScanDeviceUDP's handler consumes. M30Brocast is a separate one-shot
 * exchange that only prints the first reply.
 */
package com.example.mytt.udpTest;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * 发送UDP广播信息，获取MCU返回的IP和mac地址
 */
public class FindDeviceIP 
{
	//定义udpsocket;
	private DatagramSocket udpSocket;
	public static final String DEVICE_UDP_TYPE_NAME = "HLK-RM08K_GC";
	/**
	 * Destination port for both the discovery broadcast and M30Brocast.
	 */
	private final int DEFAULT_PORT = 988;
	private static final int MAX_DATA_PACKET_LENGTH = 40;    //接收数据最大长度
	private byte buffer[] = new byte[MAX_DATA_PACKET_LENGTH];    //接收数据的数组

	/**
	 * 向广播地址发送查找命令，并把设备返回的IP和mac通过handler发出
	 * @param context
	 * @param handler
	 */
	public void startFindCommand(final Context context, final Handler handler)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				String udpIP = getUDPIP(context);
				System.out.println("UDP的IP："+udpIP);
				Log.e("FindDeviceIP", "udpIP："+udpIP);
				if(null == udpIP)
					return;
				try {
					// Created once and left open, so every scan thread this object starts shares
					// it; overlapping scans can read each other's replies.
					if(udpSocket == null)
						udpSocket = new DatagramSocket();
					
				
					InetAddress address = InetAddress.getByName(udpIP);//服务器地址
					byte data[] = "hlk2".getBytes("utf8"); //发送的内容，以字节数组发送	
					DatagramPacket packet = new DatagramPacket(data,data.length,address,DEFAULT_PORT);//创建UDP包
					//使用soket发送udp包包
		
					udpSocket.send(packet);
					udpSocket.setSoTimeout(500);

                    // The loop ends on a reply with no MAC, or on an IOException, such as no reply
                    // within 500 ms.
                    while (true)
                    {
                        byte buffer[] = new byte[1024];
                        DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);
                        udpSocket.receive(datagramPacket);
                        // Offset and length limit decoding to the bytes actually received; the
                        // platform default charset is used.
                        String valueString = new String(datagramPacket.getData(), datagramPacket.getOffset(), datagramPacket.getLength());
                        // The device IP is the reply's source address, not anything in the
                        // payload.
                        String deviceIP = datagramPacket.getAddress().getHostAddress();      //源IP

                        Log.e("FindDeviceIP", "返回数据："+valueString+"+"+deviceIP);
                        String strMac = getMac(valueString);      //源Mac
                        // An empty MAC ends the whole loop, so replies that would arrive after a
                        // non-matching one in the same scan are not read.
                        if(strMac.equals("")){
                            break;
                        }
                        else if(!strMac.equals("")){
                            Log.e("FindDeviceIP", "MAC："+strMac);

                            Bundle bundle = new Bundle();
                            bundle.putString("ip", deviceIP);
                            bundle.putString("user", strMac);
                            Message msg = new Message();
                            // 123 is the code ScanDeviceUDP's handler matches to open a TCP
                            // client.
                            msg.what = 123;
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
			

    }

    /**
     * Returns a MAC only when the reply starts with "HLK-RM08K" and contains "GC_D"; it takes the
     * text between the last '(' and last ')', strips colons and keeps what precedes the first
     * comma. Example: "HLK-RM08K GC_D (AA:BB:CC:DD:EE:FF,x)" gives "AABBCCDDEEFF". Any other reply
     * yields "".
     */
    private String getMac(String valueString) {
        String strMac = "";
        if (valueString.startsWith("HLK-RM08K") && valueString.indexOf("GC_D") > 0) {
            String inParentheses = valueString.substring(valueString.lastIndexOf("(") + 1, valueString.lastIndexOf(")")).replace(":", "");
            strMac = inParentheses.substring(0, inParentheses.indexOf(","));
        }
        return strMac;
    }

    /**
     * Sends data, encoded with the default charset, to udpIP on port 988 and waits for one reply;
     * timeouts and I/O errors are only printed.
     */
    public void M30Brocast(String udpIP,String data)
    {
        // Replies longer than 512 bytes are cut to this length by the datagram receive.
        byte buffer[] = new byte[512];    //接收数据的数组

        DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);
        try (MulticastSocket udpSocket = new MulticastSocket()) {

            InetAddress address = InetAddress.getByName(udpIP);//服务器地址
            byte []bData = data.getBytes();

            DatagramPacket packet = new DatagramPacket(bData,bData.length,address,DEFAULT_PORT);//创建UDP包

            udpSocket.send(packet);
            // The timeout is set after sending, and receive waits at most 500 ms; on timeout the
            // socket is closed as the try ends.
            udpSocket.setSoTimeout(500);

            udpSocket.receive(datagramPacket);

            String valueString = new String(datagramPacket.getData(), datagramPacket.getOffset(), datagramPacket.getLength());

            System.out.println("Brocast ,udpresult："+valueString);
            udpSocket.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	//当前IP与~net线与---->broadcast
	private String getUDPIP(Context conext) 
	{
		WifiManager my_wifiManager = (WifiManager) conext.getSystemService(Context.WIFI_SERVICE); 
		DhcpInfo my_dhcpInfo = my_wifiManager.getDhcpInfo();//通过dhcp获取IP和子网掩码
		int broadcast = (my_dhcpInfo.ipAddress & my_dhcpInfo.netmask) | ~my_dhcpInfo.netmask;  	
		return intToIp(broadcast);
	}
	
	private String intToIp(int ip)
	{
		// Reads the low byte first to match DhcpInfo's order; the shift binds before the AND, and
		// masking with 0xFF removes sign extension from >>.
		return (ip & 0xFF) + "." + (0xFF & ip >> 8) + "." + (0xFF & ip >> 16) + "." + (0xFF & ip >> 24);
	}
    

}
