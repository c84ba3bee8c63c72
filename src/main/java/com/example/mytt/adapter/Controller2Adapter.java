/*
 * Edits a private copy of an int switch array through one check box per index, where 1 means
 * checked and 0 unchecked, and keeps an outside select-all box in step. Each box click writes 1 or
 * 0 into the copy and re-evaluates IsCheckAll to set the select-all box. CheckAll and
 * CancelCheckAll set every entry and redraw, and getList or getData return the edited array for
 * the caller to read back.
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

public class Controller2Adapter extends RecyclerView.Adapter<Controller2Adapter.ViewHolder>{
    private int[] list;
    private CheckBox checkAll;
    DBServer dbServer;
    String mac;
    public Controller2Adapter(int[] list, String mac,Context context, CheckBox checkAll) {
        this.list = new int[list.length];
        this.mac = mac;
        dbServer = new DBServer(context);
        // Because of this copy, edits never reach the caller's array until the caller reads them
        // back through getList or getData.
        System.arraycopy(list,0,this.list,0,list.length);
        this.checkAll = checkAll;
        // The select-all box must be non-null; it starts checked only if every entry is already 1.
        checkAll.setChecked(IsCheckAll());
    }

    public int[] getList() {
        // Returns the internal array itself, not a copy, so writes through it change what is shown
        // at the next bind.
        return list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_controller2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        int state = list[position];
        holder.tv_num.setText(dbServer.findName(position, mac, 1).getName());
        holder.cb_switch.setChecked(state == 1);
        holder.cb_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.cb_switch.isChecked()) {
                    list[position] = 1;
                } else {
                    list[position] = 0;
                }
                // Unchecking any one box clears the select-all box, and checking the last
                // unchecked one sets it.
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
        // An empty array counts as all checked.
        for (int i = 0; i < list.length; i++) {
            if (list[i] != 1) {
                return false;
            }
        }
        return true;
    }

    public boolean IsCheckAll_none(){
        for (int i = 0; i < list.length; i++) {
            if (list[i] != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return list.length;
    }

    public int[] getData() {
        return this.list;
    }

    /**
     * Does not touch the select-all box; the caller sets it.
     */
    public void CheckAll() {
        for (int i = 0; i < list.length; i++) {
            list[i] = 1;
        }
        notifyDataSetChanged();
    }
    public void CancelCheckAll(){
        for (int i = 0; i < list.length; i++) {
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
