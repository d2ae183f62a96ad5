/*
 * Checks TelephonyUtils against Robolectric's telephony, audio, media and message providers. It
 * reads back SIM and operator values set on the shadow telephony manager and sets volumes and
 * ringer modes seen by AudioManager. It also registers a file as the default ringtone, counts
 * unread SMS and MMS per type, reports signal changes to the engine log, and starts a call intent.
 */
package com.talridex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.talridex.activity.LaunchActivity;
import com.talridex.stubs.AppRun;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class TelephonyTest {

    /**
     * Each call adds one message row holding only its read flag: 0 counts as unread, 1 as read.
     */
    private static void arrive(Context context, String uri, int read) {
        ContentValues values = new ContentValues();
        values.put("read", read);
        context.getContentResolver().insert(Uri.parse(uri), values);
    }

    @Test
    public void volumesModesRingtoneSimUnreadCountsSignalAndDial() {
        LaunchActivity activity = AppRun.start();
        ShadowTelephonyManager phone =
                shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setNetworkOperatorName("China Mobile");
        phone.setLine1Number("13800001111");
        phone.setDeviceId("860000000000001");
        phone.setSubscriberId("460001234567890");
        phone.setIsNetworkRoaming(true);
        assertEquals("China Mobile", TelephonyUtils.getOperatorName(activity));
        assertEquals("13800001111", TelephonyUtils.getPhoneNumber(activity));
        assertEquals("860000000000001", TelephonyUtils.getIMEI(activity));
        assertEquals("460001234567890", TelephonyUtils.getIMSI(activity));
        assertTrue(TelephonyUtils.isRoaming(activity));

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Setting a volume gives 0. The ring volume is read back through TelephonyUtils and the
        // notification volume straight from AudioManager.
        assertEquals(0, TelephonyUtils.setRingtoneVolume(activity, TelephonyUtils.RINGTONE_TYPE, 3));
        assertEquals(0, TelephonyUtils.setRingtoneVolume(activity, TelephonyUtils.NOTIFICATION_TYPE, 2));
        assertEquals(3, TelephonyUtils.getCurrentRingtoneVolume(activity, TelephonyUtils.RINGTONE_TYPE));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING),
                TelephonyUtils.getMaxRingtoneVolume(activity, TelephonyUtils.RINGTONE_TYPE));
        // Type 5 is not a known type, so the read gives -1.
        assertEquals(-1, TelephonyUtils.getCurrentRingtoneVolume(activity, 5));
        for (int type = 0; type <= 1; type++) {
            for (int mode = 0; mode <= 3; mode++) {
                assertEquals(0, TelephonyUtils.setRingtoneMode(activity, type, mode));
                // Each of the two types and four modes must round-trip. The type is put in the
                // expected string, so a failure shows which type broke.
                assertEquals(type + " " + mode, type + " " + TelephonyUtils.getRingtoneMode(activity, type));
            }
        }
        // After the loop's last call, type 1 with mode 3, AudioManager is expected to be in normal
        // ringer mode.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(-1, TelephonyUtils.setRingtoneMode(activity, 5, TelephonyUtils.MODE_RING));

        String tune = Environment.getExternalStorageDirectory() + "/ring.mp3";
        // The file path only names a row to register; the file itself is never read here.
        assertEquals(0, TelephonyUtils.setDefaultRingtone(activity, TelephonyUtils.RINGTONE_TYPE, tune));
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        Cursor row = activity.getContentResolver().query(ringtone,
                new String[] { "_data", "is_ringtone", "is_notification" }, null, null, null);
        assertTrue(row.moveToFirst());
        // The default ringtone URI leads to a media row whose data is the file path, marked as a
        // ringtone and not as a notification sound.
        assertEquals(tune + " 1 0", row.getString(0) + " " + row.getInt(1) + " " + row.getInt(2));
        row.close();

        arrive(activity, "content://sms/inbox", 0);
        arrive(activity, "content://sms/inbox", 0);
        arrive(activity, "content://sms/inbox", 1);
        arrive(activity, "content://mms/inbox", 0);
        // Two unread SMS rows count and the read one does not. The single MMS row is counted on
        // its own.
        assertEquals(2, TelephonyUtils.getUnreadMessageCount(activity, TelephonyUtils.TYPE_SMS));
        assertEquals(1, TelephonyUtils.getUnreadMessageCount(activity, TelephonyUtils.TYPE_MMS));
        // TYPE_C is not counted and gives -1.
        assertEquals(-1, TelephonyUtils.getUnreadMessageCount(activity, TelephonyUtils.TYPE_C));

        // 9 is the id that comes back in the signalStrengthChangeNotify line, ahead of the level.
        TelephonyUtils.registerSignalStrengthNotify(9);
        phone.getListener().onSignalStrengthChanged(17); // what the radio reports
        assertEquals(17, TelephonyUtils.getSignalLevel());
        List<String> log = AppRun.engineLog();
        assertEquals("signalStrengthChangeNotify 9 17", log.get(log.size() - 1));

        TelephonyUtils.makePhoneCall(activity, "10086");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // The call must use ACTION_CALL with a tel: URI of the number.
        assertEquals(Intent.ACTION_CALL + " tel:10086", dial.getAction() + " " + dial.getData());
    }
}
