/*
 * Entry activity that decides at each start whether the work directory must be prepared again
 * before building its views. onCreate reads the storage mode. In SD-card mode with no card it only
 * shows an exit dialog; otherwise it collects storage roots and starts push. It then either builds
 * the views at once via doInitializeForContentView or starts LaunchInitTask when AssetCopier
 * reports a changed APK or, in SD-card mode, the work directory is missing or was deleted.
 * onResume and onPause register and release a connectivity/battery receiver and a signal-strength
 * listener, onDestroy closes the engine and kills the process, and static fields expose this state
 * only after onCreate has run.
 */
package com.talridex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.cdzlxt.cupmpcircle.R;
import com.talridex.assets.AssetCopier;
import com.talridex.content.CustomBroadcastReceiver;
import com.talridex.device.DeviceInfo;
import com.talridex.device.SysCameraController;
import com.talridex.io.FileUtils;
import com.talridex.launch.LaunchInitTask;
import com.talridex.net.DataNetworkUtils;
import com.talridex.phone.CustomPhoneStateListener;
import com.talridex.push.PushManager;
import com.talridex.util.LooperThread;
import com.talridex.util.PageState;
import com.talridex.view.InputView;
import com.talridex.view.WindowView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

public class LaunchActivity extends BaseActivity {
    /**
     * Intent extra keys that doInitializeForContentView copies into the static packageName and
     * jsonParameter fields.
     */
    public static final String JSON_PARAMETER = "Parameter";
    public static final String PACKAGE_NAME = "PackageName";

    /**
     * Used by getSDCardRoots to sort df lines: lines that neither contain the primary path nor
     * match the sd regex are kept as fallbacks only if they contain "/mnt", and those also
     * containing "emmc" go to the front of that group.
     */
    private static final String SD_MOUNT_PREFIX = "/mnt";
    private static final String EMMC_MARKER = "emmc";

    /**
     * The only two tags getView recognises.
     */
    public static final String TAG_WINDOWVIEW = "WindowView";
    public static final String TAG_INPUTVIEW = "InputView";

    /**
     * Process-wide state filled by onCreate (isInstallSDcard, roots, and sdCardPath in SD-card
     * mode) and by doInitializeForContentView (packageName, jsonParameter); each keeps its default
     * until that step has run.
     */
    public static String packageName = null;
    public static String jsonParameter = null;
    public static String sdCardPath = null;
    public static boolean isInstallSDcard = false;
    public static String[] roots = null;

    private ViewGroup viewContainer;
    private WindowView windowView;
    private InputView inputView;
    /**
     * Set first thing in onCreate; getSDCardRoots, getAppVersionName and showDialog all read it,
     * so they depend on an instance having been created.
     */
    private static LaunchActivity instance;
    private CustomBroadcastReceiver connectionReceiver;
    private IntentFilter connectivityFilter;
    
    static {
	   // Runs once when the class is loaded, so the native getExternalPath and closeEngine can be
	   // bound before any instance calls them.
	   System.loadLibrary("launcher");
    }

    public native String getExternalPath();

    public native void closeEngine();

    private boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the system camera's request with RESULT_OK is passed on to SysCameraController.
        if (requestCode == SysCameraController.REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            SysCameraController.startCallback();
        }
    }

    /**
     * tag must not be null because equals is called on it; any other tag returns null, and so do
     * both tags before doInitializeForContentView has created the views.
     */
    public View getView(String tag) {
        if (tag.equals(TAG_WINDOWVIEW)) {
            return windowView;
        }
        if (tag.equals(TAG_INPUTVIEW)) {
            return inputView;
        }
        return null;
    }

    public ViewGroup getViewContainer() {
        return viewContainer;
    }

    // 方向切换的监听
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The OrientationChangeTask is queued on LooperThread's looper instead of running inside
        // this callback; a new Handler is made for every configuration change.
        Handler msghandler = new Handler(LooperThread.getLooper());
        msghandler.post(new OrientationChangeTask(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // instance must already be set here because getSDCardRoots below calls
        // getInstance().getExternalPath().
        isInstallSDcard = getResources().getBoolean(R.bool.installOnSDcard);
    
        // 检测不到Sd卡且为SDcard模式时提示
        if (!DeviceInfo.isSdCardExist() && LaunchActivity.isInstallSDcard) {
            setContentView(R.layout.main);
            showDialog();
            // Returning here leaves connectivityFilter null; onResume tests the same two
            // conditions in reverse, so it does not register the receiver in this case.
            return;
        }
    
        // The receiver registered in onResume is matched against these three actions: connectivity
        // changes, battery changes and low battery.
        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        connectivityFilter.addAction(Intent.ACTION_BATTERY_LOW);
        roots = getSDCardRoots();
        // Constructing the copier resolves the work directory and starts a chmod on it;
        // isApkChanged below compares the APK's modification time with the one saved by an earlier
        // updateAssetsIfChanged.
        AssetCopier copier = new AssetCopier(this);
        PushManager pushManager = new PushManager(this);
    
        if (PushManager.isPushEnabled()) {
            pushManager.setNotificationIcon(R.drawable.icon);
            pushManager.start();
        }
        // 机身存储模式
        if (!isInstallSDcard) {
            // Internal-storage mode: a changed APK, including a first launch when no time is saved
            // yet, goes through LaunchInitTask; otherwise the views are built at once. An
            // exception from either branch is only printed, which leaves the activity without a
            // content view.
            try {
                if (copier.isApkChanged()) {
                    new LaunchInitTask(this).execute();
                } else {
                    doInitializeForContentView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {// SD卡模式
                // 判断是安装还是更新
            if (DeviceInfo.isSdCardExist()) {
                // Work directory for SD-card mode; versionName.txt is appended to it by plain
                // concatenation, so the checks below expect it to end with a separator.
                sdCardPath = DeviceInfo.getWorkDirPaths(LaunchActivity.getInstance());
                //第一次启动或者更新APP
                if (fileExists(sdCardPath)
                        && !LaunchActivity.getAppVersionName().equals(
                                LaunchActivity.readVersionName(sdCardPath + "versionName.txt"))) {
                    // Example: versionName.txt holds "1.2" while the app reports "1.3", or the
                    // file is missing and readVersionName returns null; in both cases equals is
                    // false and the whole directory is deleted. The comparison uses the entire
                    // file content, so a trailing newline in the file also counts as a mismatch.
                    FileUtils.deleteFileRecursively(new File(sdCardPath));
                }
    
                try {
                    if (copier.isApkChanged() && fileExists(sdCardPath)) {
                        // A changed APK also discards the existing directory, so LaunchInitTask
                        // below starts without the old contents.
                        FileUtils.deleteFileRecursively(new File(sdCardPath));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
    
                try {
                    // isApkChanged gives the same answer as above because nothing saves a new time
                    // between the calls. The views are built directly only when the APK is
                    // unchanged and the directory survived both deletions; every other case,
                    // including a first launch, goes to LaunchInitTask.
                    if (!copier.isApkChanged() && fileExists(sdCardPath)) {
                        doInitializeForContentView();
                    } else {
                        new LaunchInitTask(this).execute();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 关于当前应用的初始化操作
     */
    public void doInitializeForContentView() {
        // Both views are created, but only windowView is added to the container; inputView is
        // reachable only through getView.
        windowView = new WindowView(this);
        inputView = new InputView(this);

        // A fresh AssetCopier is made here just to read the work directory path, which also starts
        // another chmod on it.
        AssetCopier copier = new AssetCopier(this);
        PageState state = windowView.getLaunchConfig();
        Bundle params = getIntent().getExtras();
        if (params != null) {
            packageName = params.getString(PACKAGE_NAME);
            jsonParameter = params.getString(LaunchActivity.JSON_PARAMETER);
        }
        // All launch settings are placed on the PageState before setContentView, so windowView
        // already carries them when it is attached.
        state.setLoaded(true);
        state.setPaused(false);
        state.setUrl(copier.getWorkDir());
        state.setVisible(getResources().getBoolean(R.bool.useWrapApp));
        state.setName(getResources().getString(R.string.launchUrl));
        // The AbsoluteLayout holds only windowView and is the container returned by
        // getViewContainer.
        viewContainer = new AbsoluteLayout(this);
        viewContainer.addView(windowView);
        setContentView(viewContainer);

        viewContainer.requestChildFocus(windowView, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // closeEngine runs after super.onDestroy; the process is then killed, so static fields
        // such as instance and roots do not carry over into a later launch, and System.exit may
        // not be reached.
        closeEngine();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    protected void onPause() {
        // connectionReceiver is non-null only after onResume registered it, so this test skips
        // unregisterReceiver when nothing was registered, as in the SD-card-missing case, and
        // pairs removal of the phone listener with its registration.
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(
                    CustomPhoneStateListener.getInstance(), PhoneStateListener.LISTEN_NONE);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // SD卡存在或者为机身存储模式
        if (DeviceInfo.isSdCardExist() || !isInstallSDcard) {
            // A new receiver is created on each resume and dropped in onPause; the filter used
            // here was built in onCreate whenever this same condition held there.
            // initGprsConnection also runs on every resume that passes the check.
            connectionReceiver = new CustomBroadcastReceiver();
            this.registerReceiver(this.connectionReceiver, this.connectivityFilter);
            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            telephonyManager.listen(CustomPhoneStateListener.getInstance(),
                    PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
            DataNetworkUtils.initGprsConnection(this);
        }
        super.onResume();
    }

    /**
     * 当安装是SD卡模式并且加载不到SD卡时，弹窗提示
     */
    public void showDialog() {
        // The dialog uses the static instance as its context; its only button is wired to
        // ExitClickListener, which dismisses it and exits the process.
        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
        builder.setMessage("SD卡不存在，程序将退出！");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new ExitClickListener(this));
        builder.create().show();
    }

    public static LaunchActivity getInstance() {
        return instance;
    }

    /**
     * 获取 App版本号 version Name
     */
    public static String getAppVersionName() {
        // Returns PackageManager's versionName, "" when that is null or empty, and null only when
        // the lookup throws, because the exception is swallowed.
        String versionName = null;
        try {
            PackageManager pm = instance.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(instance.getPackageName(), 0);
            versionName = packageInfo.versionName;
            if (versionName == null || versionName.length() <= 0) {
                versionName = "";
            }
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * @param path
     *            保存version string的文件路径 读取VersionName
     */
    public static String readVersionName(String path) {
        // Returns the whole file decoded as UTF-8, or null when the file does not exist or reading
        // throws; the buffer is sized by available() and filled by a single read call.
        FileInputStream in;
        String version = null;
        File oFile = new File(path);
        if (oFile.exists()) {
            try {
                in = new FileInputStream(path);
                int length = in.available();
                byte[] buff = new byte[length];
                in.read(buff);
                version = EncodingUtils.getString(buff, "UTF-8");
                in.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return version;
    }

    /**
     * 通过df命令获取sd卡的根路径集合
     */
    public static String[] getSDCardRoots() {
        // Returns null when no SD card is detected; otherwise the first element is always the
        // primary external storage path with a trailing slash.
        String sdpath = null;
        if (!DeviceInfo.isSdCardExist()) {
            return null;
        }
        sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!sdpath.endsWith("/")) {
            sdpath += "/";
        }

        ArrayList<String> pathList = new ArrayList<String>(2);
        pathList.add(sdpath);
        // A slash is appended so the native path compares like sdpath; for example "/mnt/sdcard"
        // becomes "/mnt/sdcard/". The df output is scanned only when the two paths are equal.
        String externalPath = LaunchActivity.getInstance().getExternalPath() + "/";

        ArrayList<String> sdPaths = null;
        if (sdpath.equals(externalPath)) {
            BufferedReader bufReader = null;
            Process process = null;
            InputStream in = null;
            InputStreamReader inReader = null;
            try {
                sdPaths = new ArrayList<String>();
                ArrayList<String> mountLineContainsSD = new ArrayList<String>();
                ArrayList<String> mountLineContainsMnt = new ArrayList<String>();
                // Matches a run of slash, word or hyphen characters that contains "sd" after at
                // least one such character; in "/mnt/extsd 7.4G ..." it finds "/mnt/extsd", which
                // is stored as "/mnt/extsd/".
                Pattern pattern = Pattern.compile("[/\\w-]+sd[/\\w-]*");
                process = Runtime.getRuntime().exec("df");
                in = process.getInputStream();
                inReader = new InputStreamReader(in);
                bufReader = new BufferedReader(inReader);
                String contentLine;

                while ((contentLine = bufReader.readLine()) != null) {
                    contentLine = contentLine.trim();
                    // Each trimmed line goes into at most one group, tested in this order:
                    // contains the primary path, matches the regex, contains "/mnt"; lines fitting
                    // none are dropped. With sdpath "/mnt/sdcard/", the line "/mnt/sdcard 3.9G
                    // ..." lacks the trailing slash, so it reaches the regex group as
                    // "/mnt/sdcard/" and is later skipped as a duplicate of the first root.
                    if (contentLine.contains(sdpath)) {
                        mountLineContainsSD.add(contentLine);
                    } else {
                        Matcher m = pattern.matcher(contentLine);
                        if (m.find()) {
                            sdPaths.add(m.group() + "/");
                        } else {
                            if (contentLine.contains(SD_MOUNT_PREFIX)) {
                                // 如果存在emmc类型sd卡，则赋于较高优先级，即将该路径插入集合头部
                                if (contentLine.contains(EMMC_MARKER)) {
                                    // Example: "/mnt/emmc 1.9G ..." has no "sd" but contains
                                    // "/mnt" and "emmc", so it is inserted at index 0 and is added
                                    // ahead of the other /mnt lines.
                                    mountLineContainsMnt.add(0, contentLine);
                                } else {
                                    mountLineContainsMnt.add(contentLine);
                                }
                            }
                        }
                    }
                }
                // Paths are appended group by group: lines holding the primary path, then regex
                // matches, then /mnt lines. Each path comes from DeviceInfo.getPathFromDFInfo at
                // the index where the match starts and gets a slash where it lacks one, so
                // duplicates compare equal.
                for (String str : mountLineContainsSD) {
                    int startIndex = str.indexOf(sdpath);
                    String path = DeviceInfo.getPathFromDFInfo(str, startIndex);
                    if (!path.endsWith("/")) {
                        path = path + "/";
                    }
                    if (!containsPath(pathList, path)) {
                        pathList.add(path);
                    }
                }

                for (String sdPath : sdPaths) {
                    if (!pathList.contains(sdPath) && !containsPath(pathList, sdPath)) {
                        pathList.add(sdPath);
                    }
                }

                for (String str : mountLineContainsMnt) {
                    int startIndex = str.indexOf(SD_MOUNT_PREFIX);
                    String path = DeviceInfo.getPathFromDFInfo(str, startIndex);
                    if (!path.endsWith("/")) {
                        path = path + "/";
                    }
                    if (!pathList.contains(path) && !containsPath(pathList, path)) {
                        pathList.add(path);
                    }
                }
                bufReader.close();
                inReader.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (process != null) {
                    // Also closes the process's streams when reading stopped early.
                    process.destroy();
                }
            }
        } else if (!sdpath.equals(externalPath)) {
            // No df scan happens in this case: the result is just the primary path followed by the
            // native path.
            pathList.add(externalPath);
        }

        String[] paths = new String[pathList.size()];
        pathList.toArray(paths);
        return paths;
    }

    /**
     * 判断列表中是否已包含该路径
     */
    private static boolean containsPath(ArrayList<String> list, String str) {
        // Linear scan with equals, so for non-null strings it gives the same answer as
        // ArrayList.contains.
        for (int i = 0; i < list.size(); i++) {
            String string = list.get(i);
            if (string.equals(str)) {
                return true;
            }
        }
        return false;
    }
}
