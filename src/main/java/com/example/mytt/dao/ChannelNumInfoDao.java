/*
 * Stores a channel number per device, keyed by MAC address, in the DEVICE_CHANNEL_NUM table of
 * device.db under the app's files directory. The constructor opens the database and creates the
 * table when it is absent, and must run before any other call; the handle stays open until
 * closeDb. Lookups, updates and deletes all select rows by deviceMacAddress, and reads turn cursor
 * rows into ChannelNumInfo through the static row mapper.
 */
package com.example.mytt.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.mytt.data.ChannelNumInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 描述:本地数据库操作类
 *
 */
public class ChannelNumInfoDao {
	/**
	 * This instance's own handle; closeDb closes it and no other ChannelNumInfoDao's.
	 */
	SQLiteDatabase mDB;
	/**
	 * Used for the table check and for list queries; writes go straight to mDB.
	 */
	DBBaseDao mBaseDao;

	public ChannelNumInfoDao(Context context) {
		mDB = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir()
				.getAbsolutePath() + "/device.db", null);

		if (mDB != null) {
			mBaseDao = new DBBaseDao(mDB);
		}

		if (!mBaseDao.tabIsExist("DEVICE_CHANNEL_NUM")) {
			mDB.execSQL(DBContent.DeviceInfo.getCreateDeviceChannelNumSQL());
		}
	}

	/**
	 * 描述：判断设备是否存在
	 *
	 * @param deviceMac
	 * @return
	 */
	public Boolean isDeviceExist(String deviceMac) {
		// Runs the full lookup and row mapping of featchDeviceByID just to test whether a row
		// exists.
		return (featchDeviceByID(deviceMac) != null);
	}

	/**
	 * 描述：根据MAC地址获取设备
	 *
	 * @param deviceMac
	 * @return
	 */
	public ChannelNumInfo featchDeviceByID(String deviceMac) {

		String sql = "select * from DEVICE_CHANNEL_NUM where "
				+ "deviceMacAddress" + " = ?";
		List<ChannelNumInfo> list = mBaseDao.queryForListBySql(sql,
				mRowMapper, new String[] { String.valueOf(deviceMac) });

		// If several rows share the MAC, the first one SQLite returns is used, since the query has
		// no ORDER BY.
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
	public ArrayList<ChannelNumInfo> queryAllDevice() {
		// No placeholders in this query, so the selection arguments are null.
		return mBaseDao.queryForListBySql("select * from DEVICE_CHANNEL_NUM",
				mRowMapper, null);
	}

	/**
	 * 描述：插入一条数据
	 *
	 * @return
	 */
	public int insertSingleData(ChannelNumInfo pBuff) {
		int rst = -1;
		try {
			// Failed inserts come back from insert as -1 without throwing, so that is passed on.
			rst = mDB.insert("DEVICE_CHANNEL_NUM", null, makeValues(pBuff)) == -1 ? -1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
			rst = -1;
		}
		return rst;
	}

	/**
	 * ID is not written, so its value on insert is left to the table definition.
	 */
	private ContentValues makeValues(ChannelNumInfo pBuff) {
		ContentValues cv = new ContentValues();
		cv.put("deviceMacAddress", pBuff.getStrMac());
		cv.put("channelNum", pBuff.getStrChannelNum());
		return cv;
	}

	/**
	 * 更新数据
	 */
	public int updateData(ChannelNumInfo bean) {
		// Every row with the bean's MAC is rewritten; the return is the count changed, 0 when the
		// MAC is unknown.
		return mDB.update("DEVICE_CHANNEL_NUM", makeValues(bean),
						  "deviceMacAddress = ?",
						  new String[] { String.valueOf(bean.getStrMac()) });
	}

	/**
	 * 根据deviceMac更新device数据
	 *
	 * @param contentValues
	 * @param deviceMac
	 * @return
	 */
	public int updateDataByDeviceMac(ContentValues contentValues, String deviceMac) {
		// Only the columns the caller puts in contentValues change, so this can also change the
		// stored MAC itself.
		return mDB.update("DEVICE_CHANNEL_NUM", contentValues,
						  "deviceMacAddress" + " = ?",
						  new String[] { String.valueOf(deviceMac) });
	}

	public void closeDb() {
		mDB.close();
	}

	/**
	 * Returns rows removed, 0 for an unknown MAC, or -1 when anything in the try throws, such as a
	 * null bean.
	 */
	public int deleteData(ChannelNumInfo bean) {
		try {
			return mDB.delete("DEVICE_CHANNEL_NUM",
									"deviceMacAddress = ? ",
									new String[] {
											bean.getStrMac() });

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public void deleteAllData(){

		// An empty where clause adds no WHERE, so every row is removed and count is how many were.
		int count = mDB.delete("DEVICE_CHANNEL_NUM",
						  "",
						  null);

		Log.e("\u5220\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u501f\u5907",
				"\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c\u951f\u65a4\u62f7" + count);

	}

	private static final SQLiteTemplate.RowMapper<ChannelNumInfo> mRowMapper = new SQLiteTemplate.RowMapper<ChannelNumInfo>() {

		public ChannelNumInfo mapRow(Cursor cursor, int rowNum) {
			String id = cursor.getString(cursor.getColumnIndex("ID"));
			String deviceMac = cursor.getString(cursor
					.getColumnIndex("deviceMacAddress"));
			String channelNum = cursor.getString(cursor
					.getColumnIndex("channelNum"));

			return new ChannelNumInfo(id, deviceMac, channelNum);
		}
	};
}
