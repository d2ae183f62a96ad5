package com.talridex.stubs;

import android.app.Application;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Registers the stand-ins for the system content providers the app uses that Robolectric lacks
 * (contacts, call log, SMS and MMS, calendar, telephony; media as an app targeting SDK 22 finds
 * it), once for each application Robolectric makes, as a device has them before the app starts.
 */
public final class SystemProviders {

    private static Application registeredFor;

    public static void register() {
        if (registeredFor == RuntimeEnvironment.getApplication()) {
            return;
        }
        registeredFor = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        Robolectric.setupContentProvider(MessagesProvider.class, "sms");
        Robolectric.setupContentProvider(MessagesProvider.class, "mms");
        Robolectric.setupContentProvider(CalendarProvider.class, "calendar");
        Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }
}
