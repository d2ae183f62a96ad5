/*
 * Reads the pushServer resource as "host:port", opens a socket to it on a thread of its own, and
 * shows each line received as a status-bar notification that opens LaunchActivity. The constructor
 * fills the shared static setting, so isPushEnabled reports false until a PushManager has been
 * built. The read loop ends when the server closes the stream or the connection fails.
 */
package com.talridex.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cdzlxt.cupmpcircle.R;
import com.talridex.activity.LaunchActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * Connects to the push server named by the pushServer string resource ("host:port") and shows
 * each line it sends as a status-bar notification that opens LaunchActivity.
 */
public class PushManager implements Runnable {
    private static final String TAG = "PushManager";

    /** Empty when no push server is configured. */
    private static String server = "";

    private Context context;
    private int notificationIcon;
    private int notificationId = 0;

    public PushManager(Context context) {
        this.context = context;
        server = context.getString(R.string.pushServer).trim();
    }

    public static boolean isPushEnabled() {
        return server.length() > 0;
    }

    public void setNotificationIcon(int icon) {
        notificationIcon = icon;
    }

    public void start() {
        new Thread(this, TAG).start();
    }

    @Override
    public void run() {
        // The host is everything before the last colon and the port everything after it. With no
        // colon, lastIndexOf gives -1 and substring(0, -1) throws, which lands in the
        // RuntimeException branch; so does a port that is not a number.
        int colon = server.lastIndexOf(':');
        try {
            Socket socket = new Socket(server.substring(0, colon),
                    Integer.parseInt(server.substring(colon + 1)));
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    socket.getInputStream(), "UTF-8"));
            String line;
            // readLine blocks until a whole line arrives and returns null only when the server
            // closes the stream.
            while ((line = reader.readLine()) != null) {
                showNotification(line);
            }
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "push connection to " + server + " failed: " + e);
        } catch (RuntimeException e) {
            Log.e(TAG, "bad push server setting " + server + ": " + e);
        }
    }

    private void showNotification(String text) {
        Intent intent = new Intent(context, LaunchActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(notificationIcon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The pre-increment makes the first id 1 and gives every line its own id, so each message
        // adds a notification instead of replacing the previous one.
        manager.notify(++notificationId, notification);
    }
}
