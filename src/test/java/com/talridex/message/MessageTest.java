/*
 * Exercises Message, obtained through getMessageInstance(0), and LegacySmsMessage against
 * Robolectric's SmsManager and the SMS content provider. A send is completed by firing the sent
 * PendingIntent of the last recorded message with a chosen result code. An arrival is simulated by
 * inserting into the inbox and broadcasting SMS_RECEIVED. Each outcome is checked through the last
 * engine log line, and messages are also created, counted, read back by folder and index, and
 * deleted.
 */
package com.talridex.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;

import com.talridex.stubs.AppRun;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /** What the radio does once the last message went out: reports the result. */
    private static TextSmsParams reportLastSent(Context context, int result) throws Exception {
        // Takes the last send the shadow recorded, so with several recipients only the last one is
        // completed here.
        TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // Fires the sent PendingIntent with the given result code; idling the main looper lets the
        // resulting broadcast be handled before this returns.
        sent.getSentIntent().send(context, result, null);
        shadowOf(Looper.getMainLooper()).idle();
        return sent;
    }

    private static String last() {
        List<String> log = AppRun.engineLog();
        // Throws if the log is empty.
        return log.get(log.size() - 1);
    }

    private static String show(MessageContent m) {
        // Shows only the first destination address; a null subject prints as null.
        return m.getMsgId() + " " + m.getDestAddr()[0] + " " + m.getBody() + " " + m.getSubject()
                + " " + m.getDoesRead();
    }

    @Test
    public void sendsToEachRecipientReportsResultsAndArrivalsAndFilesThem() throws Exception {
        Context context = AppRun.start();
        Message sms = Message.getMessageInstance(0);
        // The ids 11, 12 and 13 appear as the second field of the matching callback lines.
        sms.registerSendSuccessNotify(context, 11);
        sms.registerSendFailureNotify(context, 12);
        sms.registerArrivedNotify(context, 13);

        MessageContent hello = new MessageContent(null, 0, null, "Hello", new String[] { "10086", "10010" }, 0, false);
        assertEquals(0, sms.sendMsg(context, hello));
        // Each recipient gets its own send, with 10010 last. Only that send is reported, so only
        // it reaches the engine, and the sent folder then holds that one message.
        assertEquals("10010", reportLastSent(context, Activity.RESULT_OK).getDestinationAddress());
        assertEquals("messageCallback 0 11 0 10010 Hello", last());
        MessageContent sent = sms.getMessageFromIndex(context, "sent", 0);
        assertEquals("10010 Hello", sent.getDestAddr()[0] + " " + sent.getBody());

        MessageContent bye = new MessageContent(null, 0, null, "Bye", new String[] { "95555" }, 0, false);
        assertEquals(0, sms.sendMsg(context, bye));
        // RESULT_ERROR_RADIO_OFF has the value 2, which shows as the third field of the failure
        // line, next to failure id 12.
        reportLastSent(context, SmsManager.RESULT_ERROR_RADIO_OFF);
        assertEquals("messageCallback 1 12 2 95555 Bye", last());
        assertEquals("95555 Bye", sms.getMessageFromIndex(context, "failed", 0).getDestAddr()[0]
                + " " + sms.getMessageFromIndex(context, "failed", 0).getBody());
        // One message in sent, counted in the second place, just as the unread draft is counted in
        // the last test.
        assertArrayEquals(new int[] { 0, 1 }, sms.getMessageQuantity(context, "sent"));

        // What the phone does when a message arrives: files it in the inbox and broadcasts it.
        ContentValues arrived = new ContentValues();
        arrived.put("address", "12345");
        arrived.put("body", "Hi there");
        context.getContentResolver().insert(Uri.parse("content://sms/inbox"), arrived);
        // The broadcast carries no message itself; the callback line shows the address and body of
        // the inbox row inserted just above.
        context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("messageCallback 2 13 0 12345 Hi there", last());
    }

    @Test
    public void legacySendReportsEachRecipientsOwnResult() throws Exception {
        Context context = AppRun.start();
        // Built directly rather than through getMessageInstance.
        LegacySmsMessage sms = new LegacySmsMessage();
        sms.registerSendSuccessNotify(context, 21);
        MessageContent hi = new MessageContent(null, 0, null, "Hi", new String[] { "10086", "10010" }, 0, false);
        assertEquals(0, sms.sendMsg(context, hi));
        // As with Message, each recipient gets a separate send, and the callback names the
        // reported one, 10010.
        assertEquals("10010", reportLastSent(context, Activity.RESULT_OK).getDestinationAddress());
        assertEquals("messageCallback 0 21 0 10010 Hi", last());
    }

    @Test
    public void storesCountsReadsAndDeletesMessagesByFolder() {
        Context context = AppRun.start();
        Message sms = Message.getMessageInstance(0);
        MessageContent draft = new MessageContent(null, 0, "Re", "Draft", new String[] { "10086" }, 0, false);
        // A null folder files the message as a draft: it is counted under both draft and null, and
        // returned at index 0 of either.
        String id = sms.createMessage(context, draft, null);
        MessageContent read = new MessageContent(null, 0, null, "Old", new String[] { "10010" }, 0, true);
        String readId = sms.createMessage(context, read, "inbox");
        assertArrayEquals(new int[] { 0, 1 }, sms.getMessageQuantity(context, "draft"));
        assertArrayEquals(new int[] { 0, 1 }, sms.getMessageQuantity(context, null));
        // The read flag picks the slot: the read inbox message counts as {1, 0}, the unread draft
        // as {0, 1}.
        assertArrayEquals(new int[] { 1, 0 }, sms.getMessageQuantity(context, "inbox"));
        assertEquals(id + " 10086 Draft Re false", show(sms.getMessageFromIndex(context, null, 0)));
        assertEquals(readId + " 10010 Old null true", show(sms.getMessageFromIndex(context, "inbox", 0)));
        // An index past the end of the folder gives null.
        assertNull(sms.getMessageFromIndex(context, "draft", 1));
        // An empty MessageContent is not stored and yields no id.
        assertNull(sms.createMessage(context, new MessageContent(), "draft"));

        assertEquals(0, sms.deleteMessage(context, id));
        assertArrayEquals(new int[] { 0, 0 }, sms.getMessageQuantity(context, "draft"));
        // Deleting an id that is already gone returns -1.
        assertEquals(-1, sms.deleteMessage(context, id));
    }
}
