/*
 * Static helpers that read or change device state through system services, Build fields, the
 * settings provider, /proc/cpuinfo and a top process. Most methods stand alone; getDeviceToken,
 * getUserAgent and getWorkDirPaths combine others. Several reach LaunchActivity.getInstance()
 * instead of taking a context, so that activity must exist. Failures show up as -1, null, a
 * default value or a printed stack trace, depending on the method.
 */
package com.talridex.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.view.WindowManager;

import com.talridex.activity.BaseActivity;
import com.talridex.activity.LaunchActivity;
import com.talridex.io.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class DeviceInfo {

    private static final String CPU_INFO_PATH = "/proc/cpuinfo";

    public static int getApiLevel() {
        // Build.VERSION.SDK is the API level as a string, e.g. "8" parses to 8.
        return Integer.parseInt(Build.VERSION.SDK);
    }

    public static int getAudioMode(Context context) {
        // Codes: 0 normal, 1 vibrate, 2 silent, matching setAudioMode. Any other ringer mode gives
        // 0.
        int audioMode = 0;
        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            audioMode = 2;
        } else if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            audioMode = 1;
        } else {
            audioMode = 0;
        }
        return audioMode;
    }

    public static String getAudioOutputChannel(Context context) {
        String audioOutputChannel;
        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // Bluetooth A2DP is checked first, so it reports "earphone" even if the speakerphone is
        // on. "receiver" is the fallback.
        if (am.isBluetoothA2dpOn()) {
            audioOutputChannel = "earphone";
        } else {
            if (am.isSpeakerphoneOn()) {
                audioOutputChannel = "speaker";
            } else {
                audioOutputChannel = "receiver";
            }
        }
        return audioOutputChannel;
    }

    public static int getBacklightValue(Activity activity) {
        int systemBrightness = 0;
        try {
            systemBrightness = android.provider.Settings.System.getInt(
                    activity.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Integer division gives a coarse level, e.g. 255 gives 5 and 100 gives 1. A missing
        // setting gives 0. setBacklightValue multiplies by 51, so 100 round-trips to 51.
        return systemBrightness / 51;
    }
  
    public static String getCPUFrequency() {
        String frequency = null;
        try {
            // Takes the text after the first ':' of the first line starting "BogoMIPS", e.g.
            // "BogoMIPS : 1990.65" gives "1990.65 MIPS". There is null if no line matches, the
            // file can't be read or the line has no ':'.
            InputStream is = new FileInputStream(CPU_INFO_PATH);
            InputStreamReader isReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isReader);
            String line;
            do {
                line = reader.readLine();
            } while ((line != null) && (!line.startsWith("BogoMIPS")));
            if (line != null) {
                frequency = line.split(":")[1].trim() + " MIPS";
            }
            reader.close();
            isReader.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return frequency;
    }

    public static String getCPUModel() {
        String cpuModel = null;
        try {
            // The same scan with "Processor", matched case-sensitively, so a line starting with
            // lowercase "processor" does not match.
            InputStream is = new FileInputStream(CPU_INFO_PATH);
            InputStreamReader isReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isReader);
            String line;
            do {
                line = reader.readLine();
            } while ((line != null) && (!line.startsWith("Processor")));
            if (line != null) {
                cpuModel = line.split(":")[1].trim();
            }
            reader.close();
            isReader.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cpuModel;
    }

    public static String getClipboardContent(Context context) {
        // Uses the text-only android.text.ClipboardManager. Null when the service or its text is
        // absent.
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return null;
        }

        CharSequence data = clipboard.getText();
        if (data == null) {
            return null;
        }
        return data.toString();
    }

    public static int getCpuUseRate() {
        // Returned unchanged if reading the process output throws IOException.
        int used = 100;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(
                    "top -n 1 -m 1 -d 1");
            InputStream is = process.getInputStream();
            InputStreamReader isReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isReader);
            String usedString = "100%";
            String line;
            // Skips leading blank lines and the first non-blank line, then parses the line after
            // it.
            do {
                line = reader.readLine();
            } while (line != null && line.trim().equals(""));
            usedString = reader.readLine();
            // For a line like "User 5 + Sys 3 + Idle 80 + IOW 0 = 100", res[1] starts "80 " and
            // res[2] is "100", so used = 100 - 8000/100 = 20. Number, null or zero-total errors
            // are not IOExceptions and reach the caller after the finally block.
            String[] res = usedString.split(" Idle | = ");
            int baseIdle = Integer
                    .valueOf(res[1].substring(0, res[1].indexOf(" ")));
            int baseTotal = Integer.valueOf(res[2]);
            reader.close();
            isReader.close();
            is.close();
            used = 100 - baseIdle * 100 / baseTotal;
        } catch (IOException e) {
            e.printStackTrace();
            return used;
        } finally {
            if (process != null) {
                // Also closes the process's streams when parsing failed.
                process.destroy();
            }
        }
        return used;
    }

    public static int getDeviceBytesPerPixel(Activity activity) {
        // Returns the default display's pixel format code, or -1 without a window manager.
        int pixelFormat = 0;
        WindowManager windowManager = activity.getWindowManager();
        if (windowManager != null) {
            pixelFormat = windowManager.getDefaultDisplay().getPixelFormat();
        } else {
            pixelFormat = -1;
        }
        return pixelFormat;
    }

    public static String getDeviceToken() {
        // Joins the IMEI and package name with "_", e.g. "X_com.example.app".
        return getImei() + "_" + getPackgeIdentifier();
    }

    public static String[] getExternalStorageDirectory() {
        // Returns LaunchActivity's array itself, so changes to it are seen here.
        return LaunchActivity.roots;
    }

    public static String getFirmware() {
        return Build.VERSION.RELEASE;
    }

    public static long getFreeRamSize(Context context) {
        // availMem in bytes, or -1 without an ActivityManager.
        long freeRam = -1;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(outInfo);
            freeRam = outInfo.availMem;
        }
        return freeRam;
    }

    public static String getImei() {
        TelephonyManager tm = (TelephonyManager) LaunchActivity.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public static String getLanguage(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // A readable locale name from Locale.getDisplayName, not a language code.
        return configuration.locale.getDisplayName();
    }

    public static String getManufacturer() {
        // Build.DEVICE; getUserAgent places it before the model.
        return android.os.Build.DEVICE;
    }

    public static String getMobilePlatformVersion() {
        String sdkVersion = android.os.Build.VERSION.RELEASE;
        if (null == sdkVersion) {
            return null;
        }
        // Traces: "4.4W" gives "4.4", "5.1.rc" gives "5.1" and "L" gives null. A trailing dot at
        // the end of the string stays, as "5.1." has no stopping character and returns whole.
        int start = -1;
        int length = sdkVersion.length();
        for (int i = 0; i < length; i++) {
            if (Character.isDigit(sdkVersion.charAt(i))) {
                start = i;
                break;
            }
        }
        if (start == -1) {
            return null;
        }
        // the version runs over digits and dots; a trailing dot is dropped
        int end = length;
        for (int j = start; j < length; j++) {
            if ((!Character.isDigit(sdkVersion.charAt(j)))
                    && (sdkVersion.charAt(j) != '.')) {
                // j is always greater than start here because charAt(start) is a digit, so j - 1
                // stays in range.
                if ((sdkVersion.charAt(j - 1)) == '.') {
                    end = j - 1;
                } else {
                    end = j;
                }
                break;
            }
        }
        return sdkVersion.substring(start, end);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getPackgeIdentifier() {
        LaunchActivity activity = LaunchActivity.getInstance();
        return activity.getPackageName();
    }

    public static String getPathFromDFInfo(String cmdOut, int startIndex) {
        // Returns the run of letters, digits, '_' and '/' from startIndex, e.g. ("/data/app x", 0)
        // gives "/data/app". startIndex equal to the length gives "".
        char[] cmdArr = cmdOut.toCharArray();
        int outLen = cmdOut.length();
        int index = startIndex;

        for (; (index < outLen); index++) {
            char ch = cmdArr[index];
            if (!Character.isLetterOrDigit(ch) && (ch != '_') && (ch != '/')) {
                break;
            }
        }
        return cmdOut.substring(startIndex, index);
    }

    public static String[] getRootDirectory() {
        // A single entry: the data directory with a "/" added.
        File dir = Environment.getDataDirectory();
        return new String[] { dir.getPath() + "/" };
    }

    public static int getScreenHeight(Activity activity) {
        // -1 without a window manager, as in getScreenWidth.
        int screenHeight = 0;
        WindowManager windowManager = activity.getWindowManager();
        if (windowManager != null) {
            screenHeight = windowManager.getDefaultDisplay().getHeight();
        } else {
            screenHeight = -1;
        }
        return screenHeight;
    }

    public static int getScreenWidth(Activity activity) {
        int screenWidth = 0;
        WindowManager windowManager = activity.getWindowManager();
        if (windowManager != null) {
            screenWidth = windowManager.getDefaultDisplay().getWidth();
        } else {
            screenWidth = -1;
        }
        return screenWidth;
    }

    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        Rect frame = new Rect();
        LaunchActivity activity = LaunchActivity.getInstance();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is the space above the content. A fullscreen window forces
        // 0.
        statusBarHeight = frame.top;
        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            statusBarHeight = 0;
        }
        return statusBarHeight;
    }

    public static String getUserAgent() {
        // E.g. device "x" and model "Y" give "Android;DeviceId:x Y;".
        return "Android;DeviceId:" + getManufacturer() + " " + getModel() + ";";
    }

    public static String getWorkDirPaths(BaseActivity activity) {
        String workDirName = activity.getWorkDirName();
        String appCacheDir = null;
        String[] rootPaths = DeviceInfo.getExternalStorageDirectory();

        // Without an SD card it uses FileUtils' default. Otherwise it concatenates the first root,
        // the name and "/", e.g. "/mnt/sdcard/" and "app" give "/mnt/sdcard/app/", so the root
        // must end in '/'.
        if (!LaunchActivity.isInstallSDcard) {
            appCacheDir = FileUtils.getDefaultWorkDir(activity);
        } else {
            appCacheDir = rootPaths[0] + workDirName + "/";
        }
        return appCacheDir;
    }

    public static boolean isBacklightOn(Activity activity) {
        boolean isBacklightOn = true;
        WindowManager.LayoutParams layoutParams = activity.getWindow()
                .getAttributes();
        // Only exactly 0 counts as off. The default override value -1 counts as on.
        if (layoutParams.screenBrightness == 0) {
            isBacklightOn = false;
        }
        return isBacklightOn;
    }

    public static boolean isSdCardExist() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static void setAudioMode(Context context, int mode) {
        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // Any mode other than 1 or 2 sets normal.
        if (mode == 2) {
            am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else if (mode == 1) {
            am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        } else {
            am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
    }

    public static void setBacklightValue(Activity activity, int backLight) {
        // Level times 51, e.g. 3 writes 153. The value is written as computed, with no clamping.
        android.provider.Settings.System.putInt(
                activity.getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS,
                backLight * 51);
    }

    public static int setClipboardContent(Context context, String string) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return -1;
        }
        clipboard.setText(string);
        return 0;
    }

    public static int setWallPaper(Context context, String photoPath) {
        int ret = 0;
        // Only an IOException from setWallpaper maps to -1.
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
        try {
            context.setWallpaper(bitmap);
        } catch (IOException e) {
            ret = -1;
        }
        return ret;
    }

    public static int startVibration(Context context) {
        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return -1;
        }
        // One vibrate call for this fixed number of milliseconds. stopVibration's cancel ends it.
        vibrator.vibrate(268435455);
        return 0;
    }

    public static int stopVibration(Context context) {
        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return -1;
        }
        // -1 without a vibrator service, otherwise 0.
        vibrator.cancel();
        return 0;
    }
}
