/*
 * Reacts to an incoming-SMS broadcast by reading the newest row of the SMS inbox and handing it to
 * the owner's native arrived callback. The owner must register this receiver.
 */
package com.talridex.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

final class InboxArrivedReceiver extends BroadcastReceiver {

	  final SmsMessage owner;

	  InboxArrivedReceiver(SmsMessage smsMessage) {
	    owner = smsMessage;
	  }

	  @Override
	  public void onReceive(Context context, Intent intent) {
	    Cursor cursor = context.getContentResolver().
	        query(Uri.withAppendedPath(SmsMessage.smsUri, "inbox"), new String[]{
	            "_id",
	            "body",
	            "date",
	            "address",
	            "read",
	            "subject"}, null, null, "date DESC");
	    if (null != cursor) {
	      MessageContent message = null;
	      // An empty inbox leaves message null, and the callback still fires with null; a null
	      // cursor skips the callback.
	      if (cursor.moveToFirst()) {
	        message = owner.readMessage(cursor);
	      }
	      cursor.close();
	      owner.messageCallback(message, 2 ,owner.arrivedCallback, 0);
	    } 
	  }
	}
