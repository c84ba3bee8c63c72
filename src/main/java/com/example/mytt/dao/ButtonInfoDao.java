/*
 * Keeps button records, each an ID, a name and a device ID, in the ButtonInfo table of device.db
 * under the app's files directory. The constructor opens the database, wraps it in DBBaseDao and
 * creates the table when it is absent, so every other method relies on it having run; the handle
 * stays open until closeDb. Writes build their column map with makeValues, and reads go through
 * queryForListBySql with the static row mapper.
 */
package com.example.mytt.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ButtonInfoDao {
	/**
	 * This instance's own handle; closeDb closes it and no other ButtonInfoDao's.
	 */
	SQLiteDatabase mDB;
	/**
	 * Used for the table check and for list queries; inserts and updates go straight to mDB.
	 */
	DBBaseDao mBaseDao;

	public ButtonInfoDao(Context context) {
		mDB = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir()
				.getAbsolutePath() + "/device.db", null);

		if (mDB != null) {
			mBaseDao = new DBBaseDao(mDB);
		}

		if (!mBaseDao.tabIsExist("ButtonInfo")) {
			mDB.execSQL(DBContent.DeviceInfo.getCreateButtonSQL());
		}
	}

	// 通过设备ID获取按钮列表
	public ArrayList<ButtonInfoCache> queryAllButton(String deviceID) {

		// Rows come back ordered by ID, so the list follows button IDs; the device ID is bound as
		// an argument, and a null one is bound as the text "null".
		String sql = "select * from ButtonInfo where deviceID = ?"
				+ " ORDER BY ID ASC";
		return mBaseDao.queryForListBySql(sql, mRowMapper,
				new String[] { String.valueOf(deviceID) });

	}

	/* 插入一条按钮数据 */
	public int insertSingleData(ButtonInfoCache pBuff) {
		int rst = -1;
		try {
			// SQLiteDatabase.insert reports a failed insert, e.g. a duplicate ID, by returning -1
			// rather than throwing, so that is passed on.
			rst = mDB.insert("ButtonInfo", null, makeValues(pBuff)) == -1 ? -1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
			rst = -1;
		}
		return rst;
	}

	private ContentValues makeValues(ButtonInfoCache pBuff) {
		ContentValues cv = new ContentValues();
		cv.put("ID", pBuff.getId());
		cv.put("buttonName", pBuff.getName());
		cv.put("deviceID", pBuff.getDeviceID());
		return cv;
	}

	/* 关闭数据库 */
	public void closeDb() {
		mDB.close();
	}

	/**
	 * Matches on both ID and device ID and returns the number of rows changed, 0 when none match;
	 * makeValues also writes ID and deviceID, which keep the values they were matched on.
	 */
	public int updateData(ButtonInfoCache pBuff) {
		return mDB.update("ButtonInfo", makeValues(pBuff), "ID = "
				+ pBuff.getId() + " and " + "deviceID = ?",
				new String[] { String.valueOf(pBuff.getDeviceID()) });

	}

	private static final SQLiteTemplate.RowMapper<ButtonInfoCache> mRowMapper = new SQLiteTemplate.RowMapper<ButtonInfoCache>() {

		public ButtonInfoCache mapRow(Cursor cursor, int rowNum) {

			int id = cursor.getInt(cursor.getColumnIndex("ID"));
			String name = cursor.getString(cursor.getColumnIndex("buttonName"));
			String deviceID = cursor.getString(cursor
					.getColumnIndex("deviceID"));

			// A row named exactly 设备 gets its ID appended, so ID 3 is shown as 设备3; other names
			// pass through unchanged.
			if (name.equals("设备")) {
				name = name + id;
			}

			return new ButtonInfoCache(id, name, deviceID);
		}
	};
}
