/*
 * Shows the saved devices in a list and keeps each entry's connection state in step with
 * broadcasts and with callbacks from GlinkAgent. It also lets the user add, rename, switch the
 * channel count of, or delete a device. When INIT_SERVER_RESULT arrives, getUserID logs in or
 * registers a per-phone account, and a successful login starts the TCP connection. The
 * SOCKET_ON_CONNECTED or SOCKET_ON_COLSED broadcast that follows makes initData reload the list
 * from DeviceInfoDao and connect every device. New devices come from a timed LAN search, a scanned
 * QR code, a typed MAC or an UPDATE_DEVICE broadcast, and all handlers share deviceList and push
 * each change to the adapter through updateList.
 */
package com.example.mytt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baozi.Zxing.camera.CaptureActivity;
import com.example.mytt.adapter.DeviceAdapter;
import com.example.mytt.dao.ChannelNumInfoDao;
import com.example.mytt.dao.DeviceInfoDao;
import com.example.mytt.data.ChannelNumInfo;
import com.example.mytt.data.DeviceInfoCache;
import com.example.mytt.hlk_sw16_view.AddMenuWindowDialog;
import com.example.mytt.interFace.GDevice;
import com.example.mytt.interFace.GetBindDeviceListListener;
import com.example.mytt.interFace.LoginListener;
import com.example.mytt.interFace.MessageEntity;
import com.example.mytt.interFace.QueryDeviceStateListener;
import com.example.mytt.interFace.RegisterListener;
import com.example.mytt.interFace.SubDeviceListener;
import com.example.mytt.interFace.UnBindDeviceListener;
import com.example.mytt.service.GlinkAgent;
import com.example.mytt.udpTest.SocketThreadManager;
import com.example.mytt.view.AreaAddWindow;
import com.example.mytt.view.ExitAlertDialog;
import com.example.mytt.hlk_sw16_view.LoadingDialog;
import com.example.smartlink_android.helper.FindDeviceInfohlk2;
import com.hlk.gicisky.DIO16.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DeviceListActivity extends BaseActivity {
	/**
	 * Codes for mHandler. The receiver turns the broadcasts of the same names into these codes,
	 * and the login failure path also sends SOCKET_ON_COLSED, so the saved list still loads when
	 * login fails.
	 */
	protected static final int SOCKET_ON_CONNECTED = 0;
	protected static final int SOCKET_ON_COLSED = 1;
	protected static final int UPDATEUI = 98;
	/**
	 * The adapter's backing list, shared by every handler. initData and the bind-list callback
	 * replace it with a new list, so code must read the field each time rather than keep a
	 * reference. Each entry's onLine value steers onItemClick: 1 opens a control screen, 2 or 3
	 * reconnects, 0 or 4 retries gotoSubDevice, and -1 is set just before a connect or query
	 * request.
	 */
	private List<DeviceInfoCache> deviceList = new ArrayList<DeviceInfoCache>();
	private LinearLayout m_llParent;
	private TextView m_tvMenu;
	private ListView m_lvDevice;
	private TelephonyManager tm;

	private DeviceAdapter deviceAdapter;
	/**
	 * Public and static, and set on each tap of an online device just before its control screen
	 * starts. It holds the channel count parsed from ChannelNumInfo, which is 6 or 16 in the
	 * branches below.
	 */
	public static int iSelectChannelNum = 6;
	/**
	 * Sends the LAN search commands. It is given handler, which processes
	 * FindDeviceInfohlk2.FIND_DEVICE messages carrying a Bundle with the found MAC.
	 */
	private FindDeviceInfohlk2 findDevice = new FindDeviceInfohlk2();

	private LoadingDialog loading = null;
	private boolean isShowAddDeviceDialog = false;

	/***
	 * 当前选中设备
	 */
	private DeviceInfoCache selectDevice = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);
		// One loading dialog is shared by LAN search, login and connection. FIND_STOP,
		// SOCKET_ON_CONNECTED and the login or register failure branches dismiss it.
		loading = new LoadingDialog(this,R.style.LoadingDialogStyle);
		m_tvMenu = findViewById(R.id.img_top_right_Add);
		m_lvDevice = findViewById(R.id.lvDevice);
		m_llParent = findViewById(R.id.llParent);
		// The first adapter wraps the still empty list. initData and the bind-list callback later
		// build new adapters around the list they load.
		deviceAdapter = new DeviceAdapter(deviceList, this);
		m_lvDevice.setAdapter(deviceAdapter);
		m_tvMenu.setOnClickListener(AddListener);
		m_lvDevice.setOnItemClickListener(deviceListener);
		// Registered here and unregistered in onDestroy, so each activity instance holds exactly
		// one registration.
		reciverBand();
		m_lvDevice.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The long press records selectDevice. The rename, channel-switch and delete
				// handlers read it after the popup has closed, so it must be set before
				// showEditDevice runs.
				selectDevice = deviceList.get(position);
				showEditDevice();
				return true;
			}
		});
		// The agent is initialised with this context before its instance gets the application
		// object as a listener.
		GlinkAgent.init(this);
		GlinkAgent.getInstance().addXlinkListener(BaseApplication.getInstance());
	}

	private PopupWindow m_popupWindowLong;
	private View popupWindowViewLong;

	/**
	 * Opens the long-press menu for selectDevice, labelling the channel entry with the count it
	 * would switch to.
	 */
	private void showEditDevice() {
		// The view is inflated once and then reused, so its click listeners are attached only on
		// the first call.
		if (popupWindowViewLong == null) {
			popupWindowViewLong = LayoutInflater.from(DeviceListActivity.this).inflate(R.layout.popupwindo_device_long, null);
			popupWindowViewLong.findViewById(R.id.vLeft).setOnClickListener(hidePop);
			popupWindowViewLong.findViewById(R.id.vRight).setOnClickListener(hidePop);
			popupWindowViewLong.findViewById(R.id.vTop).setOnClickListener(hidePop);
			popupWindowViewLong.findViewById(R.id.vBottom).setOnClickListener(hidePop);
			popupWindowViewLong.findViewById(R.id.tvReName).setOnClickListener(reName);
			popupWindowViewLong.findViewById(R.id.tvChangeChannel).setOnClickListener(changeChannelNum);
			popupWindowViewLong.findViewById(R.id.tvDelete).setOnClickListener(deleteDevice);
		}
		// The popup fills the screen, so the four margin views around the menu catch taps outside
		// it and close it through hidePop.
		if (m_popupWindowLong == null)
			m_popupWindowLong = new PopupWindow(popupWindowViewLong, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		TextView tvChangeChannel = popupWindowViewLong.findViewById(R.id.tvChangeChannel);
		ChannelNumInfoDao mChannelNumInfoDao = new ChannelNumInfoDao(mContext);
		// A device with no channel record gets one with "16", which is stored at once so later
		// lookups and the switch handler find a row.
		ChannelNumInfo numInfo = mChannelNumInfoDao.featchDeviceByID(selectDevice.getMac());
		if (numInfo == null) {
			numInfo = new ChannelNumInfo(selectDevice.getMac(), "16");
			mChannelNumInfoDao.insertSingleData(numInfo);
		}
		mChannelNumInfoDao.closeDb();
		// The label offers the other count. A stored "06" parses to 6 and shows the switch-to-16
		// text, while "16" shows the switch-to-6 text. Any other value leaves the label as it was
		// last set.
		int iChannelNum = Integer.parseInt(numInfo.getStrChannelNum());
		if (iChannelNum == 6) {
			tvChangeChannel.setText(R.string.qiehuan_16);
		} else if (iChannelNum == 16) {
			tvChangeChannel.setText(R.string.qiehuan_6);
		}
		// Focusable so the popup receives touches and key events while it is shown.
		m_popupWindowLong.setFocusable(true);
		m_popupWindowLong.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
	}

	/**
	 * 注册广播接收
	 */
	private void reciverBand() {
		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("SOCKET_ON_CONNECTED");
		filter.addAction("SOCKET_ON_COLSED");
		filter.addAction("BROADCAST_RECVPIPE_STRING_WAN");
		filter.addAction("BROADCAST_RECVPIPE_STRING_LAN");
		filter.addAction("BROADCAST_RECVPIPE_BYTE_WAN");
		filter.addAction("BROADCAST_RECVPIPE_BYTE_LAN");
		filter.addAction("UPDATE_PWD");
		filter.addAction("DEVICE_STATUS");
		filter.addAction("INIT_SERVER_RESULT");
		filter.addAction("UPDATE_DEVICE");
		filter.addAction("DEVICE_STATUS_WAN");
		filter.addAction("BUNDLE_KEY_ONCLOSED_DATA");
		filter.addAction("BROADCAST_RECVPIPE_PEIZHI_SUCCESS");
		filter.addAction("DEVICE_STATUS_LAN");
		// From Android 13 the registration passes an export flag. NOT_EXPORTED limits delivery to
		// broadcasts from this app, which is where these custom action strings come from.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, filter);
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// UPDATE_DEVICE and the configuration-success action are tested as separate ifs. The
			// remaining actions form one else-if chain, so one intent can match a block of each
			// kind.
			String action = intent.getAction();
			// The device arrives as a Serializable "device" extra. MACs are compared ignoring
			// case, so "aabb..." and "AABB..." count as one device and no duplicate row is added.
			if (action.equals("UPDATE_DEVICE")) {
				DeviceInfoCache deviceData = (DeviceInfoCache) intent.getSerializableExtra("device");
				boolean isExist = false;
				for (DeviceInfoCache device : deviceList) {
					if (device.getMac().equalsIgnoreCase(deviceData.getMac())) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					Log.e("DeviceListActivity", "onReceive:添加新设备：" + deviceData.getMac());
					deviceList.add(deviceData);
				}
				// The second loop finds the entry, whether it is new or already present. It marks
				// the entry -1 with connection flags 0 and connects only that one device with its
				// password.
				for (DeviceInfoCache device : deviceList) {
					if (device.getMac().equalsIgnoreCase(deviceData.getMac())) {
						device.setOnLine(-1);
						device.setLIANJIEFANGSHI(0);
						List<GDevice> gDeviceList = new ArrayList<>();
						GDevice gd = new GDevice();
						gd.setMacAdress(deviceData.getMac());
						gd.setDevicePswd(deviceData.getPwd());
						gDeviceList.add(gd);
						Log.e("DeviceListActivity", "onReceive:开始连接：" + deviceData.getMac());
						GlinkAgent.getInstance().connectDevice(gDeviceList, onQueryDeviceStateListener);
						break;
					}
				}
				deviceAdapter.updateList(deviceList);
			}
			// Starts the same LAN search as menu item 0. The search runs findRunnable now and
			// sends FIND_STOP after 3 seconds to end it.
			if (action.equals("BROADCAST_RECVPIPE_PEIZHI_SUCCESS")) {
				loading.show();
				DeviceListActivity.this.handler.post(findRunnable);
				DeviceListActivity.this.handler.sendEmptyMessageDelayed(FIND_STOP, 3 * 1000);
			}
			if (action.equals("SOCKET_ON_CONNECTED")) {
				mHandler.sendEmptyMessage(SOCKET_ON_CONNECTED);
			} else if (action.equals("SOCKET_ON_COLSED")) {
				Message msg = new Message();
				msg.what = SOCKET_ON_COLSED;
				msg.obj = intent.getStringExtra("msgStr");
				mHandler.sendMessage(msg);
			} else if (action.equals("BROADCAST_RECVPIPE_STRING_WAN") || action.equals("BROADCAST_RECVPIPE_STRING_LAN")
					|| action.equals("BROADCAST_RECVPIPE_BYTE_WAN") || action.equals("BROADCAST_RECVPIPE_BYTE_LAN")) {
			} else if (action.equals("DEVICE_STATUS_LAN")) {
				// LAN status is applied only to entries at -1, meaning entries waiting on a
				// request. A LAN status for an entry in any other state is ignored.
				String mac_device = intent.getStringExtra("DEVICE_MAC");
				int state = intent.getIntExtra("DEVICE_STATUS_LAN", -1);
				for (DeviceInfoCache device : deviceList) {
					if (device.getOnLine() == -1) {
						if (device.getMac().equalsIgnoreCase(mac_device)) {
							// State 1 sets bit 0x01 of the connection flags, so for example 0x10 |
							// 0x01 gives 0x11, and the entry becomes online.
							if (state == 1) {// 局域网在线
								Toast.makeText(DeviceListActivity.this, mContext.getString(R.string.juyuwang_zaixian), Toast.LENGTH_SHORT).show();
								device.setOnLine(1);
								int ch = device.getLIANJIEFANGSHI();
								ch |= 0x01;
								device.setLIANJIEFANGSHI(ch);
								// The stored GDevice is a fresh one from createNewGDevice with
								// status 2, built from the entry's own MAC and password.
								device.setGDevice(createNewGDevice(device.getMac(), device.getPwd()));
							} else {// 局域网离线
								Toast.makeText(DeviceListActivity.this, mContext.getString(R.string.juyuwang_lixian), Toast.LENGTH_SHORT).show();
								device.setOnLine(2);
								int ch = device.getLIANJIEFANGSHI();
								// Masking with 0x10 keeps only that bit, so 0x11 becomes 0x10 and
								// 0x01 becomes 0x00.
								ch &= 0x10;
								device.setLIANJIEFANGSHI(ch);
								device.setGDevice(createNewGDevice(device.getMac(), device.getPwd()));
							}
							break;
						}
					}
				}
				deviceAdapter.updateList(deviceList);
			} else if (action.equals("UPDATE_PWD")) {
				// Updates the password of every matching entry in memory only. Nothing is written
				// to DeviceInfoDao here.
				String mac_device = intent.getStringExtra("DEVICE_MAC");
				String pwd_device = intent.getStringExtra("DEVICE_PWD");
				for (DeviceInfoCache device : deviceList) {
					if (device.getMac().equalsIgnoreCase(mac_device))
						device.setPwd(pwd_device);
				}
				deviceAdapter.updateList(deviceList);
			} else if (action.equals("DEVICE_STATUS")) {
				String mac_device = intent.getStringExtra("DEVICE_MAC");
				// DEVICE_STATUS and DEVICE_STATUS_WAN copy the broadcast value straight into
				// onLine for every matching entry. A missing extra yields -1, the same value used
				// while a request is pending.
				int state = intent.getIntExtra("DEVICE_STATUS", -1);
				for (DeviceInfoCache device : deviceList)
					if (device.getMac().equalsIgnoreCase(mac_device)) {
						device.setOnLine(state);
					}
				deviceAdapter.updateList(deviceList);
			} else if (action.equals("DEVICE_STATUS_WAN")) {
				String mac_device = intent.getStringExtra("DEVICE_MAC");
				int state = intent.getIntExtra("DEVICE_STATUS_WAN", -1);
				for (DeviceInfoCache device : deviceList)
					if (device.getMac().equalsIgnoreCase(mac_device)) {
						device.setOnLine(state);
					}
				deviceAdapter.updateList(deviceList);
			} else if (action.equals("INIT_SERVER_RESULT")) {
				// This broadcast starts the account flow, which ends in a TCP connect or, on
				// failure, a SOCKET_ON_COLSED reload.
				getUserID();
			}
		}
	};

	/**
	 * Reloads the list from the database, resets every entry and asks the agent to connect all of
	 * them in one call.
	 */
	private void initData() {
		DeviceInfoDao deviceInfoDao = new DeviceInfoDao(DeviceListActivity.this);
		deviceList = deviceInfoDao.queryAllDevice();
		deviceInfoDao.closeDb();
		// Every entry is first set to 2 and its flags are cleared (x & 0 is always 0), so no state
		// from an earlier session is shown.
		for (int i = 0; i < deviceList.size(); i++) {
			deviceList.get(i).setOnLine(2);
			deviceList.get(i).setLIANJIEFANGSHI(deviceList.get(i).getLIANJIEFANGSHI() & 0);
		}
		deviceAdapter = new DeviceAdapter(deviceList, this);
		m_lvDevice.setAdapter(deviceAdapter);
		List<GDevice> gDeviceList = new ArrayList<GDevice>();
		// Since every entry was just set to 2, each saved device is marked -1 and added to the
		// request. With an empty database no request is sent and the adapter shows an empty list.
		for (DeviceInfoCache device : deviceList)
			if (device.getOnLine() == 2) {
				device.setOnLine(-1);
				GDevice gd = new GDevice();
				gd.setMacAdress(device.getMac());
				gd.setDevicePswd(device.getPwd());
				gDeviceList.add(gd);
			}
		if (gDeviceList.size() > 0) {
			GlinkAgent.getInstance().connectDevice(gDeviceList, onQueryDeviceStateListener);
			deviceAdapter.updateList(deviceList);
		}
	}

	private View.OnClickListener hidePop = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks for both a popup and its being shown, so a tap when nothing is open does
			// nothing.
			if (m_popupWindowLong != null && m_popupWindowLong.isShowing()) {
				m_popupWindowLong.dismiss();
			}
		}
	};

	private View.OnClickListener reName = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is closed before the rename dialog opens, and the dialog starts with the
			// current name.
			m_popupWindowLong.dismiss();
			new AreaAddWindow(DeviceListActivity.this, R.style.Dialogstyle, getResources().getString(R.string.rename),
					new AreaAddWindow.PeriodListener() {
						public void refreshListener(String deviceName) {
							// An empty name is rejected with a toast. Otherwise the database row
							// is updated through selectDevice, then every in-memory entry with the
							// same MAC (compared case-sensitively) is renamed.
							if (deviceName.equals("")) {
								Toast.makeText(DeviceListActivity.this, getResources().getString(R.string.name_not_null), Toast.LENGTH_SHORT).show();
							} else {
								selectDevice.setName(deviceName);
								DeviceInfoDao deviceInfoDao = new DeviceInfoDao(DeviceListActivity.this);
								deviceInfoDao.updateData(selectDevice);
								deviceInfoDao.closeDb();
								for (DeviceInfoCache device : deviceList) {
									if (device.getMac().equals(selectDevice.getMac())) {
										device.setName(deviceName);
									}
								}
								deviceAdapter.updateList(deviceList);
							}
						}
					}, selectDevice.getName(), false)
					.show();
		}
	};

	private View.OnClickListener changeChannelNum = new View.OnClickListener() {
		public void onClick(View v) {
			m_popupWindowLong.dismiss();
			// Toggles the stored count: "16" becomes "06" and "06" becomes "16", since
			// parseInt("06") is 6. Any other value is written back unchanged.
			ChannelNumInfoDao mChannelNumInfoDao = new ChannelNumInfoDao(mContext);
			ChannelNumInfo numInfo = mChannelNumInfoDao.featchDeviceByID(selectDevice.getMac());
			if (numInfo == null) {
				numInfo = new ChannelNumInfo(selectDevice.getMac(), "16");
				mChannelNumInfoDao.insertSingleData(numInfo);
			}
			int iChannelNum = Integer.parseInt(numInfo.getStrChannelNum());
			if (iChannelNum == 6) {
				numInfo.setStrChannelNum("16");
			} else if (iChannelNum == 16) {
				numInfo.setStrChannelNum("06");
			}
			mChannelNumInfoDao.updateData(numInfo);
			mChannelNumInfoDao.closeDb();
			// Refreshes the list after the stored count has changed.
			deviceAdapter.updateList(deviceList);
		}
	};

	private View.OnClickListener deleteDevice = new View.OnClickListener() {
		public void onClick(View v) {
			m_popupWindowLong.dismiss();
			// Asks for confirmation first. OK removes the device from the database, from
			// deviceList and from SocketThreadManager's TCP clients, while Cancel does nothing.
			AlertDialog.Builder builder = new AlertDialog.Builder(DeviceListActivity.this);
			builder.setMessage(getResources().getString(R.string.delete_device));
			builder.setTitle(getResources().getString(R.string.xitong));
			builder.setPositiveButton(getResources().getString(R.string.queding), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DeviceInfoDao deviceInfoDao = new DeviceInfoDao(DeviceListActivity.this);
					deviceInfoDao.deleteData(selectDevice);
					deviceInfoDao.closeDb();
					for (int i = 0; i < deviceList.size(); i++)
						if (deviceList.get(i).getMac().equals(selectDevice.getMac())) {
							deviceList.remove(i);
						}
					deviceAdapter.updateList(deviceList);
					// 断开长连接
					SocketThreadManager.sharedInstance(mContext).deleteTCPClient(
							selectDevice.getMac());
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.quxiao), null);
			builder.show();
		}
	};

	/**
	 * FIND_STOP ends a LAN search, and message 666 retries the bind-list fetch. iCountFind counts
	 * those retries, starting from -1.
	 */
	private final int FIND_STOP = 0x6f;
	private int iCountFind = -1;
	/**
	 * Created as a field of the activity, so it handles messages on the main thread and may touch
	 * views and the adapter.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FindDeviceInfohlk2.FIND_DEVICE:
				Bundle dataFind = (Bundle) msg.obj;
				// The found MAC is uppercased and checked against the list ignoring case. A new
				// one is stored with the default name, the fixed default password literal and
				// TYPE_DEFAULT, shown at -1, and connected.
				String strMac = dataFind.getString("DEVIEC_MAC").toUpperCase();
				boolean bIsExist = false;
				for (DeviceInfoCache device : deviceList) {
					if (device.getMac().equalsIgnoreCase(strMac)) {
						bIsExist = true;
					}
				}
				if (!bIsExist) {
					Toast.makeText(DeviceListActivity.this,
							getString(R.string.device_new) + strMac.toUpperCase(), Toast.LENGTH_SHORT).show();
					DeviceInfoDao deviceInfoDao = new DeviceInfoDao(DeviceListActivity.this);
					DeviceInfoCache deviceInfo = new DeviceInfoCache("",
							getResources().getString(R.string.device), "888888", strMac.toUpperCase(), "TYPE_DEFAULT");
					deviceInfoDao.insertSingleData(deviceInfo);
					deviceInfoDao.closeDb();
					deviceInfo.setOnLine(-1);
					deviceList.add(deviceInfo);
					deviceAdapter.updateList(deviceList);
					List<GDevice> gDeviceList = new ArrayList<GDevice>();
					GDevice gd = new GDevice();
					gd.setMacAdress(deviceInfo.getMac());
					gd.setDevicePswd(deviceInfo.getPwd());
					gDeviceList.add(gd);
					GlinkAgent.getInstance().connectDevice(gDeviceList, onQueryDeviceStateListener);
				}
				break;
			case FIND_STOP:
				// Removing the pending findRunnable post ends the 500 ms loop. The loading dialog
				// closes at the same time.
				loading.dismiss();
				handler.removeCallbacks(findRunnable);
				break;
			case 666:
				// The first 666 raises the count to 0 and fetches. Counts 0 to 3 fetch, so up to
				// four fetches run, and the fifth message, at count 4, only shows the failure
				// toast.
				iCountFind++;
				if(iCountFind > 3){
					Toast.makeText(DeviceListActivity.this, "设备列表获取失败，请重新打开APP！", Toast.LENGTH_SHORT).show();
				}else{
					GlinkAgent.getInstance().getBindDeviceList(getBindDeviceListener);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 获取绑定设备列表
	 */
	GetBindDeviceListListener getBindDeviceListener = new GetBindDeviceListListener() {
		@Override
		public void onGetBindDeviceList(List<GDevice> deviceListhttp, int iState) throws RemoteException {
			// State 2 schedules message 666 for one second later, so the retry goes through
			// handler and is counted by iCountFind.
			if (iState == 2) {
				// 1秒后重新获取
				handler.sendEmptyMessageDelayed(666, 1000);
				return;
			} else {
				// Removes local entries that the server list lacks. The j-- makes the element that
				// shifted into index j get checked too: with A, B, C and only C on the server, A
				// goes at 0, then B, now at 0, goes, and C stays.
				for (int j = 0; j < deviceList.size(); j++) {
					boolean bIsExist = false;
					for (GDevice sn : deviceListhttp) {
						if (deviceList.get(j).getMac().equalsIgnoreCase(sn.getMacAdress())) {
							bIsExist = true;
						}
					}
					if (!bIsExist) {
						deviceList.remove(j);
						j--;
					}
				}
				DeviceInfoDao deviceInfoDao = new DeviceInfoDao(DeviceListActivity.this);

				// Adds each server device missing locally with default values, stores it in the
				// database and marks it 2, so the loop below picks it up.
				for (GDevice sn : deviceListhttp) {
					boolean bIsExist = false;
					for (DeviceInfoCache device : deviceList) {
						if (device.getMac().equalsIgnoreCase(sn.getMacAdress())) {
							bIsExist = true;
						}
					}
					if (!bIsExist) {
						DeviceInfoCache deviceInfo = new DeviceInfoCache("",
								getResources().getString(R.string.device), "888888", sn.getMacAdress(), "TYPE_DEFAULT");
						deviceInfoDao.insertSingleData(deviceInfo);
						deviceInfo.setOnLine(2);
						deviceList.add(deviceInfo);
					}
				}
				deviceInfoDao.closeDb();
				// A new adapter is set because the list contents may have changed in both
				// directions.
				deviceAdapter = new DeviceAdapter(deviceList, DeviceListActivity.this);
				m_lvDevice.setAdapter(deviceAdapter);
				List<GDevice> gDeviceList = new ArrayList<GDevice>();
				// Any entry at 2, including the ones just added, is marked -1 and queried with
				// queryDeviceState rather than connectDevice.
				for (DeviceInfoCache device : deviceList)
					if (device.getOnLine() == 2) {
						device.setOnLine(-1);
						GDevice gd = new GDevice();
						gd.setMacAdress(device.getMac());
						gd.setDevicePswd(device.getPwd());
						gDeviceList.add(gd);
					}
				if (gDeviceList.size() > 0) {
					GlinkAgent.getInstance().queryDeviceState(gDeviceList, onQueryDeviceStateListener);
					deviceAdapter.updateList(deviceList);
				}
			}
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	};

	/***
	 * 局域网查找设备，每隔500ms发送一次查找命令
	 */
	Runnable findRunnable = new Runnable() {
		@Override
		public void run() {
			// Each run sends one search command and posts itself again after 500 ms. Only the
			// removeCallbacks call in FIND_STOP stops the loop.
			findDevice.startFindCommand(DeviceListActivity.this, handler);
			handler.postDelayed(this, 500);// 每隔500ms执行
		}
	};

	View.OnClickListener AddListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AddMenuSelect();
		}
	};

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject obj = null;
			switch (msg.what) {
			// Code -1 shows a network error toast. Code 2 expects msg.obj to be a JSONObject and
			// shows its text.
			case -1:
				Toast.makeText(DeviceListActivity.this, getResources().getString(R.string.intent_error), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				obj = (JSONObject) msg.obj;
				Toast.makeText(DeviceListActivity.this, obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case SOCKET_ON_CONNECTED:
				loading.dismiss();
				Toast.makeText(DeviceListActivity.this, getResources().getString(R.string.lianjie_ok), Toast.LENGTH_SHORT).show();
				// Both the connected and closed cases dismiss nothing else and reload the saved
				// devices with initData, so the list appears even when the socket fails.
				initData();
				break;
			case SOCKET_ON_COLSED:
				Toast.makeText(DeviceListActivity.this, getString(R.string.lianjie_fail), Toast.LENGTH_SHORT).show();
				initData();
				break;
			case UPDATEUI:
				break;
			default:
				break;
			}
		}
	};

	AdapterView.OnItemClickListener deviceListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tap acts on the entry's onLine value. Entries at -1, or at any value not handled
			// here, ignore the tap.
			DeviceInfoCache deviceInfoCache = deviceList.get(position);
			if (deviceInfoCache.getOnLine() == 1) {
				ChannelNumInfoDao mChannelNumInfoDao = new ChannelNumInfoDao(mContext);
				ChannelNumInfo mChannelNumInfo = mChannelNumInfoDao.featchDeviceByID(deviceInfoCache.getMac());
				if (mChannelNumInfo == null) {
					mChannelNumInfo = new ChannelNumInfo(deviceInfoCache.getMac(), "16");
					mChannelNumInfoDao.insertSingleData(mChannelNumInfo);
				}
				mChannelNumInfoDao.closeDb();
				// A stored "06" parses to 6 and opens ControlDevice06Activity, while "16" opens
				// ControlDeviceActivity. Any other value opens nothing but still sets
				// iSelectChannelNum.
				iSelectChannelNum = Integer.parseInt(mChannelNumInfo.getStrChannelNum());
				if (iSelectChannelNum == 6) {
					startActivity(new Intent(DeviceListActivity.this, ControlDevice06Activity.class).putExtra("device",
							deviceInfoCache));
				} else if (iSelectChannelNum == 16) {
					startActivity(new Intent(DeviceListActivity.this, ControlDeviceActivity.class).putExtra("device",
							deviceInfoCache));
				}
			} else if (deviceInfoCache.getOnLine() == 2 || deviceInfoCache.getOnLine() == 3) {
				// The entry is marked -1 before connecting, so a later DEVICE_STATUS_LAN
				// broadcast, which only updates entries at -1, applies to it.
				deviceInfoCache.setOnLine(-1);
				deviceAdapter.updateList(deviceList);
				List<GDevice> gDeviceList = new ArrayList<GDevice>();
				GDevice gd = new GDevice();
				gd.setMacAdress(deviceInfoCache.getMac());
				gd.setDevicePswd(deviceInfoCache.getPwd());
				gDeviceList.add(gd);
				GlinkAgent.getInstance().connectDevice(gDeviceList, onQueryDeviceStateListener);
			} else if (deviceInfoCache.getOnLine() == 4 || deviceInfoCache.getOnLine() == 0) {
				// States 0 and 4 come from a failed sub-device add, so the tap retries
				// gotoSubDevice for that MAC.
				GlinkAgent.getInstance().gotoSubDevice(deviceInfoCache.getMac(), subDeviceListener);
				deviceAdapter.updateList(deviceList);
			}
		}
	};

	/***
	 * 连接设备回调
	 */
	QueryDeviceStateListener onQueryDeviceStateListener = new QueryDeviceStateListener() {
		@Override
		public void onQueryDeviceState(List<GDevice> gDeviceList, int error) throws RemoteException {
			// Error -2 means the whole request failed. Every device in the reply becomes 2 with
			// only bit 0x01 of its flags kept, and the method returns before the per-device switch
			// runs.
			if (error == -2) {
				Toast.makeText(DeviceListActivity.this, getResources().getString(R.string.qingqiu_error), Toast.LENGTH_SHORT).show();
				for (GDevice device : gDeviceList) {
					for (DeviceInfoCache deviceInfoCache : deviceList) {
						if (deviceInfoCache.getMac().equalsIgnoreCase(device.getMacAdress())) {
							deviceInfoCache.setOnLine(2);
							int ch = deviceInfoCache.getLIANJIEFANGSHI();
							// Masking with 0x01 clears the 0x10 bit that status 1 sets and keeps
							// the LAN bit, so 0x11 becomes 0x01.
							ch &= 0x01;
							deviceInfoCache.setLIANJIEFANGSHI(ch);
							deviceInfoCache.setGDevice(device);
						}
					}
				}
				deviceAdapter.updateList(deviceList);
				return;
			}
			for (GDevice device : gDeviceList) {
				Log.e("DeviceListActivity", "QueryDeviceStateListener：" + device.getMacAdress() + "，status：" + device.getDeviceStatus());
				// Each returned device updates the entries with its MAC according to its own
				// status.
				switch (device.getDeviceStatus()) {
				case -1:
					// Statuses -1 and 5 mark the entry offline, clear its password and write that
					// to the database, so later connects send an empty password.
					DeviceInfoDao deviceInfoDao = new DeviceInfoDao(DeviceListActivity.this);
					for (DeviceInfoCache deviceInfoCache : deviceList) {
						if (deviceInfoCache.getMac().equalsIgnoreCase(device.getMacAdress())) {
							deviceInfoCache.setOnLine(2);
							// 去掉连接标示
							int ch = deviceInfoCache.getLIANJIEFANGSHI();
							ch &= 0x01;
							deviceInfoCache.setLIANJIEFANGSHI(ch);
							deviceInfoCache.setGDevice(device);
							deviceInfoCache.setPwd("");
							deviceInfoDao.updateData(deviceInfoCache);
						}
					}
					deviceInfoDao.closeDb();
					break;
				// A per-device -2 shows a toast with the MAC and marks the entry offline without
				// touching the database.
				case -2:
					Toast.makeText(
							DeviceListActivity.this,
							device.getMacAdress() + getResources().getString(R.string.intent_error),
							Toast.LENGTH_SHORT).show();
					for (DeviceInfoCache deviceInfoCache : deviceList) {
						if (deviceInfoCache.getMac().equalsIgnoreCase(device.getMacAdress())) {
							deviceInfoCache.setOnLine(2);
							int ch = deviceInfoCache.getLIANJIEFANGSHI();
							ch &= 0x01;
							deviceInfoCache.setLIANJIEFANGSHI(ch);
							deviceInfoCache.setGDevice(device);
						}
					}
					break;
				// Status 1 marks the entry online, sets bit 0x10 and stores the password returned
				// by the agent in memory and in the database.
				case 1:
					for (DeviceInfoCache deviceInfoCache : deviceList) {
						if (deviceInfoCache.getMac().equalsIgnoreCase(device.getMacAdress())) {
							deviceInfoCache.setOnLine(1);
							int ch = deviceInfoCache.getLIANJIEFANGSHI();
							ch |= 0x10;
							deviceInfoCache.setLIANJIEFANGSHI(ch);
							deviceInfoCache.setGDevice(device);
							deviceInfoCache.setPwd(device.getDevicePswd());
							DeviceInfoDao deviceInfoDao2 = new DeviceInfoDao(DeviceListActivity.this);
							deviceInfoDao2.updateData(deviceInfoCache);
							deviceInfoDao2.closeDb();
						}
					}
					break;
				// Statuses 0 and 2 change only the in-memory entry.
				case 0:
					for (DeviceInfoCache deviceInfoCache : deviceList) {
						if (deviceInfoCache.getMac().equalsIgnoreCase(device.getMacAdress())) {
							deviceInfoCache.setOnLine(0);
							int ch = deviceInfoCache.getLIANJIEFANGSHI();
							ch &= 0x01;
							deviceInfoCache.setLIANJIEFANGSHI(ch);
							deviceInfoCache.setGDevice(device);
						}
					}
					break;
				case 2:
					for (DeviceInfoCache deviceInfoCache : deviceList) {
						if (deviceInfoCache.getMac().equalsIgnoreCase(device.getMacAdress())) {
							deviceInfoCache.setOnLine(2);
							int ch = deviceInfoCache.getLIANJIEFANGSHI();
							ch &= 0x01;
							deviceInfoCache.setLIANJIEFANGSHI(ch);
							deviceInfoCache.setGDevice(device);
						}
					}
					break;
				// Statuses 3 and 4 also save the returned password to the database. A later tap on
				// a 3 entry reconnects it, and one on a 4 entry retries the sub-device add.
				case 3:
					for (DeviceInfoCache deviceInfoCache : deviceList) {
						if (deviceInfoCache.getMac().equalsIgnoreCase(device.getMacAdress())) {
							deviceInfoCache.setOnLine(3);
							int ch = deviceInfoCache.getLIANJIEFANGSHI();
							ch &= 0x01;
							deviceInfoCache.setLIANJIEFANGSHI(ch);
							deviceInfoCache.setGDevice(device);
							deviceInfoCache.setPwd(device.getDevicePswd());
							DeviceInfoDao deviceInfoDao2 = new DeviceInfoDao(DeviceListActivity.this);
							deviceInfoDao2.updateData(deviceInfoCache);
							deviceInfoDao2.closeDb();
						}
					}
					break;
				case 4:
					for (DeviceInfoCache deviceInfoCache : deviceList) {
						if (deviceInfoCache.getMac().equalsIgnoreCase(device.getMacAdress())) {
							deviceInfoCache.setOnLine(4);
							int ch = deviceInfoCache.getLIANJIEFANGSHI();
							ch &= 0x01;
							deviceInfoCache.setLIANJIEFANGSHI(ch);
							deviceInfoCache.setGDevice(device);
							deviceInfoCache.setPwd(device.getDevicePswd());
							DeviceInfoDao deviceInfoDao2 = new DeviceInfoDao(DeviceListActivity.this);
							deviceInfoDao2.updateData(deviceInfoCache);
							deviceInfoDao2.closeDb();
						}
					}
					break;
				case 5:
					deviceInfoDao = new DeviceInfoDao(DeviceListActivity.this);
					for (DeviceInfoCache deviceInfoCache : deviceList) {
						if (deviceInfoCache.getMac().equalsIgnoreCase(device.getMacAdress())) {
							deviceInfoCache.setOnLine(2);
							// 去掉连接标示
							int ch = deviceInfoCache.getLIANJIEFANGSHI();
							ch &= 0x01;
							deviceInfoCache.setLIANJIEFANGSHI(ch);
							deviceInfoCache.setGDevice(device);
							deviceInfoCache.setPwd("");
							deviceInfoDao.updateData(deviceInfoCache);
						}
					}
					deviceInfoDao.closeDb();
					break;
				default:
					break;
				}
			}
			// The adapter is refreshed once after all devices in the reply are handled.
			deviceAdapter.updateList(deviceList);
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	};

	/***
	 * 添加子设备回调
	 */
	SubDeviceListener subDeviceListener = new SubDeviceListener() {
		@Override
		public void onSubDevice(String mac, int iType, int error) throws RemoteException {
			if (iType == 1) {
				String strMac = mac.toUpperCase();
				DeviceInfoDao deviceInfoDao = new DeviceInfoDao(DeviceListActivity.this);
				// When the add succeeds and the MAC is already stored, each matching in-memory
				// entry replaces its row by a delete then an insert. A MAC not yet in the database
				// is not saved here.
				boolean bIsExist = deviceInfoDao.isDeviceExist(strMac);
				if (bIsExist) {
					for (int i = 0; i < deviceList.size(); i++) {
						if (deviceList.get(i).getMac().equalsIgnoreCase(strMac)) {
							deviceInfoDao.deleteData(deviceList.get(i));
							deviceInfoDao.insertSingleData(deviceList.get(i));
						}
					}
				}
				deviceInfoDao.closeDb();
				List<GDevice> deviceListTemp = new ArrayList<GDevice>();
				GDevice gd = new GDevice();
				gd.setMacAdress(strMac);
				// The follow-up state query sends the fixed default password literal, not the
				// entry's stored password.
				gd.setDevicePswd("888888");
				deviceListTemp.add(gd);
				GlinkAgent.getInstance().queryDeviceState(deviceListTemp,
						onQueryDeviceStateListener);
			} else {
				// 添加失败
				for (DeviceInfoCache device : deviceList) {
					if (device.getMac().equalsIgnoreCase(mac)) {
						// Error 119 sets state 0 and any other error sets 4. Both route the next
						// tap back to gotoSubDevice.
						if (error == 119)
							device.setOnLine(0);
						else
							device.setOnLine(4);
					}
				}
				deviceAdapter.updateList(deviceList);
			}
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	};

	private UnBindDeviceListener unBindDeviceListener = new UnBindDeviceListener() {
		@Override
		public void onUnBindDevice(String macAdress, int state) throws RemoteException {
			// State 1 means the unbind succeeded. In that case selectDevice's row is deleted, and
			// entries whose MAC equals macAdress case-sensitively are removed from the list.
			if (state == 1) {
				DeviceInfoDao deviceInfoDao = new DeviceInfoDao(DeviceListActivity.this);
				deviceInfoDao.deleteData(selectDevice);
				deviceInfoDao.closeDb();
				for (int i = 0; i < deviceList.size(); i++)
					if (deviceList.get(i).getMac().equals(macAdress)) {
						deviceList.remove(i);
					}
				deviceAdapter.updateList(deviceList);
			} else {
				Toast.makeText(DeviceListActivity.this,
						getResources().getString(R.string.qingqiu_error), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	};

	public void addDeviceDialog() {
		new AreaAddWindow(this, R.style.Dialogstyle, getResources().getString(R.string.edit_devicemac),
				new AreaAddWindow.PeriodListener() {
					public void refreshListener(String deviceMac) {
						// Only the length is checked: exactly 12 characters, uppercased
						// afterwards. The dialog opens prefilled with "aabbccddeeff".
						if (deviceMac.length() != 12) {
							Toast.makeText(DeviceListActivity.this,
									getResources().getString(R.string.edit_devicemac), Toast.LENGTH_SHORT).show();
						} else {
							deviceMac = deviceMac.toUpperCase();
							DeviceInfoCache deviceInfo = new DeviceInfoCache("",
									getResources().getString(R.string.device), "888888", deviceMac, "TYPE_DEFAULT");
							// The entry is shown at -1 but not written to DeviceInfoDao here.
							// subDeviceListener then handles the outcome.
							deviceInfo.setOnLine(-1);
							deviceList.add(deviceInfo);
							deviceAdapter.updateList(deviceList);
							// 添加子设备
							GlinkAgent.getInstance().gotoSubDevice(
									deviceInfo.getMac(), subDeviceListener);
						}
					}
				}, "aabbccddeeff").show();
	}

	/***
	 * 菜单
	 */
	private void AddMenuSelect() {
		// which is the tapped index: 0 runs the LAN search, 1 opens SmartLinkActivity and 2 opens
		// AboutUsActivity. The branch for 3 starts CaptureActivity with request code 100, whose
		// result onActivityResult reads.
		List<String> listMenu = new ArrayList<String>();
		listMenu.add(getString(R.string.juyuwangsousuo));
		listMenu.add(getString(R.string.peizhilianwang));
		listMenu.add(getString(R.string.guanyuwomen));
		AddMenuWindowDialog mAddMenuWindowDialog = new AddMenuWindowDialog(DeviceListActivity.this,
				R.style.dialog_style, listMenu);
		mAddMenuWindowDialog.setListener(new AddMenuWindowDialog.PeriodListener() {
			public void refreshListener(int which) {
				if (which == 0) {// 局域网搜索
					loading.show();
					DeviceListActivity.this.handler.post(findRunnable);
					DeviceListActivity.this.handler.sendEmptyMessageDelayed(FIND_STOP, 3 * 1000);
				} else if (which == 1) {
					startActivity(new Intent(DeviceListActivity.this, SmartLinkActivity.class));
				} else if (which == 3) {
					Intent sacnWifiIntent = new Intent(DeviceListActivity.this, CaptureActivity.class);
					startActivityForResult(sacnWifiIntent, 100);
				} else if (which == 2) {
					startActivity(new Intent(DeviceListActivity.this, AboutUsActivity.class));
				}
			}
		});
		mAddMenuWindowDialog.show();
	}

	/**
	 * Builds a GDevice carrying the MAC and password with status 2. The LAN status handler stores
	 * it on the entry for both the online and offline cases.
	 */
	private GDevice createNewGDevice(String mac, String pwd) {
		GDevice gdevice = new GDevice();
		gdevice.setMacAdress(mac);
		gdevice.setDevicePswd(pwd);
		gdevice.setDeviceStatus(2);
		return gdevice;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back-key press opens the exit confirmation, and the event is still passed on to super
		// afterwards.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			exitAlert();
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Alertdialog————退出程序
	 */
	private void exitAlert() {
		ExitAlertDialog.Builder builder = new ExitAlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.exit_app));
		builder.setTitle(getResources().getString(R.string.xitong));
		builder.setPositiveButton(getResources().getString(R.string.queding),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The TCP connection is stopped and the client list cleared before finish,
						// so no sockets are kept after the user confirms exit.
						GlinkAgent.getInstance().stopTcpConnect();
						SocketThreadManager.sharedInstance(mContext).clearTCPClientList();
						finish();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.quxiao),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A null Intent, such as one from a cancelled scan, is ignored. requestCode is not
		// checked, so any result carrying a "result" extra is parsed here.
		if (data != null) {
			String strData = data.getStringExtra("result");

			if (strData.indexOf("HiLink") < 0) {
				Toast.makeText(this, "请扫描有效二维码", Toast.LENGTH_SHORT).show();
				return;
			}

			// The text is split on "&". Field 0 is the MAC and field 3, when present, the type
			// code, so "aabbccddeeff&HiLink&x&T1" gives MAC "AABBCCDDEEFF" and code "T1".
			String[] datatemp = strData.split("&");
			String strMac = datatemp[0];
			String strCOde = "TYPE_DEFAULT";
			if (datatemp.length > 3)
				strCOde = datatemp[3];
			strMac = strMac.toUpperCase();
			DeviceInfoDao deviceInfoDao = new DeviceInfoDao(this);
			// A MAC already in the database only shows a toast. A new one is stored with the
			// default name and password, shown at -1 and connected.
			boolean bIsAdd = deviceInfoDao.isDeviceExist(strMac);
			if (bIsAdd) {
				deviceInfoDao.closeDb();
				Toast.makeText(this, getResources().getString(R.string.device_haved), Toast.LENGTH_SHORT).show();
				return;
			}
			if (!bIsAdd) {

				DeviceInfoCache deviceInfo = new DeviceInfoCache("",
						getResources().getString(R.string.device), "888888", strMac, strCOde);
				deviceInfoDao.insertSingleData(deviceInfo);
				deviceInfoDao.closeDb();
				deviceInfo.setOnLine(-1);
				deviceList.add(deviceInfo);
				deviceAdapter.updateList(deviceList);
				List<GDevice> gDeviceList = new ArrayList<GDevice>();
				GDevice gd = new GDevice();
				gd.setMacAdress(deviceInfo.getMac());
				gd.setDevicePswd(deviceInfo.getPwd());
				gDeviceList.add(gd);
				GlinkAgent.getInstance().connectDevice(gDeviceList, onQueryDeviceStateListener);
			}
		}
	}

	private String strUser = "";

	@SuppressLint("MissingPermission")
	private void getUserID() {
		loading.show();
		SharedPreferences sp = getSharedPreferences("MySmartHome", MODE_PRIVATE);
		strUser = sp.getString("SharedPreferencesUser", "");
		if (strUser.equals("")) {
			// A new account name is built from the last 8 characters of the IMEI. When the IMEI is
			// empty, the current millisecond count is used instead, so a 13-digit count keeps only
			// its last 8 digits.
			String imeis = NetworkUtils.getNewIMEI(mContext);
			if(imeis.equalsIgnoreCase("")){
				imeis = "" + System.currentTimeMillis();
			}
			strUser = imeis.substring(imeis.length() - 8) + "@smarthome.example";
			startRegisterUser(strUser, "888888");
		} else {
			startLogin(strUser, "888888");
		}

	}

	private void startRegisterUser(final String strUser, final String strPwd) {
		GlinkAgent.getInstance().registerUser(strUser, "888888", new RegisterListener() {
			@Override
			public void onRegisterUser(MessageEntity entity, int id, String message)
					throws RemoteException {
				// id 1 means registration succeeded and leads straight to login. The existing-user
				// message also leads to login, and any other failure closes the loading dialog and
				// shows the message.
				if (id == 1) {
					startLogin(strUser, "888888");
				} else {
					if (message.equals("用户已存在")) {
						startLogin(strUser, "888888");
					} else {
						loading.dismiss();
						Toast.makeText(DeviceListActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public IBinder asBinder() {
				return null;
			}
		});
	}

	private void startLogin(final String strUser, final String strPwd) {
		GlinkAgent.getInstance().loginUser(strUser, strPwd, new LoginListener() {
			@Override
			public void onLoginUser(MessageEntity entity, int id, String message)
					throws RemoteException {
				// id 2 is a failure. The user-not-found message triggers registration, while any
				// other error closes the loading dialog and sends SOCKET_ON_COLSED so initData
				// still shows the saved devices.
				if (id == 2) {
					if(message.equals("用户不存在")){
						startRegisterUser(strUser, strPwd);
					}else{
						Log.e("", "HTTP，登录接口，访问异常：" + message);
						loading.dismiss();
						Toast.makeText(DeviceListActivity.this, "HTTP，登录接口，访问异常：" + message, Toast.LENGTH_SHORT).show();
						mHandler.sendEmptyMessage(SOCKET_ON_COLSED);
					}
				} else {
					// On success the name is saved synchronously with commit before the TCP
					// connect starts. The connect result comes back as the SOCKET_ON_CONNECTED or
					// SOCKET_ON_COLSED broadcast.
					SharedPreferences sp = getSharedPreferences("MySmartHome", MODE_PRIVATE);
					SharedPreferences.Editor ed = sp.edit();
					ed.putString("SharedPreferencesUser", strUser);
					ed.commit();
					GlinkAgent.getInstance().startTcpConnect();
					
				}
			}

			@Override
			public IBinder asBinder() {
				return null;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered by reciverBand in onCreate, so no broadcast reaches
		// the destroyed activity.
		unregisterReceiver(mBroadcastReceiver);
	}

}
