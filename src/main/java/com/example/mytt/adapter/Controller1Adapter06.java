/*
 * Works like Controller1Adapter but shows a fixed six rows that map to indices 10 through 15 of
 * the state array, so the array must hold at least 16 entries. Names come from DBServer with the
 * same offset index. A state of 1 shows the open image and tags it true, and taps report the
 * offset index, so row 0 reports 10.
 */
package com.example.mytt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mytt.DBHelper.DBServer;
import com.hlk.gicisky.DIO16.R;

public class Controller1Adapter06 extends RecyclerView.Adapter<Controller1Adapter06.ViewHolder> {
    OnClickListener onClickListener;
    /**
     * Held by reference; only entries 10 to 15 are read.
     */
    int[] list;
    DBServer dbServer;
    String mac;
    public Controller1Adapter06(int[] list, String mac, Context context, OnClickListener onClickListener) {
        this.list = list;
        this.mac = mac;
        this.onClickListener = onClickListener;
        dbServer = new DBServer(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_controller1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // 此列表显示第 10 路之后的通道
        int state = list[position+10];
        // Row position 3 reads its state and name at index 13; this offset must match the one used
        // in the click handler.
        holder.tv_num.setText(dbServer.findName(position+10,mac,1).getName());
        if(state==1){
            holder.switch_controller.setImageResource(R.drawable.define_open);
            holder.switch_controller.setTag(true);
        }else {
            holder.switch_controller.setImageResource(R.drawable.define_close);
            holder.switch_controller.setTag(false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener!=null){
                    onClickListener.onClick(holder.switch_controller,position+10);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Fixed at six regardless of the array length.
        return 6;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView switch_controller;
        TextView tv_num;
        public ViewHolder(View itemView) {
            super(itemView);
            switch_controller = itemView.findViewById(R.id.switch_controller);
            tv_num = itemView.findViewById(R.id.tv_num);
        }
    }

    public interface  OnClickListener{
        /**
         * Receives the offset index, 10 to 15, not the row position.
         */
        void onClick(ImageView switch_controller,int position);
    }
}
