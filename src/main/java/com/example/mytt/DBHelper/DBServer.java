/*
 * Reads and writes the database built by DBHelper: custom entries by id, and display names by mac
 * and number. Each method opens its own database handle and closes it before returning, so calls
 * don't share an open connection. Name operations pick one of four tables from two inputs: type 0
 * selects the input tables and any other type the output tables, and the static
 * DeviceListActivity.iSelectChannelNum equal to 6 selects the 06 variants. findName(number, mac,
 * type) creates and stores a default name when none exists, so later lookups read it back.
 */
package com.example.mytt.DBHelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baozi.Zxing.decoding.Utils;
import com.example.mytt.DeviceListActivity;
import com.example.mytt.data.CustomInfoCache;
import com.example.mytt.data.NickNameInfoCache;

import java.util.ArrayList;
import java.util.List;

public class DBServer {

    /**
     * One helper per DBServer; the database file is opened only when a method asks for it.
     */
    private DBHelper dbhelper;

    public DBServer(Context context) {
        dbhelper = new DBHelper(context);
    }

    /**
     * 添加内容
     */
    public void add(CustomInfoCache customInfoCache) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        // The int array is stored as one text column; findAll parses it back with
        // Utils.StringtointArray.
        String numbering = Utils.intArraytoString(customInfoCache.getNumbering());
        db.execSQL("insert into custom (custom_name,custom_action,custom_numbering,custom_cycle,custom_delay) values (?,?,?,?,?)",
                new Object[]{customInfoCache.getNackName(),
                        customInfoCache.getAction(),
                        numbering,
                        customInfoCache.getCycle(),
                        customInfoCache.getDelay()});
        db.close();
    }

    public void update(CustomInfoCache customInfoCache) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        String numbering = Utils.intArraytoString(customInfoCache.getNumbering());
        // Matches on custom_id from the object; if no row has that id, nothing changes and no row
        // is inserted.
        db.execSQL("update custom set custom_name=?,custom_action=?,custom_numbering=?,custom_cycle=?," +
                "custom_delay=? where custom_id=?", new Object[]{
                        customInfoCache.getNackName(),
                        customInfoCache.getAction(),
                        numbering,
                        customInfoCache.getCycle(),
                        customInfoCache.getDelay(),
                        customInfoCache.getId()});
        db.close();
    }

    /**
     * 删除内容
     */
    public void delete(int id) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        // Deleting an id that is not present changes no rows and raises no error.
        db.execSQL("delete from custom where custom_id=?", new Object[]{id});
        db.close();
    }

    /**
     * 查询所有的内容
     */
    public List<CustomInfoCache> findAll() {
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        List<CustomInfoCache> list = new ArrayList<CustomInfoCache>();
        // Returns rows in the order SQLite yields them; an empty table gives an empty list, not
        // null.
        Cursor cursor = db.rawQuery("select * from custom ", null);

        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("custom_id"));

            String name = cursor.getString(cursor.getColumnIndex("custom_name"));
            int action = cursor.getInt(cursor.getColumnIndex("custom_action"));
            String numberingText = cursor.getString(cursor.getColumnIndex("custom_numbering"));
            int cycle = cursor.getInt(cursor.getColumnIndex("custom_cycle"));
            int delay = cursor.getInt(cursor.getColumnIndex("custom_delay"));
            // Rebuilds the array from the text written by add or update.
            int[] numbering = Utils.StringtointArray(numberingText);
            CustomInfoCache customInfoCache = new CustomInfoCache(id,name,action,numbering,cycle,delay);

            list.add(customInfoCache);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Returns the name for one number under a mac, creating a default row if none is stored, so
     * the result is never null.
     */
    public NickNameInfoCache findName(int number,String mac,int type) {
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        NickNameInfoCache nickNameInfoCache = null;

        Cursor cursor;

        // Four-way table choice: type 0 goes to an input table, anything else to an output table,
        // and channel count 6 picks the 06 table of each pair.
        if(type == 0){

            if(DeviceListActivity.iSelectChannelNum == 6){
                cursor = db.rawQuery("select * from inputName06 where custom_number=? and custom_mac=?", new String[]{String.valueOf(number),mac});
            }else{
                cursor = db.rawQuery("select * from inputName where custom_number=? and custom_mac=?", new String[]{String.valueOf(number),mac});
            }

        }else {

            if(DeviceListActivity.iSelectChannelNum == 6){
                cursor = db.rawQuery("select * from outputName06 where custom_number=? and custom_mac=?", new String[]{String.valueOf(number),mac});
            }else{
                cursor = db.rawQuery("select * from outputName where custom_number=? and custom_mac=?", new String[]{String.valueOf(number),mac});
            }
        }

        // If several rows match, each one overwrites the last, so the row read last wins.
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("custom_id"));
            String name = cursor.getString(cursor.getColumnIndex("custom_name"));
            String rowMac = cursor.getString(cursor.getColumnIndex("custom_mac"));
            int rowNumber = cursor.getInt(cursor.getColumnIndex("custom_number"));

            // In 6-channel mode, a name still equal to the default for number + 1 is shown shifted
            // down by 10: for number 12, a stored 设备13 is returned as 设备3. Names the user changed
            // are left as they are.
            if(DeviceListActivity.iSelectChannelNum == 6) {
                if (name.equalsIgnoreCase("设备" + (number + 1))) {
                    name = "设备" + ((number + 1) - 10);
                }
            }

            nickNameInfoCache = new NickNameInfoCache(id, name, rowMac, rowNumber);
        }
        cursor.close();
        db.close();

        // No row matched, so a default name is built: number + 1, or number + 1 - 10 in 6-channel
        // mode (number 12 gives 设备3).
        if(nickNameInfoCache == null){
            if(DeviceListActivity.iSelectChannelNum == 6) {
                nickNameInfoCache = new NickNameInfoCache("设备" + (number + 1-10), mac, number);
            }else{
                nickNameInfoCache = new NickNameInfoCache("设备" + (number + 1), mac, number);
            }
            // Stores the default in the table chosen by the same type and channel rules, so the
            // next call finds this row; add opens its own handle because the read handle is
            // already closed.
            add(nickNameInfoCache,type);
        }

        return nickNameInfoCache;

    }

    /**
     * Returns every stored name for a mac, applying the same table choice and 6-channel renaming
     * as the single lookup, but it never inserts defaults, so numbers with no row are missing from
     * the list.
     */
    public List<NickNameInfoCache> findName(String mac,int type) {

        SQLiteDatabase db = dbhelper.getReadableDatabase();
        List<NickNameInfoCache> list = new ArrayList<NickNameInfoCache>();

        Cursor cursor;

        if(type == 0){

            if(DeviceListActivity.iSelectChannelNum == 6){
                cursor = db.rawQuery("select * from inputName06 where custom_mac=?", new String[]{mac});
            }else{
                cursor = db.rawQuery("select * from inputName where custom_mac=?", new String[]{mac});
            }

        }else {

            if(DeviceListActivity.iSelectChannelNum == 6){
                cursor = db.rawQuery("select * from outputName06 where custom_mac=?", new String[]{mac});
            }else{
                cursor = db.rawQuery("select * from outputName where custom_mac=?", new String[]{mac});
            }

        }

        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("custom_id"));
            String name = cursor.getString(cursor.getColumnIndex("custom_name"));
            String rowMac = cursor.getString(cursor.getColumnIndex("custom_mac"));
            int number = cursor.getInt(cursor.getColumnIndex("custom_number"));

            // Same display shift as in the single lookup: a 6-channel default name for number + 1
            // is shown as number + 1 - 10.
            if(DeviceListActivity.iSelectChannelNum == 6) {
                if (name.equalsIgnoreCase("设备" + (number + 1))) {
                    name = "设备" + ((number + 1) - 10);
                }
            }

            NickNameInfoCache nickNameInfoCache = new NickNameInfoCache(id, name, rowMac, number);
            list.add(nickNameInfoCache);
        }
        cursor.close();
        db.close();

        return list;

    }

    /**
     * Inserts without checking for an existing row with the same number and mac, so repeated calls
     * can add duplicates.
     */
    public void add(NickNameInfoCache nickNameInfoCache,int type) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        // The table is chosen by type and iSelectChannelNum at call time, so that flag must hold
        // the same value as when the name was looked up.
        if(type == 0){

            if(DeviceListActivity.iSelectChannelNum == 6){
                db.execSQL("insert into inputName06 (custom_name,custom_mac,custom_number) values (?,?,?)",
                        new Object[]{nickNameInfoCache.getName(),
                                nickNameInfoCache.getMac(),
                                nickNameInfoCache.getNumber()});
            }else{
                db.execSQL("insert into inputName (custom_name,custom_mac,custom_number) values (?,?,?)",
                        new Object[]{nickNameInfoCache.getName(),
                                nickNameInfoCache.getMac(),
                                nickNameInfoCache.getNumber()});
            }

        }else {
            if(DeviceListActivity.iSelectChannelNum == 6){
                db.execSQL("insert into outputName06 (custom_name,custom_mac,custom_number) values (?,?,?)",
                        new Object[]{nickNameInfoCache.getName(),
                                nickNameInfoCache.getMac(),
                                nickNameInfoCache.getNumber()});
            }else{
                db.execSQL("insert into outputName (custom_name,custom_mac,custom_number) values (?,?,?)",
                        new Object[]{nickNameInfoCache.getName(),
                                nickNameInfoCache.getMac(),
                                nickNameInfoCache.getNumber()});
            }

        }

        db.close();
    }

    /**
     * Renames every row that matches number and mac in the chosen table; if no row matches,
     * nothing is inserted, so findName must have created the row before.
     */
    public void updateName(String name, int number, String mac,int type) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        if(type == 0){

            if(DeviceListActivity.iSelectChannelNum == 6){
                db.execSQL("update inputName06 set custom_name=? where custom_number=? and custom_mac=?",
                        new Object[]{
                                name,
                                number,
                                mac});
            }else{
                db.execSQL("update inputName set custom_name=? where custom_number=? and custom_mac=?",
                        new Object[]{
                                name,
                                number,
                                mac});
            }

        }else {

            if(DeviceListActivity.iSelectChannelNum == 6){
                db.execSQL("update outputName06 set custom_name=? where custom_number=? and custom_mac=?",
                        new Object[]{
                                name,
                                number,
                                mac});
            }else{
                db.execSQL("update outputName set custom_name=? where custom_number=? and custom_mac=?",
                        new Object[]{
                                name,
                                number,
                                mac});
            }

        }

        db.close();
    }
}
