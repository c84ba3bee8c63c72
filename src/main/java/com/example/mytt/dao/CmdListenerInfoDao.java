/*
 * Stores command listener entries, each a name, listen data, send data and a state, in the
 * CmdListenerInfo table of device.db. The constructor opens the database and creates the table
 * when it is absent, and must come first; the handle stays open until closeDb. Lookup, existence
 * check and update select rows by CmdName while delete selects by ListenerID, and reads map cursor
 * rows to CmdListenerInfoCache with the static row mapper.
 */
package com.example.mytt.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.mytt.data.CmdListenerInfoCache;

import java.util.ArrayList;
import java.util.List;

public class CmdListenerInfoDao {
	/**
	 * This instance's own handle; closeDb closes it and no other CmdListenerInfoDao's.
	 */
	SQLiteDatabase mDB;
	/**
	 * Used for the table check and for list queries; writes go straight to mDB.
	 */
	DBBaseDao mBaseDao;

	public CmdListenerInfoDao(Context context) {
		mDB = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir()
				.getAbsolutePath() + "/device.db", null);

		if (mDB != null) {
			mBaseDao = new DBBaseDao(mDB);
		}

		if (!mBaseDao.tabIsExist("CmdListenerInfo")) {
			mDB.execSQL(DBContent.DeviceInfo.getCreateListenerSQL());
		}
	}

	/**
	 * 描述：判断指令是否存在
	 * 
	 * @param cmdName
	 * @return
	 */
	public Boolean isCmdExist(String cmdName) {
		return (featchCmdByName(cmdName) != null);
	}

	/**
	 * 描述：根据name获取指令
	 * 
	 * @param cmdName
	 * @return
	 */
	public CmdListenerInfoCache featchCmdByName(String cmdName) {

		String sql = "select * from CmdListenerInfo where "
				+ "CmdName" + " = ?";
		List<CmdListenerInfoCache> list = mBaseDao.queryForListBySql(
				sql, mRowMapper,
				new String[] { String.valueOf(cmdName) });

		// When several rows share the name, the first one SQLite returns is used.
		if (list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}

	/**
	 * 描述：查询全部数据
	 * 
	 * @return
	 */
	public ArrayList<CmdListenerInfoCache> queryAllListener() {
		return mBaseDao.queryForListBySql(
				"select * from CmdListenerInfo", mRowMapper,
				null);
	}

	/**
	 * 描述：插入一条数据
	 * 
	 * @return
	 */
	public int insertSingleData(CmdListenerInfoCache pBuff) {
		int rst = -1;
		try {
			// insert returns -1 on failure instead of throwing, so that is passed on.
			rst = mDB.insert("CmdListenerInfo", null, makeValues(pBuff)) == -1 ? -1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
			rst = -1;
		}
		return rst;
	}

	/**
	 * ListenerID is not written, so inserts leave it to the table definition.
	 */
	private ContentValues makeValues(CmdListenerInfoCache pBuff) {
		ContentValues cv = new ContentValues();
		cv.put("CmdName", pBuff.getName());
		cv.put("ListData", pBuff.getListenerData());
		cv.put("SendData", pBuff.getSendData());
		cv.put("ListenerState",pBuff.getListenerState());
		return cv;
	}

	/* 关闭数据库 */
	public void closeDb() {
		mDB.close();
	}

	/**
	 * 描述：删除数据
	 * 
	 * @param bean
	 * @return
	 */
	public int deleteData(CmdListenerInfoCache bean) {
		try {
			// The numeric ID is turned into text with + "" because selection arguments are
			// strings; returns rows removed, or -1 on any exception.
			return mDB.delete("CmdListenerInfo",
					"ListenerID = ? ",
					new String[] { bean.getId() + "" });

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 描述：更新数据
	 * 
	 * @param bean
	 * @return
	 */
	public int updateData(CmdListenerInfoCache bean) {
		// CmdName is both the match key and one of the written values, so this cannot rename a
		// command; it rewrites the data and state of every row with that name.
		return mDB.update("CmdListenerInfo", makeValues(bean),
				"CmdName = ?",
				new String[] { String.valueOf(bean.getName()) });
	}

	private static final SQLiteTemplate.RowMapper<CmdListenerInfoCache> mRowMapper = new SQLiteTemplate.RowMapper<CmdListenerInfoCache>() {

		public CmdListenerInfoCache mapRow(Cursor cursor, int rowNum) {
			int id = cursor.getInt(cursor.getColumnIndex("ListenerID"));
			String name = cursor.getString(cursor
					.getColumnIndex("CmdName"));
			String data = cursor.getString(cursor
					.getColumnIndex("ListData"));
			String sendData = cursor.getString(cursor
					.getColumnIndex("SendData"));
			String state = cursor.getString(cursor.getColumnIndex("ListenerState"));

			// State is the second constructor argument, ahead of the name, unlike the order the
			// columns are read.
			return new CmdListenerInfoCache(id,state,name, data, sendData);
		}
	};
}
