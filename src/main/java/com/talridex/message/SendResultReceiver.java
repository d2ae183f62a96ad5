/*
 * Handles the send-result broadcast when the radio reports success. It rebuilds the message from
 * the intent extras, saves it to the sent folder, and reports it with result code 0 through the
 * owner's success handle.
 */
package com.talridex.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class SendResultReceiver extends BroadcastReceiver {

	  final SmsMessage owner;

	  SendResultReceiver( SmsMessage smsMessage ){
	    owner = smsMessage;
	  }

	  @Override
	  public void onReceive(Context context, Intent intent) {
	    // Every non-OK result is ignored here; the failure receivers on the same action handle
	    // those.
	    switch (getResultCode()) {
	      case Activity.RESULT_OK:
	        Bundle bundle = intent.getExtras();
	        if (null != bundle) {
	          MessageContent message = new MessageContent();
	          message.setBody(bundle.getString("body"));
	          message.setDestAddr(new String[]{bundle.getString("address")});
	          message.setSubject(bundle.getString("subject"));
	          message.setMsgId(owner.createMessage(context, message,  "sent"));
	          owner.messageCallback(message, 0, owner.sendSuccessCallback, 0);
	        }
	        break;
	    }
	  }

	}
