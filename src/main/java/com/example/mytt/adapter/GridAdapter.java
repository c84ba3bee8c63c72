/*
 * Backs a grid of numbered editable cells in one of two modes fixed at construction. Type 0 edits
 * the numbers in times; any other type edits device names loaded through DBServer for one MAC.
 * Every cell gets a TextWatcher that writes its text back into the array at its own position, so
 * the arrays hold what the user typed. setNameType loads the names of another name type and
 * remembers that type. onClickListener later saves every name under that type and shows a success
 * toast.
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

public class GridAdapter extends BaseAdapter {
    /**
     * Edited in place by the row watchers, so the array passed in by the caller holds the typed
     * values.
     */
    int[] times;
    LayoutInflater inflater;
    String[] names;
    int type;
    String mac;
    DBServer dbServer;
    Context context;

    /**
     * Time-mode constructor: type stays 0, and names, mac, dbServer and context remain unset.
     */
    public GridAdapter(int times[], Context context) {
        this.times = times;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * dbServer is created before setNameType is called, since that call queries the database. The
     * names of type 0 are then loaded into the given array.
     */
    public GridAdapter(String[] names, int type, String mac, Context context) {
        this.names = names;
        this.type = type;
        this.mac = mac;
        this.dbServer = new DBServer(context);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        setNameType(0);
    }

    /**
     * The name type last loaded; onClickListener saves under this same type.
     */
    int NameType;

    public void setNameType(int nameType) {
        NameType = nameType;
        List<NickNameInfoCache> nameInfoCaches = dbServer.findName(mac, NameType);
        // Names are copied in result order to names[0], names[1] and so on, and entries past the
        // result count keep their old text. The result must not hold more entries than names does.
        for (int i = 0; i < nameInfoCaches.size(); i++) {
            names[i] = nameInfoCaches.get(i).getName();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Time mode has one row per element of times, and name mode one per element of names.
        return type == 0 ? times.length : names.length;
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
        GridAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new GridAdapter.ViewHolder();
            // type never changes after construction, so a recycled view always has the layout and
            // holder field of the current mode.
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
            holder = (GridAdapter.ViewHolder) convertView.getTag();
        }
        holder.tv_num.setText(position + 1 + "");
        if (type == 0) {
            // The watcher is attached before setText below, so that setText also runs
            // afterTextChanged and writes the shown value back into times. The one left by the
            // view's last row goes first, so a recycled view writes only this position.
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
                    // An empty field stores 1 while the cell itself still shows nothing.
                    if (string.isEmpty()) {
                        string = "1";
                    }
                    times[position] = Integer.parseInt(string);
                }
            });
            holder.et_time.setText(times[position] + "");
        } else {
            // As for times, the view keeps only this row's watcher.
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
                    // An empty name stores a default built from the row number. For example,
                    // clearing the third row (position 2) stores "设备3".
                    if (string.isEmpty()) {
                        string = "设备" + (position + 1);
                    }
                    names[position] = string;
                }
            });
            holder.et_name.setText(names[position]);
            // The 17th row (position 16) is hidden in name mode; a view recycled from it is shown
            // again for other rows.
            convertView.setVisibility(position == 16 ? View.GONE : View.VISIBLE);
        }


        return convertView;
    }

    class ViewHolder {
        TextView tv_num;
        EditText et_time;
        TextView et_name;
        TextWatcher watcher;
    }

    /**
     * Saves each entry of names with its index as number under the current NameType, including the
     * entry of the hidden row.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < names.length; i++) {
                dbServer.updateName(names[i], i, mac, NameType);
            }
            Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();
        }
    };
}
