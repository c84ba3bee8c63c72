/*
 * Works as GridAdapter does, but for a six-channel device, with row position p bound to array
 * index p + 10. Time mode shows six rows for times[10] to times[15]. Name mode shows seven rows
 * for names[10] to names[16] with the last one hidden, so names needs at least 17 elements and
 * times at least 16. Names from DBServer are stored by their record number rather than their
 * order. onClickListener saves every element of names under the current NameType, including
 * indices below 10 that no row shows.
 */
package com.example.mytt.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mytt.DBHelper.DBServer;
import com.example.mytt.data.NickNameInfoCache;
import com.hlk.gicisky.DIO16.R;

import java.util.List;

public class GridAdapter06 extends BaseAdapter {
    int[] times;
    LayoutInflater inflater;
    String[] names;
    int type;
    String mac;
    DBServer dbServer;
    Context context;

    /**
     * Time-mode constructor; type stays 0, and the name fields and database stay unset.
     */
    public GridAdapter06(int times[], Context context) {
        this.times = times;
        this.inflater = LayoutInflater.from(context);
    }

    public GridAdapter06(String[] names, int type, String mac, Context context) {
        this.names = names;
        this.type = type;
        this.mac = mac;
        this.dbServer = new DBServer(context);
        List<NickNameInfoCache> nameInfoCaches = dbServer.findName(mac,0);
        for (int i = 0; i < nameInfoCaches.size(); i++) {
            // Each loaded name goes to the index given by its record number, which must lie inside
            // names. Indices with no record keep the caller's values.
            names[nameInfoCaches.get(i).getNumber()] = nameInfoCaches.get(i).getName();
        }
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        setNameType(0);

    }

    int NameType;

    public void setNameType(int nameType) {
        NameType = nameType;
        List<NickNameInfoCache> nameInfoCaches = dbServer.findName(mac, NameType);
        // Each name goes to the entry of its channel number, the one its row shows and edits.
        for (int i = 0; i < nameInfoCaches.size(); i++) {
            names[nameInfoCaches.get(i).getNumber()] = nameInfoCaches.get(i).getName();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Row counts are fixed and do not follow the array lengths: six time rows and seven name
        // rows.
        return type == 0 ? 6 : 7;
    }

    @Override
    public Object getItem(int position) {
        return times[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridAdapter06.ViewHolder holder;
        if (convertView == null) {
            holder = new GridAdapter06.ViewHolder();
            if (type == 0) {
                convertView = inflater.inflate(R.layout.item_grid, null);
                holder.et_time = convertView.findViewById(R.id.et_time);
            } else {
                convertView = inflater.inflate(R.layout.item_name, null);
                holder.et_name = convertView.findViewById(R.id.et_name);
            }
            holder.tv_num = convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);
        } else {
            holder = (GridAdapter06.ViewHolder) convertView.getTag();
        }
        // Rows are labelled from 1 even though they show array indices from 10 up.
        holder.tv_num.setText(position + 1 + "");
        if (type == 0) {
            // As in GridAdapter, the watcher runs when setText below fills the field, and the view
            // keeps only this row's watcher.
            holder.et_time.removeTextChangedListener(holder.watcher);
            holder.et_time.addTextChangedListener(holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String string = s.toString();
                    // An empty field stores 1 while the cell itself shows nothing.
                    if (string.isEmpty()) {
                        string = "1";
                    }
                    // Row p writes index p + 10, so the row labelled 2 (position 1) writes
                    // times[11].
                    times[position + 10] = Integer.parseInt(string);
                }
            });
            holder.et_time.setText(times[position + 10] + "");
        } else {
            holder.et_name.removeTextChangedListener(holder.watcher);
            holder.et_name.addTextChangedListener(holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String string = s.toString();
                    // An empty name defaults to its index plus one: position 0 is index 10, so it
                    // stores "设备11".
                    if (string.isEmpty()) {
                        string = "设备" + (position + 11);
                    }
                    names[position + 10] = string;
                }
            });
            holder.et_name.setText(names[position + 10]);
            // The seventh row (position 6) is hidden; a view recycled from it is shown again for
            // other rows.
            convertView.setVisibility(position == 6 ? View.GONE : View.VISIBLE);
        }


        return convertView;
    }

    class ViewHolder {
        TextView tv_num;
        EditText et_time;
        TextView et_name;
        TextWatcher watcher;
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every element is saved with its index as number, so the names held at indices 0 to 9
            // are written back as they stand.
            for (int i = 0; i < names.length; i++) {
                dbServer.updateName(names[i], i, mac, NameType);
            }
            Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();
        }
    };
}
