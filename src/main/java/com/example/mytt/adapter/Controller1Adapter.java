/*
 * Shows one row per entry of an int state array, each with a name looked up in DBServer by index
 * and MAC and an open or closed image. A state of 1 shows the open image and tags the ImageView
 * true; every other value shows the closed image and tags it false. Row taps hand the ImageView
 * and the index to the OnClickListener, and the tag lets the receiver read the current state.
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

public class Controller1Adapter extends RecyclerView.Adapter<Controller1Adapter.ViewHolder> {
    OnClickListener onClickListener;
    /**
     * Held by reference, so changes the caller makes to the array show up at the next bind.
     */
    int[] list;
    DBServer dbServer;
    String mac;
    public Controller1Adapter(int[] list,String mac, Context context,OnClickListener onClickListener) {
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
        int state = list[position];
        // The database is queried on every bind, so scrolling repeats the lookup.
        holder.tv_num.setText(dbServer.findName(position,mac,1).getName());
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
                    onClickListener.onClick(holder.switch_controller,position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.length;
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

    /**
     * Gets the tapped row's image, whose tag is true or false, and the index into the state array.
     */
    public interface  OnClickListener{
        void onClick(ImageView switch_controller,int position);
    }
}
