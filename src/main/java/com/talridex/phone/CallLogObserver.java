/*
 * Watches the call log and, on each change, reads its first row in the default sort order. It maps
 * that row's call type to a CallRecord direction code and hands that code, the number and the id
 * given at construction to CallRecord.onCallLogChange.
 */
package com.talridex.phone;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog.Calls;

/**
 * CallLog观察者，获取进出的来电历史记录。
 */

class CallLogObserver extends ContentObserver {

	private long callbackId = 0;
	private Context context = null;

	public CallLogObserver(Handler handler, Context ctx, long callbackId) {
		super(handler);
		this.callbackId = callbackId;
		this.context = ctx;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		int direction;
		ContentResolver cr = this.context.getContentResolver();
		Cursor c = cr.query(Calls.CONTENT_URI, new String[] { Calls._ID,
				Calls.TYPE, Calls.NUMBER }, null, null,
				Calls.DEFAULT_SORT_ORDER);
		if (c != null) {
			String number = null;
			// If the query returns no rows, type stays incoming and number stays null, so an empty
			// log is reported as an incoming call with no number.
			int type = Calls.INCOMING_TYPE;
			if (c.moveToFirst()) {
				type = c.getInt(c.getColumnIndex(Calls.TYPE));
				number = c.getString(c.getColumnIndex(Calls.NUMBER));
			}

			// 0: 来电, 1: 未接, 2: 其他(去电)
			if (type == Calls.INCOMING_TYPE) {
				direction = CallRecord.TYPE_INCOMING;
			} else if (type == Calls.MISSED_TYPE) {
				direction = CallRecord.TYPE_MISSED;
			} else {
				direction = CallRecord.TYPE_OUTGOING;
			}
			c.close();
			CallRecord.onCallLogChange(this.callbackId, direction, number);
		}
	}

}
