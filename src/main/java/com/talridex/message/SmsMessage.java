package com.talridex.message;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.talridex.util.XfaceUtils;

public abstract class SmsMessage extends Message{

  final static Uri smsUri = Uri.parse("content://sms/");
  /**
   * The same action string in every instance; the success and failure receivers both listen on it
   * and split broadcasts by result code.
   */
  public final String sendAction;
  /**
   * Native callback handles; 0 is the value that asks for unregistration.
   */
  protected long sendSuccessCallback = 0;
  protected long sendFailureCallback = 0;
  protected long arrivedCallback = 0;

  private BroadcastReceiver sendSuccessReceiver;
  private BroadcastReceiver arrivedReceiver;

  public SmsMessage() {
    super();
    sendAction = "com.talridex.message.SENDMESSAGE";
  }

  @Override
  public void registerArrivedNotify(Context context, long arrivedCallbackContext) {
    this.arrivedCallback = arrivedCallbackContext;
    // A 0 handle with a live receiver unregisters it; otherwise a receiver is created only when
    // none exists, so later calls just replace the handle the receiver reads.
    if (0 == arrivedCallback && null != arrivedReceiver) {
      context.unregisterReceiver(arrivedReceiver);
      arrivedReceiver = null;
    } else if (null == arrivedReceiver) {
      arrivedReceiver = new InboxArrivedReceiver(this);
      IntentFilter filter = new IntentFilter();
      filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
      context.registerReceiver(arrivedReceiver, filter);
    }
  }

  @Override
  public void registerSendSuccessNotify(Context context,
      long sendSuccessCallbackContext) {
    this.sendSuccessCallback = sendSuccessCallbackContext;
    if (0 == sendSuccessCallback && null != sendSuccessReceiver) {
      context.unregisterReceiver(sendSuccessReceiver);
      sendSuccessReceiver = null;
    } else if (null == sendSuccessReceiver) {
      sendSuccessReceiver = new SendResultReceiver(this);
      IntentFilter filter = new IntentFilter();
      filter.addAction(sendAction);
      context.registerReceiver(sendSuccessReceiver, filter);
    }
  }


  /**
   * Expects a cursor positioned on a row holding the six columns the inbox query projects; any
   * nonzero read value counts as read.
   */
  final MessageContent readMessage(Cursor cursor) {
    MessageContent message = new MessageContent();
    message.setMsgId(cursor.getString(cursor.getColumnIndex("_id")));
    message.setBody(cursor.getString(cursor.getColumnIndex("body")));
    message.setDate(cursor.getLong(cursor.getColumnIndex("date")));
    message.setDestAddr(new String[] {cursor.getString(cursor.getColumnIndex("address"))});
    message.setDoesRead((0 == cursor.getInt(cursor.getColumnIndex("read"))) ? false : true);
    message.setMsgType(0);
    message.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
    return message;
  }

  @Override
  public String createMessage(Context context, MessageContent message, String folderName) {
    String dest[] = message.getDestAddr();
    if (null == dest) {
      return null;
    }
    if (null == folderName) {
      folderName ="draft";
    }
    ContentValues values = new ContentValues();
    if (!XfaceUtils.isBlank(message.getBody())) {
      values.put("body", message.getBody());
    }
    if (!XfaceUtils.isBlank(message.getSubject())) {
      values.put("subject", message.getSubject());
    }
    values.put("read", message.getDoesRead());
    // Only the first address is stored, so a multi-recipient message keeps one row.
    values.put("address", message.getDestAddr()[0]);
    Uri inserted = context.getContentResolver().insert(Uri.withAppendedPath(smsUri, folderName), values);
    if (null == inserted) {
      return null;
    }
    // The last segment of the inserted URI becomes the message id; callers treat null as a failed
    // save.
    return inserted.getLastPathSegment();
  }

  @Override
  public int deleteMessage(Context context, String msgID) {
    Uri uri = Uri.withAppendedPath(smsUri, msgID);
    int rows = context.getContentResolver().delete(uri, null, null);
    if (0 == rows) {
      return -1;
    }
    return 0;
  }


  @Override
  public MessageContent getMessageFromIndex(Context context,
      String folderName, int index) {
    folderName = (null == folderName ? "draft" : folderName);
    MessageContent entry = new MessageContent();
    // Null projection and sort order return all columns in provider order, so index counts rows in
    // that order.
    Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(smsUri, folderName),
        null, null, null, null);
    // moveToPosition fails for negative or past-the-end indexes, which, like a null cursor, yields
    // null.
    if (null != cursor && cursor.moveToPosition(index)) {
      entry.setBody(cursor.getString(cursor.getColumnIndex("body")));
      entry.setDate(cursor.getLong(cursor.getColumnIndex("date")));
      entry.setDestAddr(new String[] {cursor.getString(cursor.getColumnIndex("address"))});
      // Here only read == 1 counts as read, unlike readMessage, which accepts any nonzero value.
      entry.setDoesRead((1 == cursor.getInt(cursor.getColumnIndex("read"))) ? true : false);
      entry.setMsgId(cursor.getString(cursor.getColumnIndex("_id")));
      entry.setMsgType(0);
      entry.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
      cursor.close();
    } else {
      if (null != cursor) {
        cursor.close();
      }
      entry = null;
    }
    return entry;
  }

  @Override
  public int[] getMessageQuantity(Context context, String folderName) {
    return super.getMessageQuantity(context, smsUri, folderName);
  }
}
