/*
 * Checks DeviceInfo's static reads and writes against Robolectric shadows. The first test sets
 * build fields, a telephony device id and memory info, then reads identity, screen, memory, path
 * and SD-card state back. The second round-trips audio mode and output channel, backlight,
 * clipboard, wallpaper and vibration through their system services.
 */
package com.talridex.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.cdzlxt.cupmpcircle.R;
import com.talridex.activity.LaunchActivity;
import com.talridex.stubs.AppRun;
import com.talridex.stubs.ShadowWallpaper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void identityScreenMemoryAndPaths() {
        LaunchActivity activity = AppRun.start();
        ShadowBuild.setModel("X1");
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setDevice("crespo");
        ShadowBuild.setVersionRelease("4.0.3-beta");
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("356938035643809");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 123456789L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        assertEquals(35, DeviceInfo.getApiLevel());
        assertEquals("X1", DeviceInfo.getModel());
        // getManufacturer returns the device value, "crespo", not the manufacturer set above.
        assertEquals("crespo", DeviceInfo.getManufacturer());
        assertEquals("4.0.3-beta", DeviceInfo.getFirmware());
        // Only the leading numeric version is kept: "4.0.3-beta" gives "4.0.3" and "2.3.x" gives
        // "2.3".
        assertEquals("4.0.3", DeviceInfo.getMobilePlatformVersion());
        ShadowBuild.setVersionRelease("2.3.x");
        assertEquals("2.3", DeviceInfo.getMobilePlatformVersion());
        // The user agent puts the device value and the model after a fixed "Android;DeviceId:"
        // prefix.
        assertEquals("Android;DeviceId:crespo X1;", DeviceInfo.getUserAgent());
        assertEquals("English (United States)", DeviceInfo.getLanguage(activity));
        assertEquals("356938035643809", DeviceInfo.getImei());
        // The token is the IMEI, an underscore, then the application's package name.
        assertEquals("356938035643809_com.cdzlxt.cupmpcircle", DeviceInfo.getDeviceToken());
        assertEquals(320, DeviceInfo.getScreenWidth(activity));
        assertEquals(470, DeviceInfo.getScreenHeight(activity));
        assertEquals(123456789L, DeviceInfo.getFreeRamSize(activity));
        // The root list has a single entry: the data directory with a trailing slash.
        assertArrayEquals(new String[] {Environment.getDataDirectory() + "/"}, DeviceInfo.getRootDirectory());
        // The work directory path is the same one AppRun uses for the copied workspace.
        assertEquals(AppRun.workDir(), DeviceInfo.getWorkDirPaths(activity));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(DeviceInfo.isSdCardExist());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(DeviceInfo.isSdCardExist());
    }

    @Test
    public void audioBacklightClipboardWallpaperAndVibration() throws Exception {
        LaunchActivity activity = AppRun.start();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Each mode reads back as set; the last one, 0, leaves the ringer in normal mode.
        for (int mode : new int[] {2, 1, 0}) {
            DeviceInfo.setAudioMode(activity, mode);
            assertEquals(mode, DeviceInfo.getAudioMode(activity));
        }
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // With nothing switched on, the channel is "receiver". Speakerphone gives "speaker". A2DP
        // wins over the speakerphone that is still on and gives "earphone".
        assertEquals("receiver", DeviceInfo.getAudioOutputChannel(activity));
        audio.setSpeakerphoneOn(true);
        assertEquals("speaker", DeviceInfo.getAudioOutputChannel(activity));
        audio.setBluetoothA2dpOn(true);
        assertEquals("earphone", DeviceInfo.getAudioOutputChannel(activity));

        DeviceInfo.setBacklightValue(activity, 3);
        assertEquals(3, DeviceInfo.getBacklightValue(activity));
        assertTrue(DeviceInfo.isBacklightOn(activity));
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // A window brightness of 0 counts as the backlight being off.
        params.screenBrightness = 0;
        activity.getWindow().setAttributes(params);
        assertFalse(DeviceInfo.isBacklightOn(activity));

        assertEquals(0, DeviceInfo.setClipboardContent(activity, "copied"));
        assertEquals("copied", DeviceInfo.getClipboardContent(activity));

        File photo = new File(activity.getCacheDir(), "photo.png");
        // The bundled icon is copied to a real file because setWallPaper takes a path.
        Files.copy(activity.getResources().openRawResource(R.drawable.icon), photo.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        assertEquals(0, DeviceInfo.setWallPaper(activity, photo.getPath()));
        ShadowWallpaper wallpaper = Shadow.extract(WallpaperManager.getInstance(activity));
        // The decoded icon, 48 pixels wide, is what the wallpaper shadow now holds.
        assertEquals(48, wallpaper.wallpaper().getWidth());

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(0, DeviceInfo.startVibration(activity));
        assertTrue(shadowOf(vibrator).isVibrating());
        // startVibration asks for one long vibration of this fixed length.
        assertEquals(268435455L, shadowOf(vibrator).getMilliseconds());
        assertEquals(0, DeviceInfo.stopVibration(activity));
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
