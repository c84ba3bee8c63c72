/*
 * Lists button timers, one row per ButtonTimerInfoCache, showing the on or off action, the repeat
 * flag, the week days, the start and end times and an enable switch. Switch positions are kept in
 * switch_status, keyed by row index, filled from each timer's isOpen and updated when the user
 * presses a switch. Long presses and switch presses are passed out through the two listener
 * interfaces, and either listener may be left unset.
 */
package com.example.mytt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.example.mytt.dao.ButtonTimerInfoCache;
import com.hlk.gicisky.DIO16.R;

import java.util.HashMap;
import java.util.List;

/**

 设备的按钮定时器界面使用的 adapter
 */
public class ButtonTimingAdapter extends BaseAdapter {
    private List<ButtonTimerInfoCache> list;
    private Context con;
    private ViewHolder holder;
    /**
     * Built fresh for each row by getRepeat and read right after, so it carries nothing from one
     * row to the next.
     */
    private String sRepet = "";
    private OnItemLongOnClickListener onItemLongOnClickListener;
    private OnCheckChangeListener onCheckChangeListener;
    /**
     * Maps row index to switch state. It must hold a key for every position, since getView unboxes
     * the value straight into setChecked.
     */
    private HashMap<Integer,Boolean> switch_status = new HashMap<>();
    public ButtonTimingAdapter(List<ButtonTimerInfoCache> list, Context con) {
        this.list = list;
        this.con = con;
        // The switch states are filled from isOpen, here and again by setList for a new list.
        for (int i = 0;i < list.size(); i++){
            if(this.list.get(i).isOpen()){
                switch_status.put(i,true);
            }else {
                switch_status.put(i,false);
            }
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public void setList(List<ButtonTimerInfoCache> list){
        this.list = list;
        switch_status.clear();
        for (int i = 0;i < list.size(); i++){
            switch_status.put(i,list.get(i).isOpen());
        }
        // Rebuilt from the new list so each switch again reflects its timer's isOpen; presses
        // stored for the old list are dropped.
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(con).inflate(R.layout.item_device_timing, null);
            holder = new ViewHolder();
            holder.m_tvAction = convertView.findViewById(R.id.tvAction);
            holder.m_tvRepet = convertView.findViewById(R.id.tvRepet);
            holder.m_tvTime = convertView.findViewById(R.id.tvTime);
            holder.m_tvTimeEnd = convertView.findViewById(R.id.endTime);
            holder.tv_isRepeat = convertView.findViewById(R.id.tv_isRepeat);
            holder.tv_Shineng = convertView.findViewById(R.id.tv_Shineng);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        sRepet = "";
        ButtonTimerInfoCache timer = list.get(position);
        if (timer.isBlAction()) {
            holder.m_tvAction.setText(con.getResources().getString(R.string.dingshi_kai));
        } else {
            holder.m_tvAction.setText(con.getResources().getString(R.string.ding_shi_guan));
        }

        if(timer.getisRepeat()){
            holder.tv_isRepeat.setText(con.getResources().getString(R.string.sChongfu));
        }else {
            holder.tv_isRepeat.setText(con.getResources().getString(R.string.sBuchong));
        }

        // The week string is reversed before decoding, so its last character lands at index 0 and
        // is read as Monday; for example "0000011" reverses to "1100000", which marks Monday and
        // Tuesday.
        getRepeat(new StringBuffer().append(timer.getStrWeek()).reverse().toString());
        holder.m_tvRepet.setText(sRepet);
        holder.m_tvTime.setText(timer.getStrHour() + ":" + timer.getStrMinute());
        holder.m_tvTimeEnd.setText(timer.getStrEndHour() + ":" + timer.getStrEndMinute());

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(onItemLongOnClickListener!=null){
                    onItemLongOnClickListener.OnItemLongOnClick(position);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        // The old listener is cleared before the stored state is applied, so restoring a recycled
        // switch does not run the previous row's callback.
        holder.tv_Shineng.setOnCheckedChangeListener(null);
        holder.tv_Shineng.setChecked(switch_status.get(position));
        holder.tv_Shineng.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user presses count; calls to setChecked from code are ignored here because
                // the switch is not pressed then.
                if(buttonView.isPressed()){
                    if(onCheckChangeListener!=null){
                        onCheckChangeListener.OnCheckChange(isChecked,position);
                        if(isChecked){
                            // The stored state is updated only when a listener is set; without
                            // one, the next bind of this row restores the earlier state.
                            switch_status.put(position, true);
                        }else {
                            switch_status.put(position, false);
                        }
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Reads seven characters of the reversed week string, so it needs at least seven. It appends
     * day names from Sunday at index 6 down to Monday at index 0, and every day except Monday gets
     * a trailing comma.
     */
    private void getRepeat(String sWeekBinary) {
        sRepet = "";
        if (sWeekBinary.substring(6, 7).toString().equals("1")) {
            sRepet += con.getResources().getString(R.string.Sun) + ",";
        }
        if (sWeekBinary.substring(5, 6).toString().equals("1")) {
            sRepet += con.getResources().getString(R.string.Sat) + ",";
        }
        if (sWeekBinary.substring(4, 5).toString().equals("1")) {
            sRepet += con.getResources().getString(R.string.Fri) + ",";
        }
        if (sWeekBinary.substring(3, 4).toString().equals("1")) {
            sRepet += con.getResources().getString(R.string.Thurs) + ",";
        }
        if (sWeekBinary.substring(2, 3).toString().equals("1")) {
            sRepet += con.getResources().getString(R.string.Wen) + ",";
        }
        if (sWeekBinary.substring(1, 2).toString().equals("1")) {
            sRepet += con.getResources().getString(R.string.Tues) + ",";
        }
        if (sWeekBinary.substring(0, 1).toString().equals("1")) {
            sRepet += con.getResources().getString(R.string.Mon);
        }
        // When the day names contain 星期, every copy is dropped and a single one is put in front,
        // so 星期二,星期一 becomes 星期二,一.
        if (sRepet.indexOf("星期") >= 0) {
            sRepet = sRepet.replace("星期", "");
            sRepet = "星期" + sRepet;
        }
        if (!sRepet.equals("")) {
            // A trailing comma is left whenever Monday is not set, because only Monday is appended
            // without one; it is cut here.
            if (sRepet.substring(sRepet.length() - 1).equals(",")) {
                sRepet = sRepet.substring(0, sRepet.length() - 1);
            }
        }
    }
    public void setOnItemLongOnClickListener(OnItemLongOnClickListener onItemLongOnClickListener){
        this.onItemLongOnClickListener = onItemLongOnClickListener;
    }
    public void setOnCheckChangeListener(OnCheckChangeListener onCheckChangeListener){
        this.onCheckChangeListener = onCheckChangeListener;
    }
    private class ViewHolder {
        private TextView m_tvAction;
        private TextView m_tvRepet;
        private TextView m_tvTime;
        private TextView m_tvTimeEnd;
        private TextView tv_isRepeat;
        private Switch tv_Shineng;
    }

    /**
     * Receives the row index of a long-pressed timer.
     */
    public interface OnItemLongOnClickListener{
        public void OnItemLongOnClick(int position);
    }

    /**
     * Receives the new switch state and the row index after the user presses a switch.
     */
    public interface OnCheckChangeListener{
        public void OnCheckChange(boolean isChecked,int position);
    }
}
