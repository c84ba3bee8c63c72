/*
 * Shows LogInfoCache entries in a list, one row per entry with its log name, state and time texts.
 * Rows are reused through a ViewHolder kept as the view's tag. updateAdapter replaces the list and
 * redraws.
 */
package com.example.mytt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.mytt.data.LogInfoCache;
import com.hlk.gicisky.DIO16.R;

import java.util.List;

//操作日志

public class LogAdapter extends BaseAdapter {

	List<LogInfoCache> list;
	Context con;
	/**
	 * Both fields are overwritten on every getView call and keep no state between rows.
	 */
	LogInfoCache logInfo;
	ViewHolder holder;

	public LogAdapter(List<LogInfoCache> list,Context con){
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
		// The id is just the row position.
		return position;
	}
	
	//刷新适配器
	public void updateAdapter(List<LogInfoCache> list){
		// Holds the given list itself; the next getCount and getView calls read it.
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			// Only new views are inflated and searched; recycled ones return their holder through
			// getTag.
			convertView = LayoutInflater.from(con).inflate(R.layout.item_log_adapter,null);
			holder = new ViewHolder();
			holder.m_tvName  = convertView.findViewById(R.id.tvLogName);
			holder.m_tvTime = convertView.findViewById(R.id.tvLogTime);
			holder.m_tvState = convertView.findViewById(R.id.tvLogState);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		logInfo = list.get(position);
		
		holder.m_tvName.setText(logInfo.getLogName());
		holder.m_tvState.setText(logInfo.getLogState());
		holder.m_tvTime.setText(logInfo.getLogTime());
		
		return convertView;
	}
	private class ViewHolder{
		private TextView m_tvName;
		private TextView m_tvTime;
		private TextView m_tvState;
	}

}
