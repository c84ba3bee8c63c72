/*
 * Defines the SQLite schema of custom.db: one table for custom entries and four name tables that
 * map a mac and a number to a display name, split into input and output tables, each with a plain
 * and a 06 variant. SQLiteOpenHelper calls onCreate only when the database file does not exist
 * yet, so edits here reach only fresh installs unless the version is raised.
 */
package com.example.mytt.DBHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/** * 继承SQLiteOpenHelper, 实现DatabaseHelper类中的onCreate、onUpgrade方法 * */
public class DBHelper extends SQLiteOpenHelper
{
    private static final String DB_NAME = "custom.db";
    /**
     * Version passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on existing
     * databases.
     */
    private static final int version = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // custom_numbering holds an int array that DBServer turns into text first; SQLite does not
        // enforce the (20) sizes, so longer values are still stored.
        String SQL1 ="CREATE TABLE IF NOT EXISTS custom " +
                "(custom_id integer primary key autoincrement not null," +
                "custom_name varchar(20) not null, " +
                "custom_action integer(20) not null," +
                "custom_numbering varchar(20) not null," +
                "custom_cycle integer(20) not null," +
                "custom_delay integer(20) not null)";

        // The four name tables share one layout; custom_number and custom_mac together are the
        // lookup key that DBServer queries on, though nothing here makes that pair unique.
        String SQL2 ="CREATE TABLE IF NOT EXISTS inputName" +
                " (custom_id integer primary key autoincrement not null," +
                "custom_name varchar(20) not null," +
                "custom_mac varchar(20) not null," +
                "custom_number integer not null)";

        String SQL3 ="CREATE TABLE IF NOT EXISTS outputName" +
                " (custom_id integer primary key autoincrement not null," +
                "custom_name varchar(20) not null," +
                "custom_mac varchar(20) not null," +
                "custom_number integer not null)";


        String SQL4 ="CREATE TABLE IF NOT EXISTS inputName06" +
                " (custom_id integer primary key autoincrement not null," +
                "custom_name varchar(20) not null," +
                "custom_mac varchar(20) not null," +
                "custom_number integer not null)";

        String SQL5 ="CREATE TABLE IF NOT EXISTS outputName06" +
                " (custom_id integer primary key autoincrement not null," +
                "custom_name varchar(20) not null," +
                "custom_mac varchar(20) not null," +
                "custom_number integer not null)";

                // IF NOT EXISTS makes each statement harmless if a table is already there.
                db.execSQL(SQL1);
                db.execSQL(SQL2);
                db.execSQL(SQL3);

                db.execSQL(SQL4);
                db.execSQL(SQL5);

        Log.d("my", "create table custom:" + SQL1);
        Log.d("my", "create table custom:" + SQL2);
        Log.d("my", "create table custom:" + SQL3);

    }

    /**
     * Empty, so raising the version neither alters nor adds tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
