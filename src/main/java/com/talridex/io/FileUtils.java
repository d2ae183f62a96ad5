/*
 * Helpers for the engine's file storage: recursive deletion, choosing the working directory and
 * reading the external storage root. getDefaultWorkDir chooses between the activity's own
 * directory and the SD card path kept by LaunchActivity. createFile and mkdirs are native.
 */
package com.talridex.io;

import android.os.Environment;

import com.talridex.activity.BaseActivity;
import com.talridex.activity.LaunchActivity;

import java.io.File;

public final class FileUtils {

	/**
	 * 该函数用于递归删除文件或目录
	 *
	 * @param file 要删除的文件或目录
	 */
	public static void deleteFileRecursively(File file) {
		// Children are deleted before the directory itself, since a directory must be empty to be
		// deleted; a null listing, as on an I/O error, skips them.
		if (file.isDirectory()) {
			String[] children = file.list();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					deleteFileRecursively(new File(file, children[i]));
				}
			}
		}
		// The boolean result is ignored, so a failed delete is not reported.
		file.delete();
	}

    /**
	 * 该函数用于获得应用的默认工作目录
	 *
	 * @param activity baseActivity的子类
	 * @return 默认工作目录
	 */
	public static String getDefaultWorkDir(BaseActivity activity) {
        final String LAST_SLASH = "/";
        String workDir = null;
        // Without an SD card, the activity's directory is used and given a trailing slash, so
        // "/data/work" becomes "/data/work/". If the activity gives no directory, the internal
        // files directory plus the work directory name is used.
        if (!LaunchActivity.isInstallSDcard) {
            String workDirName = activity.getWorkDirName();
            workDir = activity.getWorkDir();
            if (workDir == null) {
                workDir = activity.getFilesDir().getAbsolutePath() + "/" + workDirName + "/";
            } else if (!workDir.endsWith(LAST_SLASH)) {
                workDir += LAST_SLASH;
            }
        } else {
            // With an SD card, the stored path is returned as it is, with no trailing slash added.
            workDir = LaunchActivity.sdCardPath;
        }
        return workDir;
    }

	/**
	 * 该函数用于获取内存卡的路径
	 *
	 * @return 内存卡的路径
	 */
	public static byte[] getMemoryCardPath() {
        byte[] path = null;
	    //判断SD卡是否存在
	    boolean sdcardExist = Environment.getExternalStorageState()
	                                             .equals(Environment.MEDIA_MOUNTED);
	    // Returns the root path as bytes in the platform default charset, or null when storage is
	    // not mounted.
	    if(sdcardExist) {
	    	//获取根目录
	    	path = Environment.getExternalStorageDirectory().getAbsolutePath().getBytes();
	    }
        return path;
    }

    public static native boolean createFile(String pathname);

    public static native boolean mkdirs(String pathname);
}
