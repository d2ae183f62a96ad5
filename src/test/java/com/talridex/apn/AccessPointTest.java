/*
 * Exercises AccessPoint against a telephony content provider under Robolectric: it creates, lists,
 * reads, selects and deletes APN rows, and checks the status codes each call returns. The first
 * test sets the SIM and network operators through the TelephonyManager shadow and compares stored
 * rows through the row helper. The second test swaps in a provider that records every cursor it
 * returns, to check that creating and selecting an APN close what they open.
 */
package com.talridex.apn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.talridex.stubs.AppRun;
import com.talridex.stubs.TelephonyProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessPointTest {

    /**
     * Returns "id mcc mnc numeric" for the row with that _id, or null when the cursor is empty.
     */
    private static String row(Context context, String uri, int id) {
        Cursor c = context.getContentResolver().query(android.net.Uri.parse(uri),
                new String[] { "_id", "mcc", "mnc", "numeric" }, "_id=?",
                new String[] { String.valueOf(id) }, null);
        String row = c.moveToFirst()
                ? c.getInt(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) : null;
        c.close();
        return row;
    }

    @Test
    public void createsListsReadsSelectsAndDeletesApns() {
        Context context = AppRun.start();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // SIM operator "46000" sets the mcc and mnc stored below ("460", "00"), while the numeric
        // column takes the network operator "46002".
        shadowOf(tm).setSimOperator("46000");
        shadowOf(tm).setNetworkOperator("46002");

        assertEquals(0, AccessPoint.createAPNNode(context, "wap", "cmwap", "127.0.0.1", "80", "me", "pw"));
        int wap = AccessPoint.getCreatedAPNId();
        assertEquals(0, AccessPoint.createAPNNode(context, "net", "cmnet", null, null, null, null));
        int net = AccessPoint.getCreatedAPNId();
        // Reusing an existing name returns 2 and creates nothing, and getCreatedAPNId then gives
        // the id of the existing "wap" row.
        assertEquals(2, AccessPoint.createAPNNode(context, "wap", "other", null, null, null, null));
        assertEquals(wap, AccessPoint.getCreatedAPNId());
        assertEquals(wap + " 460 00 46002", row(context, "content://telephony/carriers", wap));

        AccessPointItem[] list = AccessPoint.getAPNList(context);
        assertEquals(2, list.length);
        assertEquals(wap + " wap cmwap", list[0].getId() + " " + list[0].getName() + " " + list[0].getType());
        assertEquals(net + " net cmnet", list[1].getId() + " " + list[1].getName() + " " + list[1].getType());
        AccessPointItem info = AccessPoint.getAPNNodeInfo(context, wap);
        assertEquals("wap cmwap 127.0.0.1 80 me pw", info.getName() + " " + info.getType() + " "
                + info.getProxyServerAddr() + " " + info.getProxyServerPort() + " "
                + info.getUserName() + " " + info.getPassword());

        assertEquals(0, AccessPoint.setCurrentAPN(context, net));
        assertEquals(net + " 460 00 46002", row(context, "content://telephony/carriers/preferapn", net));
        // An id with no row returns 3; deleting a row that is already gone returns the same code.
        assertEquals(3, AccessPoint.setCurrentAPN(context, 999));

        assertEquals(0, AccessPoint.deleteAPNNode(context, wap));
        assertNull(AccessPoint.getAPNNodeInfo(context, wap));
        assertEquals(3, AccessPoint.deleteAPNNode(context, wap));
        assertEquals(1, AccessPoint.getAPNList(context).length);
    }

    /** The telephony stand-in, keeping the cursors it hands out. */
    public static class KeptCursors extends TelephonyProvider {
        /**
         * Static, so the test clears it before use.
         */
        static final List<Cursor> cursors = new ArrayList<Cursor>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(c);
            return c;
        }
    }

    @Test
    public void creatingAndSelectingAnApnCloseTheirCursors() {
        Context context = AppRun.start();
        // Registers the recording provider under the "telephony" authority, replacing the plain
        // one for this test.
        Robolectric.setupContentProvider(KeptCursors.class, "telephony");
        KeptCursors.cursors.clear();
        assertEquals(0, AccessPoint.createAPNNode(context, "net", "cmnet", null, null, null, null));
        assertEquals(0, AccessPoint.setCurrentAPN(context, AccessPoint.getCreatedAPNId()));
        // One create plus one select must open exactly two provider cursors, and both must be
        // closed afterwards.
        assertEquals(2, KeptCursors.cursors.size());
        assertTrue(KeptCursors.cursors.get(0).isClosed());
        assertTrue(KeptCursors.cursors.get(1).isClosed());
    }
}
