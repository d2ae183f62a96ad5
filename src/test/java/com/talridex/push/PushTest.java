/*
 * Starts a local PushServer on port 7070 that sends two lines, then starts the app. The app must
 * post one notification per line, titled with the app name and using the app icon, whose tap opens
 * LaunchActivity.
 */
package com.talridex.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.cdzlxt.cupmpcircle.R;
import com.talridex.activity.LaunchActivity;
import com.talridex.stubs.AppRun;
import com.talridex.stubs.PushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aStartedAppShowsANotificationForEachLineTheServerSends() throws Exception {
        PushServer server = new PushServer(7070, "Match at 8", "Scores are in");
        try {
            LaunchActivity activity = AppRun.start();
            ShadowNotificationManager shown = shadowOf((NotificationManager)
                    activity.getSystemService(Context.NOTIFICATION_SERVICE));
            // waitFor keeps idling the main looper until both notifications exist, or fails after
            // ten seconds.
            AppRun.waitFor(() -> shown.size() == 2);
            // getNotification takes the notification id. The lines are expected to get ids 1 and 2
            // in the order the server sent them.
            Notification second = shown.getNotification(2);
            assertEquals("Scores are in", shadowOf(second).getContentText());
            assertEquals(activity.getString(R.string.app_name), shadowOf(second).getContentTitle());
            assertEquals("Match at 8", shadowOf(shown.getNotification(1)).getContentText());
            assertEquals(R.drawable.icon, second.getSmallIcon().getResId());
            assertEquals(LaunchActivity.class.getName(), shadowOf(second.contentIntent)
                    .getSavedIntent().getComponent().getClassName());
        } finally {
            // The finally block closes the server even when an assertion fails, so port 7070 is
            // not left taken.
            server.close();
        }
    }
}
