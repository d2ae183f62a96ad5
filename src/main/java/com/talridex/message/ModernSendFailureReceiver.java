/*
 * Reports failed sends from the modern SMS backend. For any non-OK result on the shared send
 * action, it maps the radio error to a reason code and rebuilds the text from the intent extras.
 * It stores that text in the failed folder and calls the owner's native failure callback. Success
 * broadcasts on the same action are handled by the success receiver instead.
 */
package com.talridex.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;

final class ModernSendFailureReceiver extends BroadcastReceiver {

  final ModernSmsMessage owner;

  ModernSendFailureReceiver(ModernSmsMessage modernSmsMessage) {
    owner = modernSmsMessage;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    int resultCode = getResultCode();
    if (Activity.RESULT_OK != resultCode) {
      // failure reason code handed to the native callback
      int reason;
      // Example: RESULT_ERROR_RADIO_OFF and RESULT_ERROR_NO_SERVICE both give 2, NULL_PDU gives 4,
      // and anything else gives 0.
      switch (resultCode) {
        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
          reason = 0;
          break;
        case SmsManager.RESULT_ERROR_RADIO_OFF:
        case SmsManager.RESULT_ERROR_NO_SERVICE:
          reason = 2;
          break;
        case SmsManager.RESULT_ERROR_NULL_PDU:
          reason = 4;
          break;
        default:
          reason = 0;
      }
      Bundle bundle = intent.getExtras();
      // Without extras nothing is saved or reported.
      if (null != bundle) {
        MessageContent message = new MessageContent();
        message.setBody(bundle.getString("body"));
        message.setDestAddr(new String[]{bundle.getString("address")});
        message.setSubject(bundle.getString("subject"));
        message.setMsgId(owner.createMessage(context, message,  "failed"));
        owner.messageCallback(message, 1, owner.sendFailureCallback, reason);  
      }
    }

  }
}
