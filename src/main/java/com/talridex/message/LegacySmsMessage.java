/*
 * SMS backend for API levels below Donut, built on the GSM-only SmsManager. sendMsg sends one text
 * per recipient. Each text carries a broadcast PendingIntent whose extras let the send-result
 * receivers rebuild and store the message. This class owns the failure receiver, while SmsMessage
 * manages the success and arrival receivers.
 */
package com.talridex.message;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.gsm.SmsManager;
import android.util.Log;

import com.talridex.util.EngineFeature;
import com.talridex.util.XfaceUtils;

public class LegacySmsMessage extends SmsMessage implements EngineFeature {

	private BroadcastReceiver sendFailureReceiver;
	/**
	 * Static counter giving every PendingIntent its own request code, so intents that differ only
	 * in extras do not resolve to one PendingIntent with stale extras.
	 */
	private static int sentRequestCode = 0;

	@Override
	public void registerSendFailureNotify(Context context,
			long sendFailureCallbackContext) {
		this.sendFailureCallback = sendFailureCallbackContext;
		// A 0 handle with a live receiver unregisters it; otherwise a receiver is created only
		// when none exists, so repeat calls just swap the stored handle.
		if (0 == sendFailureCallback && null != sendFailureReceiver) {
			context.unregisterReceiver(sendFailureReceiver);
			sendFailureReceiver = null;
		} else if (null == sendFailureReceiver) {
			sendFailureReceiver = new LegacySendFailureReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(sendAction);
			context.registerReceiver(sendFailureReceiver, filter);
		}
	}

	/**
	 * 发送多短信
	 */
	public int sendMsg(Context context, MessageContent message) {

		String[] dest = message.getDestAddr();
		if (null == dest) {
			return -1;
		}
		for (int i = 0, length=dest.length; i < length; i++) {
			final SmsManager smsManager = SmsManager.getDefault();
			// Prepare intent for indicate SMS message sent result
			Intent intent = new Intent(sendAction);
			intent.putExtra("address",
					message.getDestAddr()[i]);
			if (!XfaceUtils.isBlank(message.getBody())) {
				intent.putExtra("body", message.getBody());
			}
			if (!XfaceUtils.isBlank(message.getSubject())) {
				intent.putExtra("subject",
						message.getSubject());
			}

			PendingIntent sentPendingIntent = PendingIntent.getBroadcast(
					context, sentRequestCode++, intent, 0);
			try {
				smsManager.sendTextMessage(message.getDestAddr()[i], null,
						message.getBody(), sentPendingIntent, null);
			} catch (Exception e) {
				Log.i("xface", e.toString());
				// Returns at the first exception, after earlier recipients were already sent; an
				// empty array sends nothing and returns 0.
				return -1;
			}
		}
		return 0;
	}

}
