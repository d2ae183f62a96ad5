/*
 * Reads and deletes Android call-log rows through the ContentResolver, and keeps one
 * ContentObserver registered on the call log. getCount and getRecord each map this class's own
 * TYPE_ codes onto the provider's Calls type values, filter rows on Calls.TYPE, and close their
 * cursor before returning. registerCallback keeps its observer in a static field, so a later
 * registration first unregisters the earlier one.
 */
package com.talridex.phone;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog.Calls;

/**
 * 封装能获取通话记录的相关API
 */
public final class CallRecord {

    /**
     * These codes belong to this API, not to the provider. getCount and getRecord translate them
     * with a switch, and any other value is treated like TYPE_OUTGOING.
     */
    public static final int TYPE_INCOMING = 0;
    public static final int TYPE_MISSED = 1;
    public static final int TYPE_OUTGOING = 2;

    /**
    * 删除通话记录
    * @param context 该应用的Context
    * @param id 要删除的通话记录的id
    * @return 操作是否成功，如果该应用成功返回0，失败返回-1
    */
    public static int delete(Context context, int id) {
        // The id is an int, so the where clause is always _ID=<number> and needs no selection
        // arguments.
        int delLogRowCount = context.getContentResolver().delete(Calls.CONTENT_URI,
                Calls._ID + "=" + id, null);
        // Zero rows deleted, for example for an id no longer in the log, maps to -1. Any deletion
        // maps to 0.
        return delLogRowCount == 0 ? -1 : 0;
    }

    /**
    * 获取记录的指定类型通话记录数
     * @param context 该应用的Context
     * @param recordType 通话记录的类型
     * @return 获取指定类型的通话记录数
     */
    public static int getCount(Context context, int recordType) {
        String callType = "";
        // Only the row count is used, so just two columns are fetched.
        String[] projection = new String[] { Calls._ID, Calls.TYPE };
        String selection = Calls.TYPE + "=?";
        String sortOrder = null;
        switch (recordType) {
        case TYPE_INCOMING:
            callType = String.valueOf(Calls.INCOMING_TYPE);
            break;
        case TYPE_OUTGOING:
            callType = String.valueOf(Calls.OUTGOING_TYPE);
            break;
        case TYPE_MISSED:
            callType = String.valueOf(Calls.MISSED_TYPE);
            break;
        default:
            // Unknown codes fall back to outgoing calls. For example, recordType 7 counts outgoing
            // calls instead of failing.
            callType = String.valueOf(Calls.OUTGOING_TYPE);
            break;
        }
        String[] selectionArgs = { callType };
        Cursor callRecordCur = context.getContentResolver().query(Calls.CONTENT_URI,
                projection, selection, selectionArgs, sortOrder);
        // A null cursor, when the provider cannot be queried, is reported as -1, which can never
        // be a real count.
        if (null == callRecordCur)
            return -1;
        int totalLogRowCount = callRecordCur.getCount();
        callRecordCur.close();
        return totalLogRowCount;
    }

    /**
    * 获得指定的通话记录
     * @param context 该应用的Context
     * @param recordType 通话记录的类型
     * @param findIndex 记录的索引
     *     @return 指定的通话记录信息
     */
    public static CallRecordItem getRecord(Context context, int recordType, int findIndex) {
        CallRecordItem callRecord = new CallRecordItem();
        String callType = "";
        String[] projection = null; // 选取数据列，为null表示选取所有列
        String sortOrder = null;
        switch (recordType) {
        case TYPE_INCOMING:
            callType = String.valueOf(Calls.INCOMING_TYPE);
            break;
        case TYPE_OUTGOING:
            callType = String.valueOf(Calls.OUTGOING_TYPE);
            break;
        case TYPE_MISSED:
            callType = String.valueOf(Calls.MISSED_TYPE);
            break;
        default:
            callType = String.valueOf(Calls.OUTGOING_TYPE);
            break;
        }
        String selection = Calls.TYPE + "=?";
        String[] selectionArgs = { callType };
        // A null sortOrder leaves row order to the provider's default, so findIndex is a position
        // in that order, not an id.
        Cursor callRecordCur = context.getContentResolver().query(Calls.CONTENT_URI,
                projection, selection, selectionArgs, sortOrder);
        if (null == callRecordCur)
            return null;
        int totalLogRowCount = callRecordCur.getCount();
        // With 3 matching rows, findIndex 0 to 2 is read. An index of 3 or -1 closes the cursor
        // and returns null.
        if (findIndex >= totalLogRowCount || findIndex <= -1) {
            callRecordCur.close();
            return null;
        }
        callRecordCur.moveToPosition(findIndex);
        callRecord.setDuringTime(callRecordCur.getLong(callRecordCur
                .getColumnIndex(Calls.DURATION)));
        callRecord.setId(callRecordCur.getInt(callRecordCur.getColumnIndex(Calls._ID)));
        callRecord
                .setRecordType(callRecordCur.getInt(callRecordCur.getColumnIndex(Calls.TYPE)));
        callRecord.setNumber(callRecordCur.getString(callRecordCur.getColumnIndex(Calls.NUMBER)));
        // Calls.DATE is the call's start time in milliseconds since the epoch.
        callRecord.setStartTime(callRecordCur.getLong(callRecordCur.getColumnIndex(Calls.DATE)));
        callRecordCur.close();
        return callRecord;
    }
    
    /** The observer the last registerCallback registered, or null before the first call. */
    private static ContentObserver callLogObserver;

    /**
     * Observer callbacks run on the main thread through this Handler. Passing true also reports
     * changes to individual rows under the call log URI. Each call replaces the observer that the
     * call before registered.
     */
    public static void registerCallback(Context context, long callback) {
        Handler observerHandler = new Handler(Looper.getMainLooper());
        ContentObserver observer = new CallLogObserver(observerHandler, context, callback);
        if (callLogObserver != null) {
            // Without this call the earlier observer would stay registered with the resolver
            // alongside the new one, and both would see each change.
            context.getContentResolver().unregisterContentObserver(callLogObserver);
        }
        // The field must point to the new observer so that the next call can unregister it.
        callLogObserver = observer;
        context.getContentResolver().registerContentObserver(
                Calls.CONTENT_URI, true, observer);
    }
    
    /**
     * 数据库中通话记录变化时，通过native层
     * 通知有关通话记录变化。
     * @param callbackId 注册通话记录变化回调时传入的Id
     * @param changedItemId 数据库中发生变化的条目的ID
     * @param number 数据库中发生变化的条目的电话号码
     */
    static public native void onCallLogChange(long callbackId, int changedItemId, String number);
    
}
