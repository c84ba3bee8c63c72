/*
 * Lists DeviceInfoCache entries, each row showing the device name with a model suffix, its MAC and
 * a text for its online state. For every bound row, getView looks up the stored channel count for
 * the device's MAC through ChannelNumInfoDao. It stores a count of "16" when none exists and picks
 * the suffix from the count. updateList swaps in a new list and redraws. The holder and device
 * fields are shared by all getView calls and hold only the row currently being bound.
 */
package com.example.mytt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mytt.dao.ChannelNumInfoDao;
import com.example.mytt.data.ChannelNumInfo;
import com.example.mytt.data.DeviceInfoCache;
import com.hlk.gicisky.DIO16.R;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {

	List<DeviceInfoCache> list;
	Context con;
	/**
	 * Overwritten on each getView call; they carry no state between rows.
	 */
	DeviceInfoCache device;
	ViewHolder holder;
	
	public DeviceAdapter(List<DeviceInfoCache> list,Context con){
		this.list = list;
		this.con = con;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	//刷新列表
	public void updateList(List<DeviceInfoCache> list){
		// The adapter keeps the given list itself, and getCount and getView read it from the next
		// redraw on.
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.item_device_adapter, null);
			holder = new ViewHolder();
			holder.m_tvConnecting = convertView.findViewById(R.id.tvConnecting);
			holder.m_tvName = convertView.findViewById(R.id.tvDeviceName);
			holder.m_tvMac = convertView.findViewById(R.id.tvDeviceMac);
			holder.m_imgIcon = convertView.findViewById(R.id.imgDeviceLog);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		device = list.get(position);
	
		// The icon is the same image for every row, whatever the online state.
		holder.m_imgIcon.setImageResource(R.drawable.img_state_on_line);
		// A new DAO is opened and closed for each bound row, so every bind of a row reads the
		// database.
		ChannelNumInfoDao dao = new ChannelNumInfoDao(con);
		ChannelNumInfo channelNumInfo = dao.featchDeviceByID(list.get(position).getMac());
		// A device with no record is saved with "16", so it is shown as DIO-16 from then on until
		// the stored value changes.
		if (channelNumInfo == null) {
			channelNumInfo = new ChannelNumInfo(list.get(position).getMac(), "16");
			dao.insertSingleData(channelNumInfo);
		}
		dao.closeDb();
		String  Numtext = "";
		// The stored count must parse as an integer, and only 6 and 16 give a suffix. A device
		// named Lamp with "6" shows "Lamp(DIO-06)"; with "8" it shows just "Lamp".
		if (Integer.parseInt(channelNumInfo.getStrChannelNum()) == 6) {
			Numtext = "(DIO-06)";
		} else if (Integer.parseInt(channelNumInfo.getStrChannelNum()) == 16) {
			Numtext = "(DIO-16)";
		}
		holder.m_tvName.setText(device.getName() + Numtext);
		holder.m_tvMac.setText("MAC:"+device.getMac());
		// Cleared first so that an online value outside -1 to 5 leaves the text empty, instead of
		// showing the state of the row this recycled view held before.
		holder.m_tvConnecting.setText("");
		if (list.get(position).getOnLine() == -1) {
			holder.m_tvConnecting.setText(R.string.zhengzailianjie);
		} else if (list.get(position).getOnLine() == 0) {
			holder.m_tvConnecting.setText(R.string.sbucunzai);
		} else if (list.get(position).getOnLine() == 1) {
			holder.m_tvConnecting.setText(R.string.szaixian);
		} else if (device.getOnLine() == 2) {
			holder.m_tvConnecting.setText(R.string.slixian);
		} else if (device.getOnLine() == 3) {
			holder.m_tvConnecting.setText(R.string.sweijihuo);
		} else if (device.getOnLine() == 4) {
			holder.m_tvConnecting.setText(R.string.sweidingyue);
		} else if (device.getOnLine() == 5) {
			holder.m_tvConnecting.setText(R.string.spwderror);
		}
		return convertView;
	}
	
	private class ViewHolder{
		private ImageView m_imgIcon;
		private TextView m_tvName;
		private TextView m_tvMac;
		private TextView m_tvConnecting;
	}
}
