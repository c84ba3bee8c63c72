/*
 * Stores and reads log entries in a LogInfo table inside a device.db SQLite file in the app's
 * files directory. The constructor opens or creates that file, wraps the handle in a DBBaseDao,
 * and creates the table if it is missing. Reads go through DBBaseDao with a shared row mapper that
 * turns each row into a LogInfoCache. Inserts and deletes use the handle directly. Once closeDb
 * has run, no other method should be called on the instance.
 */
package com.example.mytt.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.mytt.data.LogInfoCache;

import java.util.ArrayList;

public class LogInfoDao {
	DBBaseDao mBaseDao ;
	/**
	 * This instance's own handle; closeDb closes it and no other LogInfoDao's.
	 */
	SQLiteDatabase mDB ;
	
	public LogInfoDao(Context mContext){
		mDB = SQLiteDatabase.openOrCreateDatabase(mContext.getFilesDir().getAbsolutePath()+"/device.db", null);
		if(mDB!=null){
			mBaseDao = new DBBaseDao(mDB);
		}
		
		// The table is created only when absent, so rows written by earlier instances are kept.
		if(!mBaseDao.tabIsExist("LogInfo")){
			mDB.execSQL(DBContent.DeviceInfo.getCreateLogSQL());
		}
	}
	
	public ArrayList<LogInfoCache> queryAllLog(){
		// Returns the newest rows first. LogTime is compared as stored text, so the order is only
		// chronological if the times are written in a sortable format.
		return mBaseDao.queryForListBySql("select * from LogInfo ORDER BY LogTime DESC", mRowMapper, null);
	}
	
	/**
	 * Returns 0 when the row is stored and -1 when the insert fails or throws.
	 */
	public int insertSingleData(LogInfoCache logInfo){
		try {
			// SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so both
			// paths below map to -1.
			if (mDB.insert("LogInfo", null, makeValues(logInfo)) == -1) {
				return -1 ;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1 ;
		}
		return 0 ;
	}
	
	/**
	 * Only the name, state and time are written. The id in LogInfoCache is never written here.
	 */
	private ContentValues makeValues(LogInfoCache logInfo){
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("LogName", logInfo.getLogName());
		mContentValues.put("LogState", logInfo.getLogState());
		mContentValues.put("LogTime", logInfo.getLogTime());
		return mContentValues ;
	}
	
	public void closeDb(){
		mDB.close();
	}
	
	/**
	 * Static and stateless, so all instances share it. LogID is copied in through setId because
	 * the three-argument constructor takes no id.
	 */
	private static final SQLiteTemplate.RowMapper<LogInfoCache> mRowMapper = new SQLiteTemplate.RowMapper<LogInfoCache>() {
		@Override
		public LogInfoCache mapRow(Cursor mCursor, int rowNum) {
			LogInfoCache mLogInfoCache = null;
			int id = mCursor.getInt(mCursor.getColumnIndex("LogID"));
			String LogName = mCursor.getString(mCursor.getColumnIndex("LogName"));
			String LogState = mCursor.getString(mCursor.getColumnIndex("LogState"));
			String LogTime = mCursor.getString(mCursor.getColumnIndex("LogTime"));
			mLogInfoCache = new LogInfoCache(LogName,LogState, LogTime);
			mLogInfoCache.setId(id);
			return mLogInfoCache;
		}
	};

	public void deleteAllData() {
		// An empty where clause with no arguments removes every row in LogInfo. The returned count
		// is only logged.
		int count = mDB.delete("LogInfo", "", null);
		Log.e("\u5220\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u501f\u5907", "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c\u951f\u65a4\u62f7"+count);
	}
}
