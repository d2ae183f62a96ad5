/*
 * Checks CallRecord against Robolectric's call log. The test inserts call rows as the phone would,
 * then expects three things from CallRecord: counts by type, reads within a type newest first, and
 * deletes by id. The engine log must show one onCallLogChange line per change, with the callback
 * id, a kind number and the phone number.
 */
package com.talridex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.provider.CallLog.Calls;

import com.talridex.stubs.AppRun;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallRecordTest {

    /** What the phone does when a call ends: writes it to the call log. */
    private static int call(Context context, String number, int type, long date, long duration) {
        ContentValues values = new ContentValues();
        values.put(Calls.NUMBER, number);
        values.put(Calls.TYPE, type);
        values.put(Calls.DATE, date);
        values.put(Calls.DURATION, duration);
        // insert returns the new row's URI, and parseId takes its trailing number; that is the id
        // getRecord is expected to report.
        int id = (int) ContentUris.parseId(context.getContentResolver().insert(Calls.CONTENT_URI, values));
        // Idling the main looper runs whatever the insert posted there, such as change callbacks,
        // before the caller reads the engine log.
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    @Test
    public void countsReadsNewestFirstDeletesAndReportsEachNewCall() {
        Context context = AppRun.start();
        // 42 is the id that comes back as the first field of every onCallLogChange line.
        CallRecord.registerCallback(context, 42);
        call(context, "10086", Calls.INCOMING_TYPE, 1000, 30);
        call(context, "10010", Calls.MISSED_TYPE, 2000, 0);
        call(context, "95555", Calls.OUTGOING_TYPE, 3000, 65);
        int latest = call(context, "12345", Calls.OUTGOING_TYPE, 4000, 5);
        List<String> log = AppRun.engineLog();
        // The kind number is 0 for incoming, 1 for missed and 2 for outgoing, as these four lines
        // show.
        assertEquals("onCallLogChange 42 0 10086", log.get(log.size() - 4));
        assertEquals("onCallLogChange 42 1 10010", log.get(log.size() - 3));
        assertEquals("onCallLogChange 42 2 95555", log.get(log.size() - 2));
        assertEquals("onCallLogChange 42 2 12345", log.get(log.size() - 1));

        assertEquals(1, CallRecord.getCount(context, CallRecord.TYPE_INCOMING));
        assertEquals(1, CallRecord.getCount(context, CallRecord.TYPE_MISSED));
        assertEquals(2, CallRecord.getCount(context, CallRecord.TYPE_OUTGOING));
        // Index 0 of the outgoing type is the call dated 4000, inserted last. Index 1 is the one
        // dated 3000, so order follows the date.
        CallRecordItem first = CallRecord.getRecord(context, CallRecord.TYPE_OUTGOING, 0);
        assertEquals(latest, first.getId());
        assertEquals("12345", first.getNumber());
        assertEquals(Calls.OUTGOING_TYPE, first.getRecordType());
        assertEquals(4000, first.getStartTime());
        assertEquals(5, first.getDuringTime());
        assertEquals("95555", CallRecord.getRecord(context, CallRecord.TYPE_OUTGOING, 1).getNumber());
        // Two outgoing calls exist, so index 2 is past the end and gives null, as does a negative
        // index.
        assertNull(CallRecord.getRecord(context, CallRecord.TYPE_OUTGOING, 2));
        assertNull(CallRecord.getRecord(context, CallRecord.TYPE_MISSED, -1));

        // delete gives 0 when a row went and -1 when the id is already gone.
        assertEquals(0, CallRecord.delete(context, latest));
        assertEquals(1, CallRecord.getCount(context, CallRecord.TYPE_OUTGOING));
        assertEquals(-1, CallRecord.delete(context, latest));
        shadowOf(Looper.getMainLooper()).idle();
        log = AppRun.engineLog();
        // Before the delete the last line named 12345. This line therefore proves a new report
        // came, and that it names the newest outgoing call still left.
        assertEquals("onCallLogChange 42 2 95555", log.get(log.size() - 1));
    }
}
