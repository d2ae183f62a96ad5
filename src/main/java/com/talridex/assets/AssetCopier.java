/*
 * Copies bundled assets into a work directory resolved by DeviceInfo.getWorkDirPaths, but only
 * when the APK file's modification time differs from the one stored in a private SharedPreferences
 * file. isApkChanged computes the current time and caches it in lastModifiedTime.
 * updateAssetsIfChanged calls it, extracts the workspace zip and copies the config and optional
 * updater files, and writes versionName.txt in SD-card mode. It then saves the cached time so the
 * next launch sees no change. isApkChanged must run before saveLastModified, since only it fills
 * the cached value, and copy failures are reported rather than thrown.
 */
package com.talridex.assets;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import com.talridex.activity.BaseActivity;
import com.talridex.activity.LaunchActivity;
import com.talridex.device.DeviceInfo;
import com.talridex.io.FileUtils;
import com.talridex.util.XfaceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * assets 文件拷贝工具类
 */
public final class AssetCopier {

    /**
     * Chunk size for asset copies here, and for ZipUtils.writeEntry's buffer and reads.
     */
    public static final int BUFFER_SIZE = 2048;
    
    /** 保存apk最后修改时间的配置文件 */
    private static final String SETTINGS_FILE = "settings.pref";

    /**
     * saveLastModified stores the APK modification time under this key as a decimal string; a
     * missing key reads back as "".
     */
    private static final String LAST_MODIFIED_KEY = "apk_lastmodified_time";
    /** assets目录下的默认工作空间压缩包 */
    private static final String DEFAULT_WORKSPACE_ZIP = "defaultworkspace.zip";
    /**
     * Subdirectory of workDir that is deleted before the workspace zip is extracted.
     */
    private static final String TEMP_DIR_NAME = "TempFile";
    /** 保存在assets目录下的config.xml和res.data */
    private static final String[] CONFIG_FILES = {"config.xml", "res.data"};
    /**
     * Copied only when isInstall is true, and then only those names that are present in assets.
     */
    private static final String[] UPDATER_FILES = {"updater.xwpk", "startapp.xwpk"};
    /** 保存在assets目录下的defaultworkspace.zip */
    private static final String[] DEFAULT_WORKSPACE_FILES = {DEFAULT_WORKSPACE_ZIP};

    private BaseActivity activity;
    private String workDir;
    /**
     * Written by isApkChanged and saved by saveLastModified; while it is still null,
     * saveLastModified stores nothing.
     */
    private String lastModifiedTime;

    public AssetCopier(BaseActivity act) {
        this.activity = act;
        // The work directory is resolved once per instance, and "chmod 755 <workDir>" is started
        // as a process without waiting for it; a failure to start it is only printed.
        workDir = DeviceInfo.getWorkDirPaths(activity);
        try {
            Runtime.getRuntime().exec("chmod 755" + " " + workDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 复制assest文件到输出流
     * @param fileName assets文件的名字
     * @param out 流对应的输出文件
     * @throws IOException
     */
    private void copyAssetToStream(String fileName, FileOutputStream out) throws IOException {
        // Copies in BUFFER_SIZE chunks until read returns -1; for example a 5000-byte asset takes
        // at least three reads (2048, 2048, 904). The caller closes out.
        InputStream in = activity.getAssets().open(fileName);
        byte[] buff = new byte[BUFFER_SIZE];
        int len = 0;
        while ((len = in.read(buff)) != -1) {
            out.write(buff, 0, len);
        }
        in.close();
    }

    /**
     * 解压assest中的zip文件到指定文件夹
     * @param fileName assets下的zip文件
     * @param dirPath 用于存放解压后文件的文件夹
     * @throws IOException
     */
    private void extractAssetZip(String fileName, String dirPath) throws IOException {
        File dir = new File(dirPath);
        // ZipUtils.unzipStream creates dirPath if needed, skips entries that resolve outside it,
        // and closes the asset stream itself.
        InputStream in = activity.getAssets().open(fileName);
        ZipUtils.unzipStream(in, dir);
        in.close();
    }

    /**
     * 复制assest文件到目标路径，当文件不存在时创建对应的文件
     * @param fileName assets文件的名字
     * @param dirPath 存放该文件的文件夹路径
     * @exception IOException
     */
    private void copyAssetFile(String fileName, String dirPath) throws IOException {
        File fullPathFile = new File(dirPath);
        if (fullPathFile.exists()) {
            // 如果文件夹存在
        } else {
            // If the directory cannot be created, the copy is skipped silently and no exception
            // reaches updateAssetsIfChanged.
            if (!FileUtils.mkdirs(fullPathFile.getAbsolutePath())) {
                return;
            }
        }
        try {
            Runtime.getRuntime().exec("chmod 755" + " " + workDir);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // dirPath and fileName are joined by plain concatenation, so dirPath must end with a
        // separator: "/x/work/" + "config.xml" gives "/x/work/config.xml", while "/x/work" would
        // give "/x/workconfig.xml".
        File file = new File(dirPath + fileName);
        if (file.exists()) {
            // 如果文件已经存在，则不需要该创建文件。
        } else {
            // A failed createNewFile also returns silently; an existing file is kept and then
            // overwritten from the start by the FileOutputStream below.
            if (!file.createNewFile()) {
                return;
            }
        }
        FileOutputStream out = new FileOutputStream(file);
        copyAssetToStream(fileName, out);
        out.close();
    }

    /**
     *  拷贝defaultworpace.zip和config.xml到指定的文件夹
     */
    private void copyAssets(boolean isInstall) throws IOException {
        AssetManager manager = activity.getAssets();
        // Names at the root of the assets folder; every existence check below tests membership in
        // this list.
        List<String> list = Arrays.asList(manager.list(""));

        // 删除上次解压defaultworkspace.zip的缓存文件夹
        if (list.contains(DEFAULT_WORKSPACE_ZIP)) {
            // Only done when the zip is bundled; other files under workDir stay in place, and
            // extraction overwrites those with the same names.
            File tempDirFile = new File(workDir, TEMP_DIR_NAME);
            if (tempDirFile.exists()) {
                FileUtils.deleteFileRecursively(tempDirFile);
            }
        }

        // 解压assets里面的defaultworkspace.zip
        for (String fileName : DEFAULT_WORKSPACE_FILES) {
            if (list.contains(fileName)) {
                extractAssetZip(fileName, workDir);
            }
        }

        // 拷贝config.xml和res.data
        for (String fileName : CONFIG_FILES) {
            if (!list.contains(fileName)) {
                // A missing config file is logged and skipped instead of aborting the copy.
                Log.e("xface", "Assets file: " + fileName + " does not exist!");
            } else {
                copyAssetFile(fileName, workDir);
            }
        }
        if (isInstall) {
            for (String fileName : UPDATER_FILES) {
                if (list.contains(fileName)) {
                    copyAssetFile(fileName, workDir);
                }
            }
        }
    }

    /**
     *  查询上次将assets目录下的面拷贝到sd卡的apk的最后一次修改时间
     */
    private String getSavedLastModified() {
        // Returns "" when nothing has been saved, which never equals a Long.toString result, so a
        // first launch always counts as a changed APK.
        SharedPreferences settings = activity.getSharedPreferences(
                SETTINGS_FILE, Context.MODE_PRIVATE);
        return settings.getString(LAST_MODIFIED_KEY, "");
    }

    /**
     * 拷贝assets文件并写入当前版本号
     */
    private void copyAssetsAndWriteVersion(boolean isInstall) throws IOException {
        // Same steps as copyAssets, followed by writing the app version into workDir's
        // versionName.txt, which LaunchActivity.onCreate compares with the installed version in
        // SD-card mode.
        AssetManager manager = activity.getAssets();
        List<String> list = Arrays.asList(manager.list(""));

        // 删除上次解压defaultworkspace.zip的缓存文件夹
        if (list.contains(DEFAULT_WORKSPACE_ZIP)) {
            File tempDirFile = new File(workDir, TEMP_DIR_NAME);
            if (tempDirFile.exists()) {
                FileUtils.deleteFileRecursively(tempDirFile);
            }
        }

        // 解压assets里面的defaultworkspace.zip
        for (String fileName : DEFAULT_WORKSPACE_FILES) {
            if (list.contains(fileName)) {
                extractAssetZip(fileName, workDir);
            }
        }

        // 拷贝config.xml和res.data
        for (String fileName : CONFIG_FILES) {
            if (!list.contains(fileName)) {
                Log.e("xface", "Assets file: " + fileName + " does not exist!");
            } else {
                copyAssetFile(fileName, workDir);
            }
        }
        if(isInstall) {
            for(String fileName : UPDATER_FILES) {
                if(list.contains(fileName)) {
                    copyAssetFile(fileName, workDir);
                }
            }
        }

        // 把当前版本号信息写入sd卡
        String path = workDir + "versionName.txt";
        writeVersionName(path);
    }

    /**
     * 保存最后一次修改时间
     */
    private void saveLastModified() {
        // commit writes synchronously, so the new time is stored before updateAssetsIfChanged
        // returns.
        if (lastModifiedTime != null) {
            SharedPreferences settings = activity.getSharedPreferences(
                    SETTINGS_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(LAST_MODIFIED_KEY, lastModifiedTime);
            editor.commit();
        }
    }

    /**
     * 写入版本号
     * @param path 将版本号写入的文件路径
     */
    public void writeVersionName(String path) {
        // Creates the file when absent, then replaces its whole content with the bytes of
        // LaunchActivity.getAppVersionName; each I/O error is printed and not rethrown.
        File oFile = new File(path);
        String versionName = LaunchActivity.getAppVersionName();
        if (!oFile.exists()) {
           try {
               oFile.createNewFile();
           } catch (IOException e) {
            e.printStackTrace();
        }
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(path);
            byte[] buff = versionName.getBytes();
            try {
                out.write(buff);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新assets文件
     */
    public void updateAssetsIfChanged(boolean isInstall) {
        // The branch depends on LaunchActivity.isInstallSDcard, so that static field must already
        // be set. saveLastModified runs only after the copy finished without throwing; a failed
        // copy keeps the old time, so the next launch sees a change and copies again.
        try {
            // 检查apk是否被修改过
            if (isApkChanged()) {
                if (!LaunchActivity.isInstallSDcard) {
                    copyAssets(isInstall);
                } else {
                    copyAssetsAndWriteVersion(isInstall);
                }
                saveLastModified();
            }
        } catch (Exception e) {
            XfaceUtils.log("Copy assets file " + e.toString());
            e.printStackTrace();
            // runOnUiThread runs the ToastTask with the error text on the UI thread, whichever
            // thread this method is called from.
            activity.runOnUiThread(new ToastTask(activity, "Copy assets file " + e.toString()));
        }
    }
    
    /**
     * 检查apk是否修改过
     */
    public boolean isApkChanged() {
        // Example: the package file's modification time is 1234 ms, so lastModifiedTime becomes
        // "1234"; with "1234" saved the result is false, with "" or any other value it is true.
        // Each call refreshes lastModifiedTime, so saveLastModified stores the most recent
        // reading.
        String pkgPath = activity.getPackageResourcePath();
        long lastModified = new File(pkgPath).lastModified();
        lastModifiedTime = Long.toString(lastModified);
        String prevLastModified = getSavedLastModified();
        return !lastModifiedTime.equals(prevLastModified);
    }
    
    public String getWorkDir() {
        return this.workDir;
    }
}
