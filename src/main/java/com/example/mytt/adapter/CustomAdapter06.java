/*
 * Fills list rows from a list of CustomInfoCache entries. Each row shows the entry's nickname, an
 * action label with optional cycle and delay suffixes, and the channel numbers set in its
 * numbering array. getView reuses rows through a ViewHolder kept as the view's tag, then wires
 * click and long-click handlers. These pass the row's entry or id, with its position, to the
 * listeners given at construction. RemoveItem, UpDateItem and InsertItem change the data and call
 * notifyDataSetChanged so the list redraws.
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

public class CustomAdapter06 extends BaseAdapter {

    List<CustomInfoCache> customInfoCaches;
    LayoutInflater inflater;
    OnLongClickListener onLongClickListener;
    OnClickListener onClickListener;
    Context context;
    /**
     * The long-click callback receives the entry's getId value rather than the entry itself, along
     * with the row position.
     */
    public interface OnLongClickListener {
        void OnLongClick(int ID, int position);
    }
    public interface OnClickListener {
        void OnClick(CustomInfoCache customInfoCache, int position);
    }
    public CustomAdapter06(List<CustomInfoCache> customInfoCaches, OnClickListener onClickListener, OnLongClickListener onLongClickListener, Context context) {
        this.customInfoCaches = customInfoCaches;
        this.inflater = LayoutInflater.from(context);
        this.onLongClickListener = onLongClickListener;
        this.onClickListener = onClickListener;
        this.context = context;
    }

    /**
     * Edits the list passed to the constructor or to InsertItem in place, so the caller sees the
     * removal. pos must be a valid index, or List.remove throws IndexOutOfBoundsException.
     */
    public void RemoveItem(int pos) {
        customInfoCaches.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * Replaces the entry at pos in the held list, which is the caller's own list object. The
     * redraw then shows the new entry in that row.
     */
    public void UpDateItem(int pos, CustomInfoCache customInfoCache) {
        customInfoCaches.set(pos, customInfoCache);
        notifyDataSetChanged();
    }

    /**
     * Swaps in the given list instead of adding to the current one. RemoveItem and UpDateItem
     * afterwards act on this new list.
     */
    public void InsertItem(List<CustomInfoCache> customInfoCaches) {
        this.customInfoCaches = customInfoCaches;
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
        // The id is the position, so it shifts when an earlier row is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh view is inflated and searched with findViewById; a recycled one brings its
        // holder back through getTag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_custom, null);
            holder = new ViewHolder();
            holder.tv_Numbering = convertView.findViewById(R.id.tv_Numbering);
            holder.tv_Action = convertView.findViewById(R.id.tv_Action);
            holder.tv_NackName = convertView.findViewById(R.id.tv_NackName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CustomInfoCache InfoCache = customInfoCaches.get(position);
        holder.tv_NackName.setText(InfoCache.getNackName());
        // The action label is empty for values other than 0, 1 and 2. The xunhuan text is appended
        // when cycle is 1 and the yanshi text when delay is 1. For example, action 2, cycle 0,
        // delay 1 shows the Inching text followed by the yanshi text.
        holder.tv_Action.setText(getActionText(InfoCache.getAction()) + (InfoCache.getCycle() == 1 ? context.getString(R.string.xunhuan) : "") + (InfoCache.getDelay() == 1 ? context.getString(R.string.yanshi) : ""));
        holder.tv_Numbering.setText(getNumText(InfoCache.getNumbering()));
        // Listeners are set on every bind, not only on inflation, because a recycled row would
        // otherwise report the entry and position of the row it showed before.
        setListener(convertView, InfoCache, position);
        return convertView;
    }

    /**
     * Only elements from index 10 up, the six channels, are read. Each equal to 1 adds the number
     * i - 9 followed by "、". For example, elements 10 and 12 set to 1 give "1、3". If every one of
     * them is 1, the All string is returned instead; if none is, the text is empty.
     */
    private String getNumText(int[] numbering) {
        String text = "";
        // isAll starts true, so an array with ten or fewer elements has no channel entries to
        // check and yields the All string.
        boolean isAll = true;
        for (int i = 10; i < numbering.length; i++) {
            int number = i + 1 - 10;
            if (numbering[i] == 1) {
                text += number + "、";
            } else {
                isAll = false;
            }
        }

        // The substring drops the trailing "、" from the last number, if there is one.
        return isAll ? context.getString(R.string.All) : text.substring(0, Math.max(text.length() - 1, 0));
    }

    /**
     * Any action outside 0 to 2 falls through the switch and leaves the text empty.
     */
    private String getActionText(int action) {
        String text = "";
        switch (action) {
            case 0:
                text = context.getString(R.string.Default);
                break;
            case 1:
                text = context.getString(R.string.Overturn);
                break;
            case 2:
                text = context.getString(R.string.Inching);
                break;
        }
        return text;
    }

    class ViewHolder {
        TextView tv_Numbering;
        TextView tv_Action;
        TextView tv_NackName;
    }

    /**
     * Both handlers capture the cache and position of the current bind; a later bind of the same
     * view replaces them.
     */
    private void setListener(View itemView, final CustomInfoCache cache, final int position) {
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onLongClickListener != null) {
                    onLongClickListener.OnLongClick(cache.getId(), position);
                }
                // Returning true consumes the long press even when no listener is set, so the view
                // does not also deliver a click for it.
                return true;
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.OnClick(cache, position);
                }
            }
        });
    }


}
