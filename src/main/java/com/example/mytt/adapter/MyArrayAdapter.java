/*
 * Shows a list of strings, one per row in the item_spinner layout, reusing rows through a
 * ViewHolder stored as the view's tag. IsChangeItem swaps in a new list and redraws only when a
 * different list object is passed.
 */
package com.example.mytt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hlk.gicisky.DIO16.R;

import java.util.List;

public class MyArrayAdapter extends BaseAdapter {
    List<String> names;
    LayoutInflater inflater;

    /**
     * Keeps the caller's list object, so changes made to it show only after a redraw.
     */
    public MyArrayAdapter(List<String> names, Context context) {
        this.names = names;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyArrayAdapter.ViewHolder holder;
        // Only new views are inflated; recycled ones bring back their holder.
        if (convertView == null) {
            holder = new MyArrayAdapter.ViewHolder();
            convertView = inflater.inflate(R.layout.item_spinner, null);
            holder.text1 = convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (MyArrayAdapter.ViewHolder) convertView.getTag();
        }
        holder.text1.setText(names.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView text1;
    }

    /**
     * The check compares references, not contents. Passing the same list after editing it in place
     * causes no redraw, while passing a new list with equal contents does.
     */
    public void IsChangeItem(List<String> names) {
        if (this.names != names) {
            this.names = names;
            notifyDataSetChanged();
        }
    }
}
