/*
 * Thin wrapper over one SQLiteDatabase supplied by the caller. The caller keeps ownership and must
 * leave the database open while this object is used.
 */
package com.example.mytt.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 各DAO共用的查询操作
 */
public class DBBaseDao {
    private SQLiteDatabase mDB;

    public DBBaseDao(SQLiteDatabase db) {
        mDB = db;
    }

    /**
     * 判断表是否存在
     */
    public boolean tabIsExist(String table) {
        // The table name is bound as an argument, so names containing quotes need no escaping.
        Cursor cursor = mDB.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?",
                new String[] { table });
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 执行查询，每行交给mapper转换；没有数据时返回空列表
     */
    public <T> ArrayList<T> queryForListBySql(String sql, SQLiteTemplate.RowMapper<T> mapper, String[] args) {
        ArrayList<T> list = new ArrayList<T>();
        Cursor cursor = mDB.rawQuery(sql, args);
        try {
            int rowNum = 0;
            while (cursor.moveToNext()) {
                list.add(mapper.mapRow(cursor, rowNum++));
            }
        } finally {
            // The cursor closes even if the mapper throws; the partial list is then discarded
            // along with the exception.
            cursor.close();
        }
        return list;
    }
}
