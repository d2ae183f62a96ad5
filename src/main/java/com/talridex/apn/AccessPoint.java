/*
 * Creates, deletes, lists, reads and selects APN entries through the telephony carriers content
 * provider, using the URIs and column names in ApnColumns. The create, delete and select methods
 * return int codes (0 success, 1 failure, 2 already exists, 3 not found), while the read methods
 * return AccessPointItem objects or null. createAPNNode leaves the id of the entry it made or
 * found in one static field that getCreatedAPNId reads, so the id must be fetched after a create
 * and before the next one.
 */
package com.talridex.apn;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

public final class AccessPoint {
	private static final int RESULT_SUCCESS = 0;
	private static final int RESULT_FAILURE = 1;
	private static final int RESULT_EXISTS = 2;
	private static final int RESULT_NOT_FOUND = 3;

	/**
	 * Starts at -1 and keeps its last value when an insert returns no URI, so a failed create does
	 * not clear it.
	 */
	private static int createdApnId = -1;
	
	public static int createAPNNode(Context context, String name, String apn,
			String proxy, String port, String userName, String passwd) {
		int rc = RESULT_SUCCESS;
		ContentResolver cr = context.getContentResolver();
		// Matching is by exact name; if several rows share that name, only the first row's id is
		// kept and nothing is inserted.
		Cursor c = cr.query(ApnColumns.carriersUri, new String[]{ApnColumns.idColumn}, "name=?", new String[]{name}, null);
		if (null != c && c.moveToFirst()) {
			createdApnId = c.getInt(c.getColumnIndex(ApnColumns.idColumn));
			c.close();
			rc = RESULT_EXISTS;
		} else {
			if (null != c) {
				c.close();
			}
			ContentValues values = new ContentValues();
			values.put(ApnColumns.nameColumn, name);
			values.put(ApnColumns.apnColumn, apn);
			values.put(ApnColumns.proxyColumn, proxy);
			values.put(ApnColumns.portColumn, port);
			values.put(ApnColumns.userColumn, userName);
			values.put(ApnColumns.passwordColumn, passwd);
			
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String numeric = tm.getSimOperator();
			String currentOperator = tm.getNetworkOperator();
			// 没有SIM卡时运营商编号为空字符串
			if (null != numeric && numeric.length() >= 3) {
				// For a SIM operator of 12345 this stores mcc 123 and mnc 45.
				values.put(ApnColumns.mccColumn, numeric.substring(0, 3));
				values.put(ApnColumns.mncColumn, numeric.substring(3));
			}
			if (null != currentOperator) {
				// The numeric column gets the network operator, not the SIM operator used for mcc
				// and mnc.
				values.put(ApnColumns.numericColumn, tm.getNetworkOperator());
			}
			
			Uri uri = cr.insert(ApnColumns.carriersUri, values);
			if (null != uri) {
				createdApnId = Integer.parseInt(uri.getLastPathSegment());
			} else {
				rc = RESULT_FAILURE;
			}
		}
		return rc;
	}

	public static int deleteAPNNode(Context context, int id) {
		int rc = RESULT_SUCCESS;
		ContentResolver cr = context.getContentResolver();
		int count = cr.delete(ApnColumns.carriersUri, "_id=?", new String[]{String.valueOf(id)});
		// Deleting zero rows reports not found; this method never returns RESULT_FAILURE.
		if (0 >= count) {
			rc = RESULT_NOT_FOUND;
		}
		return rc;
	}

	public static AccessPointItem[] getAPNList(Context context) {
		AccessPointItem[] list = null;
		
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(ApnColumns.carriersUri, new String[] {
				ApnColumns.idColumn, ApnColumns.nameColumn, ApnColumns.apnColumn }, null, null, null);
		// An empty table or a null cursor gives null rather than an empty array; items carry only
		// id, name and apn.
		if (null != c && c.getCount() > 0) {
			list = new AccessPointItem[c.getCount()];
			if (c.moveToFirst()) {
				int i = 0;
				do {
					int id = c.getInt(c.getColumnIndex(ApnColumns.idColumn));
					String apn = c.getString(c.getColumnIndex(ApnColumns.apnColumn));
					String name = c.getString(c.getColumnIndex(ApnColumns.nameColumn));
					list[i++] = new AccessPointItem(id, name, apn, null, null, null, null);
				} while(c.moveToNext());
			}
			c.close();
		} else if (null != c) {
			c.close();
		}
		return list;
	}

	public static AccessPointItem getAPNNodeInfo(Context context, int id) {
		String[] projection = {
				ApnColumns.idColumn,
				ApnColumns.nameColumn,
				ApnColumns.apnColumn,
				ApnColumns.userColumn,
				ApnColumns.passwordColumn,
				ApnColumns.proxyColumn,
				ApnColumns.portColumn
		};
		
		AccessPointItem item = null;
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(ApnColumns.carriersUri, projection, "_id=?", new String[]{String.valueOf(id)}, null);
		// Returns null when no row has that id.
		if (null != c && c.getCount() > 0) {
			if (c.moveToFirst()) {
				int _id = c.getInt(c.getColumnIndex(ApnColumns.idColumn));
				String apn = c.getString(c.getColumnIndex(ApnColumns.apnColumn));
				String name = c.getString(c.getColumnIndex(ApnColumns.nameColumn));
				String user = c.getString(c.getColumnIndex(ApnColumns.userColumn));
				String pwd = c.getString(c.getColumnIndex(ApnColumns.passwordColumn));
				String proxy = c.getString(c.getColumnIndex(ApnColumns.proxyColumn));
				String port = c.getString(c.getColumnIndex(ApnColumns.portColumn));
				c.close();
				item = new AccessPointItem(_id, name, apn, proxy, port, user, pwd);
			} else {
				c.close();
			}
		} else if (null != c) {
			c.close();
		}
		return item;
	}
	
	public static int getCreatedAPNId() {
		return createdApnId;
	}
	
	public static int setCurrentAPN(Context context, int id) {
		int rc = RESULT_SUCCESS;
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(ApnColumns.carriersUri, new String[]{ApnColumns.idColumn}, "_id=?", new String[]{String.valueOf(id)}, null);
		if (null == c || 0 >= c.getCount()) {
			rc = RESULT_NOT_FOUND;
		} else {
			ContentValues values = new ContentValues();
			values.put("apn_id", id);
			// The row must exist first; the preferred-APN update then counts as success only when
			// exactly one row changes.
			if (1 != cr.update(ApnColumns.preferApnUri, values, null, null)) {
				rc = RESULT_FAILURE;
			}
		}
		if (null != c) {
			c.close();
		}
		return rc;
	}
	
}
