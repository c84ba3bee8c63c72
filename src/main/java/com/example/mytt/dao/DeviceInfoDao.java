/*
 * Stores device records, each a name, password, MAC address and type, in the DeviceInfo table of
 * device.db under the app's files directory. The constructor opens the database and creates the
 * table when it is absent, and must run before any other call; the handle stays open until
 * closeDb. Existence check, lookup, updates and deletes all select rows by deviceMacAddress, and
 * reads map cursor rows to DeviceInfoCache through the static row mapper.
 */
package com.example.mytt.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.mytt.data.DeviceInfoCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 描述:本地数据库操作类
 *
 */
public class DeviceInfoDao {
	/**
	 * This instance's own handle; closeDb closes it and no other DeviceInfoDao's.
	 */
	SQLiteDatabase mDB;
	/**
	 * Used for the table check and for list queries; writes go straight to mDB.
	 */
	DBBaseDao mBaseDao;

	public DeviceInfoDao(Context context) {
		mDB = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir()
				.getAbsolutePath() + "/device.db", null);

		if (mDB != null) {
			mBaseDao = new DBBaseDao(mDB);
		}

		if (!mBaseDao.tabIsExist("DeviceInfo")) {
			mDB.execSQL(DBContent.DeviceInfo.getCreateSQL());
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
	public DeviceInfoCache featchDeviceByID(String deviceMac) {

		String sql = "select * from DeviceInfo where "
				+ "deviceMacAddress" + " = ?";
		List<DeviceInfoCache> list = mBaseDao.queryForListBySql(sql,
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
	public ArrayList<DeviceInfoCache> queryAllDevice() {
		return mBaseDao.queryForListBySql("select * from DeviceInfo",
				mRowMapper, null);
	}

	/**
	 * 描述：插入一条数据
	 *
	 * @return
	 */
	public int insertSingleData(DeviceInfoCache pBuff) {
		// Callers get 0 on success and -1 on failure, never the new row ID.
		int rst = -1;
		try {
			// insert returns -1 rather than throwing when the insert fails, so that is passed on.
			rst = mDB.insert("DeviceInfo", null, makeValues(pBuff)) == -1 ? -1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
			rst = -1;
		}
		return rst;
	}

	/**
	 * All four values are written and ID is not, so ID is left to the table definition.
	 */
	private ContentValues makeValues(DeviceInfoCache pBuff) {
		ContentValues cv = new ContentValues();
		cv.put("deviceName", pBuff.getName());
		cv.put("devicePwd", pBuff.getPwd());
		cv.put("deviceMacAddress", pBuff.getMac());
		cv.put("deviceType",pBuff.getType());
		return cv;
	}

	/**
	 * 更新数据
	 */
	public int updateData(DeviceInfoCache bean) {
		// The MAC is the match key and is written back with the same value, so this cannot change
		// a device's MAC; updateDataByDeviceMac can, since its caller chooses the columns.
		return mDB.update("DeviceInfo", makeValues(bean),
						  "deviceMacAddress = ?",
						  new String[] { String.valueOf(bean.getMac()) });
	}

	/**
	 * 根据deviceMac更新device数据
	 *
	 * @param contentValues
	 * @param deviceMac
	 * @return
	 */
	public int updateDataByDeviceMac(ContentValues contentValues, String deviceMac) {
		return mDB.update("DeviceInfo", contentValues,
						  "deviceMacAddress" + " = ?",
						  new String[] { String.valueOf(deviceMac) });
	}

	public void closeDb() {
		mDB.close();
	}

	/**
	 * 描述：删除数据
	 *
	 * @param bean
	 * @return
	 */
	public int deleteData(DeviceInfoCache bean) {
		// Returns rows removed, 0 for an unknown MAC, or -1 when anything in the try throws,
		// including a null bean.
		try {
			return mDB.delete("DeviceInfo",
									"deviceMacAddress = ? ",
									new String[] {
											bean.getMac() });

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 描述：删除所有数据
	 *
	 */
	public void deleteAllData(){


		// An empty where clause adds no WHERE, so every row is removed and count is how many were.
		int count = mDB.delete("DeviceInfo",
				"",
				null);

		Log.e("\u5220\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u501f\u5907",
				"\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c\u951f\u65a4\u62f7" + count);

	}

	private static final SQLiteTemplate.RowMapper<DeviceInfoCache> mRowMapper = new SQLiteTemplate.RowMapper<DeviceInfoCache>() {

		public DeviceInfoCache mapRow(Cursor cursor, int rowNum) {
			String id = cursor.getString(cursor.getColumnIndex("ID"));
			String name = cursor.getString(cursor
					.getColumnIndex("deviceName"));
			String pwd = cursor.getString(cursor
					.getColumnIndex("devicePwd"));
			String mac = cursor.getString(cursor.getColumnIndex("deviceMacAddress"));
			String type = cursor.getString(cursor.getColumnIndex("deviceType"));

			return new DeviceInfoCache(id, name, pwd, mac, type);
		}
	};
}
