/*
 * Abstract messaging API shared with native code. Subclasses implement sending, notification
 * registration, folder counting, lookup, storage and deletion. They report events through the
 * native messageCallback, using callback handles passed in by the caller. getMessageInstance hands
 * out the SMS implementation as a lazily created singleton. The protected helper counts read and
 * unread rows of a provider folder.
 */
package com.talridex.message;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.talridex.device.DeviceInfo;
import com.talridex.util.EngineFeature;

public abstract class Message implements EngineFeature{

  /**
   * Shared by every call with type 0; created on first request and never replaced afterwards.
   */
  private static Message instance = null;

  public abstract int sendMsg(Context context, MessageContent message);

  public abstract void registerSendSuccessNotify(Context context,
      long sendSuccessCallbackContext);

  public abstract void registerSendFailureNotify(Context context,
      long sendFailureCallbackContext);

  public abstract void registerArrivedNotify(Context context, long arrivedCallbackContext);

  public abstract int[] getMessageQuantity(Context context, String folderName);

  public abstract int deleteMessage(Context context, String msgID);

  public abstract MessageContent getMessageFromIndex(Context context, String folderName, int index);

  /**
   * 保存一条短信到指定目录(草稿，已发，收件箱等)
   * @return  非空，则表示保存成功； null则表示保存失败
   */
  public abstract String createMessage(Context context, MessageContent message, String folderName);

  // resultCode: 0 = sent, 1 = send failed, 2 = arrived
  public native void messageCallback(MessageContent message, int resultCode, long callback, int failreason);

  public static Message getMessageInstance(int type) {
    Message messageInstance = null;
    // Type 0 picks the legacy backend below Donut and the modern one otherwise; types 1, 2 and any
    // other value return null.
    switch(type) {
      case 0 : {
        if (instance == null) {
          if (DeviceInfo.getApiLevel() < Build.VERSION_CODES.DONUT) {
            instance = new LegacySmsMessage();
          } else {
            instance = new ModernSmsMessage();
          }
        }
        messageInstance = instance;
        break;
      }
      case 1 : {
        // no implementation for this type
        break;
      }
      case 2 : {
        // no implementation for this type
        break;
      }
    }
    return messageInstance;
  }

  protected final int[] getMessageQuantity (Context context, Uri uri, String folderName) {
    int no[] = {0, 0};
    uri = Uri.withAppendedPath(uri, (null == folderName ? "draft" : folderName));
    // Example: 3 read and 2 unread rows give {3, 2}. A failed read query returns null, while a
    // failed unread query leaves the second slot at 0.
    int readNo = countRows(context, uri, "read = ?", new String[]{"1"});
    if (readNo == -1) {
      return null;
    } else {
      no[0] = readNo;
    }
    int unreadNo = countRows(context, uri, "read = ?", new String[]{"0"});
    if (unreadNo != -1) {
      no[1] = unreadNo;
    }
    return no;
  }

  private int countRows(Context context, Uri uri, String selection,
      String[] selectionArgs) {
    Cursor cursor =  context.getContentResolver().query(uri, new String[]{"_id"},
        selection, selectionArgs, null);
    // -1 marks a null cursor so callers can tell a failed query from an empty folder.
    if (null == cursor) {
      return -1;
    }
    int rows = cursor.getCount();
    cursor.close();
    return rows;
  }

}
