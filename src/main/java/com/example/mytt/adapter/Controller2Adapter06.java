/*
 * Works like Controller2Adapter on a private copy of the switch array, but its six rows edit only
 * indices 10 through 15, so row 0 writes index 10. The all-checked tests, CheckAll and
 * CancelCheckAll likewise cover only index 10 onward, leaving lower entries as copied. The
 * select-all box follows IsCheckAll after each click, and getList or getData return the whole
 * array, including the untouched low entries.
 */
package com.example.mytt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.mytt.DBHelper.DBServer;
import com.hlk.gicisky.DIO16.R;

public class Controller2Adapter06 extends RecyclerView.Adapter<Controller2Adapter06.ViewHolder>{
    private int[] list;
    private CheckBox checkAll;
    DBServer dbServer;
    String mac;
    public Controller2Adapter06(int[] list, String mac,Context context, CheckBox checkAll) {
        this.list = new int[list.length];
        this.mac = mac;
        dbServer = new DBServer(context);
        // The full array is copied, not just its tail, so indices below 10 go back to the caller
        // unchanged.
        System.arraycopy(list,0,this.list,0,list.length);
        this.checkAll = checkAll;
        checkAll.setChecked(IsCheckAll());
    }

    public int[] getList() {
        return list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_controller2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // 此列表显示第 10 路之后的通道
        int state = list[position+10];
        // Row 2 reads and writes index 12; the same offset appears in the click handler below.
        holder.tv_num.setText(dbServer.findName(position+10, mac, 1).getName());
        holder.cb_switch.setChecked(state == 1);
        holder.cb_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.cb_switch.isChecked()) {
                    list[position+10] = 1;
                } else {
                    list[position+10] = 0;
                }
                checkAll.setChecked(IsCheckAll());
            }
        });
    }
    public void UpdateData(int[] list){
        this.list = new int[list.length];
        System.arraycopy(list,0,this.list,0,list.length);
        this.notifyDataSetChanged();
    }

    public boolean IsCheckAll() {
        // Starts at 10, so an array of ten or fewer entries counts as all checked.
        for (int i = 10; i < list.length; i++) {
            if (list[i] != 1) {
                return false;
            }
        }
        return true;
    }

    public boolean IsCheckAll_none(){
        // Same range as IsCheckAll; entries below 10 never make this false.
        for (int i = 10; i < list.length; i++) {
            if (list[i] != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getItemCount() {
        // Fixed at six to match indices 10 to 15, whatever the array length.
        return 6;
    }

    public int[] getData() {
        return this.list;
    }

    public void CheckAll() {
        // Leaves the select-all box for the caller to set.
        for (int i = 10; i < list.length; i++) {
            list[i] = 1;
        }
        notifyDataSetChanged();
    }
    public void CancelCheckAll(){
        for (int i = 10; i < list.length; i++) {
            list[i] = 0;
        }
        notifyDataSetChanged();
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox cb_switch;
        TextView tv_num;

        public ViewHolder(View itemView) {
            super(itemView);
            cb_switch = itemView.findViewById(R.id.cb_switch);
            tv_num = itemView.findViewById(R.id.tv_num);
        }
    }
}
