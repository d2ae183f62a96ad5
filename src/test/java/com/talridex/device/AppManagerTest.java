/*
 * Drives AppManager under Robolectric: listing, launching and querying installed packages, opening
 * URLs and documents, starting install and uninstall, and passing launch parameters. Packages are
 * installed through the PackageManager shadow, and each started activity is read back with
 * getNextStartedActivity, which returns null when nothing was started.
 */
package com.talridex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import com.talridex.activity.LaunchActivity;
import com.talridex.stubs.AppRun;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    private static final ComponentName MAPS = new ComponentName("com.example.maps", "com.example.maps.MapsActivity");

    /** What the device's package installer does: the package, its activities and their filters. */
    private static void install(LaunchActivity activity, String packageName, String label,
            ComponentName main) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.installPackage(info);
        if (main != null) {
            packages.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, filter);
        }
    }

    @Test
    public void listsLaunchesAndHandsOutApplications() throws Exception {
        LaunchActivity activity = AppRun.start();
        install(activity, "com.example.maps", "Maps", MAPS);
        install(activity, "com.example.sync", "Sync", null);
        shadowOf(activity.getPackageManager()).setApplicationIcon("com.example.maps",
                new ColorDrawable(Color.RED));
        // Entries take the form "label/package". The sync package has no launcher activity, so it
        // is left out.
        List<String> apps = Arrays.asList(AppManager.getApplicationList(activity));
        assertTrue(apps.contains("Maps/com.example.maps"));
        assertFalse(apps.toString().contains("com.example.sync"));

        AppManager.setNotify(9);
        // The asynchronous listing reports through the engine callback tagged with code 9, so the
        // test polls the engine log.
        AppManager.getApplicationListAsync(activity);
        AppRun.waitFor(() -> AppRun.engineLog().stream().anyMatch(
                line -> line.startsWith("getAppInfosCompletedCallback 9 ") && line.contains(" Maps/com.example.maps")));

        assertNotNull(AppManager.getApplicationIcon(activity, "com.example.maps"));
        assertNull(AppManager.getApplicationIcon(activity, "com.example.none"));
        // An unknown package yields null and a toast whose text ends in a fullwidth exclamation
        // mark.
        assertEquals("unknown package\uff01", ShadowToast.getTextOfLatestToast());

        assertTrue(AppManager.isAppInstalled(activity, "com.example.maps"));
        assertFalse(AppManager.isAppInstalled(activity, "com.example.none"));
        assertFalse(AppManager.isAppInstalled(activity, ""));

        assertEquals(0, AppManager.launchApp(activity, "com.example.maps", null));
        assertEquals(MAPS, shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals(-1, AppManager.launchApp(activity, "com.example.sync", null));
        assertEquals(-1, AppManager.launchApp(activity, "com.example.none", null));
        // Each failure returns -1 without starting anything, which the null from
        // getNextStartedActivity confirms.
        assertEquals(-1, AppManager.launchApp(activity, null, null));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertEquals(0, AppManager.launchBrowser(activity, "http://localhost/page"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://localhost/page"), browser.getData());
        // A URL without a scheme is refused.
        assertEquals(-1, AppManager.launchBrowser(activity, "localhost/page"));
        // checkActivities(true) makes startActivity fail when no activity can handle the intent,
        // so the geo URI returns -1; it is switched back off afterwards.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(-1, AppManager.launchBrowser(activity, "geo:30.5,104.5"));
        shadowOf(activity.getApplication()).checkActivities(false);

        AppManager.installApp(activity, "/sdcard/new.apk");
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("/sdcard/new.apk", install.getData().getPath());
        // The file path becomes the intent data, typed as an Android package archive.
        assertEquals("application/vnd.android.package-archive", install.getType());
        AppManager.uninstallApp(activity, "com.example.maps");
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.maps"), uninstall.getData());
    }

    @Test
    public void opensDocumentsByTheirMimeType() {
        LaunchActivity activity = AppRun.start();
        assertEquals(0, AppManager.startDocument(activity, "/sdcard/doc/report.pdf"));
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals(Uri.parse("file:///sdcard/doc/report.pdf"), pdf.getData());
        assertEquals("application/pdf", pdf.getType());

        // The extension match ignores case: ".TXT" gives text/plain.
        assertEquals(0, AppManager.startDocument(activity, "/sdcard/doc/notes.TXT"));
        assertEquals("text/plain", shadowOf(activity).getNextStartedActivity().getType());

        // An unknown extension returns -1 and starts nothing.
        assertEquals(-1, AppManager.startDocument(activity, "/sdcard/doc/data.qqq"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLaunchByAnotherAppHandsOnItsParameterAndPackage() throws Exception {
        AppRun.start();
        // The first start has no launch extras, so the parameter reads "error".
        assertEquals("error", AppManager.getLaunchParam());

        Intent launch = new Intent(Intent.ACTION_MAIN)
                .putExtra(LaunchActivity.JSON_PARAMETER, "{\"page\":2}")
                .putExtra(LaunchActivity.PACKAGE_NAME, "com.example.maps");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        // Waits for the window view, so the launch extras have been handled before the parameter
        // is read.
        AppRun.waitFor(() -> activity.getView(LaunchActivity.TAG_WINDOWVIEW) != null);
        assertEquals("{\"page\":2}", AppManager.getLaunchParam());

        install(activity, "com.example.maps", "Maps", MAPS);
        // Opens the package named in the PACKAGE_NAME extra, which now resolves to its launcher
        // activity.
        AppManager.openAppByScheme();
        assertEquals(MAPS, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
