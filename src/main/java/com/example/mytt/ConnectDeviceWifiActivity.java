/*
 * Screen for joining the device's own Wi-Fi access point, whose SSID contains DEVICE_WIFI_NAME. It
 * reads "ssid" and "pwd" from the launching intent and shows the current SSID. On each resume
 * after the first it checks the SSID: a match starts WaitConnectActivity with those extras and
 * finishes, and any other SSID shows a non-cancelable dialog that leads to system Wi-Fi settings.
 * A receiver registered in onCreate and unregistered in onDestroy finishes the screen on
 * UPDATE_DEVICE. It also brings the app back to front when the device access point is joined, and
 * when the network is lost it forwards willConfigDevice, if set, to WaitConnectActivity.
 */
package com.example.mytt;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.example.mytt.data.DeviceInfoCache;
import com.example.mytt.hlk_sw16_view.AreaAddWindowHint;
import com.example.mytt.hlk_sw16_view.LoadingDialog;
import com.hlk.gicisky.DIO16.R;

import java.util.List;

/**
 * 连接设备热点：
 *  广播监听
 */
public class ConnectDeviceWifiActivity extends BaseActivity{

	/**
	 * Filled from the "ssid" and "pwd" extras and passed on unchanged to WaitConnectActivity. They
	 * stay null if the extras are missing.
	 */
	private String strSSID = "";
	private String strPWD = "";
	// 当前wifi显示
	private TextView m_tvNowWifo;
	private boolean isActive;
	//连接设备提示对话框
	private AreaAddWindowHint connectWifiDialog;
	//增加一个加载对话框
	private LoadingDialog loading; 
	/**
	 * Stopped when the network is lost and in onDestroy, in both places only if it is non-null.
	 */
	private AKeyConfiguration08K aKey;
	// 发送广播次数
	private int sendRbCount = 0;
	/**
	 * When set, losing the network sends it to WaitConnectActivity as the "DEVICE" extra.
	 */
	private DeviceInfoCache willConfigDevice = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connectdevice_wifi);

		// 获取前面传入的wifi信息
		strSSID = getIntent().getStringExtra("ssid");
		strPWD =getIntent().getStringExtra("pwd");
		// Cannot be cancelled by the user and is dismissed in the receiver when the network is
		// lost.
		loading = new LoadingDialog(this, R.style.LoadingDialogStyle);
		loading.setCancelable(false);

		initUI();
		//绑定 网络变化 广播监听
		IntentFilter myIntentFilter = new IntentFilter();
		// 添加需要广播监听的类型
		myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		myIntentFilter.addAction(BaseVolume.UPDATE_DEVICE);
		// The matching unregisterReceiver is in onDestroy. Removing either call breaks the
		// pairing.
		registerReceiver(myNetReceiver, myIntentFilter);
	}

	// 初始化UI
	@SuppressLint("LongLogTag")
	private void initUI() {

		// 当前wifi
		m_tvNowWifo = findViewById(R.id.tvNowWifi);

		findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
			//返回按钮
			@Override
			public void onClick(View v) {
				// 结束本界面
				finish();
			}
		});

		// The listener is left empty, so tapping the title does nothing.
		findViewById(R.id.tvTitleName).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// 点击配置键可以跳转WIFI设置界面
		findViewById(R.id.tvConfig).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				// NEW_TASK opens the system Wi-Fi settings screen as its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		//这里需要获取当前的wifi
		WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		Log.d("wifiInfo",wifiInfo.toString());
		// The SSID may come back wrapped in double quotes, so they are stripped before display and
		// matching. For example, "\"HI-LINK_01\"" becomes HI-LINK_01.
		String connect = wifiInfo.getSSID();
		int ver = getAndroidSDKVersion();//获取版本号(内部识别号)
		if(ver > 13){
			connect=connect.replaceAll("\"","");
		}
		Log.e("ConnectDeviceWifiActivity", "网络监测，当前网络为wifi，ssid="+connect);
		m_tvNowWifo.setText(""+(mContext.getString(R.string.dangqian_wifi))+connect);
	}

	/**
	 * The first onResume directly follows onCreate, which already showed the SSID, so the check is
	 * skipped. Later resumes, such as returning from Wi-Fi settings, run checkWifiName.
	 */
	private boolean isFirstShow = true;
	@Override
	@SuppressLint("LongLogTag") 
	public void onResume() {
		super.onResume();
		if(isFirstShow){
			Log.e("ConnectDeviceWifiActivity", "第一次显示，则不需要管!!!!");
			isFirstShow = false;
		}else{
			Log.e("ConnectDeviceWifiActivity", "程序从后台唤醒,需要判断当前的wifi名称!!!!");
			checkWifiName();	
		}
		if (!isActive) {
			isActive = true;
		}
	}

	/**
	 * 判断连接是否为设备热点
	 */
	@SuppressLint("LongLogTag") 
	private void checkWifiName() {
		WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		Log.d("wifiInfo",wifiInfo.toString());
		String connect = wifiInfo.getSSID();
		int ver = getAndroidSDKVersion();//获取版本号(内部识别号)
		if(ver > 13){
			connect=connect.replaceAll("\"","");
		}
		Log.e("ConnectDeviceWifiActivity", "网络监测，当前网络为wifi，ssid="+connect);
		m_tvNowWifo.setText(""+(mContext.getString(R.string.dangqian_wifi))+connect);
		// Any SSID that contains "HI-LINK", for example "HI-LINK_5A2B", counts as the device
		// access point.
		if (connect.indexOf(BaseVolume.DEVICE_WIFI_NAME) >= 0  ) {
			Intent waitIntent = new Intent(ConnectDeviceWifiActivity.this, WaitConnectActivity.class);
			waitIntent.putExtra("ssid", strSSID);
			waitIntent.putExtra("pwd", strPWD);
			startActivity(waitIntent);
			this.finish();
		} else {

			// The dialog is built once and reused. The isShowing test keeps repeated resumes from
			// showing it again while it is already open.
			if (connectWifiDialog == null) {
				connectWifiDialog = new AreaAddWindowHint(ConnectDeviceWifiActivity.this, R.style.dialog_style
						,mContext.getResources().getString(R.string.xi_tong)
						, new AreaAddWindowHint.PeriodListener() {
							@Override
							public void refreshListener(String wifiName) {
								// 跳转到设置
								Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						}
						,mContext.getString(R.string.lianjie_tishi)
						,false);
				connectWifiDialog.setCancelable(false);
			}
			if(!connectWifiDialog.isShowing()){
				connectWifiDialog.show();
			}
		}
	}

	/**
	 * 接收网络变化广播
	 */
	private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
		@SuppressLint("LongLogTag") 
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// This is not an else-if, so the CONNECTIVITY_ACTION test below still runs, but it
			// cannot match this action.
			if (action.equals(BaseVolume.UPDATE_DEVICE)) {
				ConnectDeviceWifiActivity.this.finish();
			}
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 获取手机的连接服务管理器，这里是连接管理器类
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				// Only Wi-Fi leads to action. Ethernet and mobile networks are only logged.
				if (netInfo != null && netInfo.isAvailable()) {
					// 获取当前正在连接的网络
					if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
						WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
						String connect = wifiInfo.getSSID();
						int ver = getAndroidSDKVersion();
						if(ver > 13){
							connect=connect.replaceAll("\"","");
						}
						// When the phone joins the device access point while another screen is in
						// front, such as Wi-Fi settings, recovery brings this app's task back to
						// the front.
						if (connect.indexOf(BaseVolume.DEVICE_WIFI_NAME) >= 0  ) {
							//如果是我们设置的WiFi设备，则回到我们设置界面
							recovery(ConnectDeviceWifiActivity.this);
						}
					} else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
						Log.e("网络监测", "当前网络2G");
					} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						//移动网络
						Log.e("网络监测", "当前网络3G");
					}
				} else {
					// Reached when there is no active network or it is unavailable. Nothing
					// happens unless willConfigDevice is set.
					if(willConfigDevice != null){
						if(aKey != null){
							aKey.stopSend();
						}
						loading.dismiss();
						//当前无网络显示，则取消刷新
						// 全都配置完毕，则提示成功，返回切换界面
						Intent waitIntent = new Intent(ConnectDeviceWifiActivity.this,WaitConnectActivity.class);
						//开始登录网络
						waitIntent.putExtra("DEVICE", willConfigDevice);
						startActivity(waitIntent);
						// Clearing it stops a later connectivity broadcast from starting
						// WaitConnectActivity a second time before finish takes effect.
						willConfigDevice = null;
						finish();
					}
				}
			}
		}
	};

	private void recovery(Context context) {   
		ActivityManager activityManager = null;// ActivityManager
		activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);   
		// Looks at up to 20 running tasks. Each one whose top activity is in this package is moved
		// to the front and its top activity is started again, with REORDER_TO_FRONT so an existing
		// instance is brought forward. If the class is not found, the stack trace is printed and
		// the intent is still started without a component.
		List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(20);   
		for (int i = 0; i < taskList.size(); i++) {   
			if (context.getPackageName().equals(taskList.get(i).topActivity   
					.getPackageName())) {   
				///重新启动程序  
				activityManager.moveTaskToFront(taskList.get(i).id,   
						ActivityManager.MOVE_TASK_WITH_HOME);   
				String className = taskList.get(i).topActivity.getClassName();   
				Intent intent = new Intent();   
				intent.setAction(Intent.ACTION_MAIN);    
				intent.addCategory(Intent.CATEGORY_LAUNCHER);    
				try {   
					intent.setComponent(new ComponentName(context, Class.forName(className)));   
				} catch (ClassNotFoundException e) {   
					e.printStackTrace();   
				}   
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK   
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED   
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);   
				context.startActivity(intent);   
			}   
		}   
	}   
	private int getAndroidSDKVersion() {
		int version = 0;
		try {
			// Parses the legacy string field Build.VERSION.SDK. If parsing fails the result is 0,
			// so callers skip stripping quotes from the SSID.
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		return version;
	}

	//app关闭时调用
	@Override
	protected void onDestroy() {                               
		super.onDestroy();
		if(aKey != null ){
			// Stops any ongoing sending before unregistering the receiver that registerReceiver
			// added in onCreate.
			aKey.stopSend();
		}
		unregisterReceiver(myNetReceiver);
	}
}
