/*
 * Fills a list of device rows, each showing the device MAC, a connection state text, and the send
 * and return counts taken from a DeviceInfoCache. The list reference is held as given and replaced
 * whole by updateList. getView reuses recycled rows through a ViewHolder stored in each row's tag.
 */
package com.example.mytt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.mytt.data.DeviceInfoCache;
import com.hlk.gicisky.DIO16.R;

import java.util.List;

/**
 * 说明: 所有设备界面使用的 adapter
 */
public class AllDeviceAdapter extends BaseAdapter{
    List<DeviceInfoCache> list;
    Context con;
    /**
     * Scratch fields reused by every getView call; they only hold the row being bound at that
     * moment.
     */
    ViewHolder holder;
    DeviceInfoCache device;
    public AllDeviceAdapter(List<DeviceInfoCache> list, Context con) {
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
    public void updateList(List<DeviceInfoCache> list){
        this.list = list;
        // Invalidated rather than changed, so the view treats the old data as no longer valid. The
        // new list must be non-null, since getCount reads its size.
        notifyDataSetInvalidated();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(convertView==null){
            convertView = LayoutInflater.from(con).inflate(R.layout.item_all_device, null);
            holder = new ViewHolder();
            holder.m_tvMac = convertView.findViewById(R.id.tvMac);
            holder.m_tvState = convertView.findViewById(R.id.tvState);
            holder.m_tvSend = convertView.findViewById(R.id.tvSend);
            holder.m_tvReturn = convertView.findViewById(R.id.tvReturn);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }
        device = list.get(position);
        holder.m_tvMac.setText(device.getMac());
        // State codes 0 to 3 each map to one state string; any other value leaves whatever text
        // the reused view already had.
        if(device.getOnLine() == 0){
            holder.m_tvState.setText(R.string.slianjie);
        }
        else if(device.getOnLine() == 1){
            holder.m_tvState.setText(R.string.szaixian);
        }
        else if(device.getOnLine() == 2){
            holder.m_tvState.setText(R.string.slixian);
        }
        else if(device.getOnLine() == 3){
            holder.m_tvState.setText(R.string.sweijihuo);
        }
        holder.m_tvSend.setText(""+device.getSendCount());
        holder.m_tvReturn.setText(""+device.getReturnCount());

        return convertView;
    }


   private class ViewHolder{
        TextView m_tvMac;
        TextView m_tvState;
        TextView m_tvSend;
        TextView m_tvReturn;
    }
}
