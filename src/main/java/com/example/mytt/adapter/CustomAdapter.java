/*
 * Lists custom entries, showing each CustomInfoCache's nickname, an action text built from its
 * action, cycle and delay fields, and the numbers it selects. The list is held by reference:
 * RemoveItem and UpDateItem change it in place, InsertItem swaps in a new list, and each then
 * redraws. Row taps pass the entry and its position to OnClickListener, and long presses pass its
 * id and position to OnLongClickListener.
 */
package com.example.mytt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.mytt.data.CustomInfoCache;
import com.hlk.gicisky.DIO16.R;

import java.util.List;

/**

 自定义功能使用的 adapter
 */
public class CustomAdapter extends BaseAdapter {
    OnLongClickListener onLongClickListener;
    OnClickListener onClickListener;
    List<CustomInfoCache> customInfoCaches;
    LayoutInflater inflater;
    Context context;
    public CustomAdapter(List<CustomInfoCache> customInfoCaches, OnClickListener onClickListener, OnLongClickListener onLongClickListener, Context context) {
        this.customInfoCaches = customInfoCaches;
        inflater = LayoutInflater.from(context);
        this.onLongClickListener = onLongClickListener;
        this.onClickListener = onClickListener;
        this.context = context;
    }

    public void RemoveItem(int position){
        // Removes from the caller's list itself, since the adapter keeps that reference.
        customInfoCaches.remove(position);
        notifyDataSetChanged();
    }

    public void UpDateItem(int position,CustomInfoCache customInfoCache){
        customInfoCaches.set(position,customInfoCache);
        notifyDataSetChanged();
    }

    public void InsertItem(List<CustomInfoCache> caches){
        customInfoCaches = caches;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return customInfoCaches.size();
    }

    @Override
    public Object getItem(int position) {
        return customInfoCaches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_custom,null);
            holder = new ViewHolder();
            holder.tv_Numbering = convertView.findViewById(R.id.tv_Numbering);
            holder.tv_Action = convertView.findViewById(R.id.tv_Action);
            holder.tv_NackName = convertView.findViewById(R.id.tv_NackName);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CustomInfoCache customInfo = customInfoCaches.get(position);
        holder.tv_NackName.setText(customInfo.getNackName());
        String actionText = getActionText(customInfo.getAction());
        // Cycle and delay each add their own text only when equal to 1; for example action 2 with
        // both set shows the Inching text, then the xunhuan text, then the yanshi text.
        holder.tv_Action.setText(actionText +(customInfo.getCycle()==1? context.getString(R.string.xunhuan):"")
                +(customInfo.getDelay()==1?context.getString(R.string.yanshi):""));
        holder.tv_Numbering.setText(getNumText(customInfo.getNumbering()));
        setListener(convertView,customInfo,position);
        return convertView;
    }

    // 选中的编号文本，全部选中时显示 All
    private String getNumText(int[] list){
        // Turns a 0 or 1 array into the 1-based numbers of its set entries, joined by 、; for
        // example {1,0,1} builds "1、3、" and returns "1、3". An array whose every entry is 1, or an
        // empty one, returns the All string.
        String str = "";
        boolean isAll = true;
        for(int i = 0;i < list.length;i++){
            if(list[i]==1){
                str += (i+1)+"、";
            }else {
                isAll = false;
            }
        }
        if(isAll){
            return context.getString(R.string.All);
        }else {
            // Takes off the final separator. If nothing is selected str stays empty.
            return str.substring(0,Math.max(str.length()-1,0));
        }
    }

    // 动作执行要求
    private String getActionText(int actionCode){
        // Codes 0, 1 and 2 map to their strings; any other code returns an empty string, so the
        // row shows only the cycle and delay texts.
        String action = "";
        switch (actionCode){
            case 0:
                action = context.getString(R.string.Default);
                break;
            case 1:
                action = context.getString(R.string.Overturn);
                break;
            case 2:
                action = context.getString(R.string.Inching);
                break;
        }
        return action;
    }

    // 设置点击事件
    private void setListener(View convertView,  final CustomInfoCache customInfo,final int position){
        // A new listener is set each time the recycled row is bound, so the entry and position
        // passed out are those of the latest bind.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(onLongClickListener!= null){
                    onLongClickListener.OnLongClick(customInfo.getId(),position);
                }
                // Returning true consumes the long press, so the click listener does not also run
                // for it.
                return true;
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener!=null){
                    onClickListener.OnClick(customInfo,position);
                }
            }
        });
    }

    class ViewHolder{
        TextView tv_NackName;
        TextView tv_Action;
        TextView tv_Numbering;
    }

    public interface OnLongClickListener{
        /**
         * Receives the entry id from getId and the row position.
         */
        public void OnLongClick(int id,int position);
    }

    public interface OnClickListener{
        public void OnClick(CustomInfoCache customInfo,int position);
    }
}
