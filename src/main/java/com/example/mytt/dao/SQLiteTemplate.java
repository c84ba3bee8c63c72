package com.example.mytt.dao;

import android.database.Cursor;

/**
 * 查询结果映射：把游标的一行转成一个对象
 */
public class SQLiteTemplate {

    /**
     * Read only the current row. Moving or closing the cursor would break the caller's loop.
     */
    public interface RowMapper<T> {
        /**
         * @param cursor 已移到当前行的游标
         * @param rowNum 行号，从0开始
         */
        T mapRow(Cursor cursor, int rowNum);
    }
}
