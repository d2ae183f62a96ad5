/*
 * Extracts zip archives given as a path, a File or an open stream into a target directory,
 * creating it first and overwriting same-named files while leaving other files in place. Every
 * public entry point ends in unzipEntries, which reads entries in stream order, skips any whose
 * canonical path falls outside the target, and writes each file through writeEntry.
 */
package com.talridex.assets;

import com.talridex.io.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip工具类
 */
public final class ZipUtils {

	/**
	 * 解压zip文件到zip文件所在的目录.
	 * 当目录已存在时会覆盖目录下重名的文件，目录下非重名的文件仍会被保留.
	 * @param filePath zip文件路径
	 * @throws IOException 当解压失败时需要进行异常处理
	 */
	public static void unzip(String filePath) throws IOException {
		File zipFile = new File(filePath);
		unzipInParent(zipFile);
	}

	/**
	 * 解压zipFile到其父目录
	 * @param zipFile zip文件
	 */
	public static void unzipInParent(File zipFile) throws IOException {
		// The archive is extracted into the directory that contains it.
		String parentPath = zipFile.getParent();
		File targetDirFile = new File(parentPath);
		unzip(zipFile, targetDirFile);
	}

	/**
	 * 解压zip文件到指定的目录
	 * @param zipFile zip文件
	 * @param targetDir 用于保存zip内文件或文件夹被解压后的文件夹
	 * @throws IOException 解压zip包错误
	 * 当目录已存在时会覆盖目录下重名的文件，目录下非重名的文件仍会被保留
	 */
	public static void unzip(File zipFile, File targetDir) throws IOException {
		FileUtils.mkdirs(targetDir.getAbsolutePath());

		FileInputStream in = new FileInputStream(zipFile);
		ZipInputStream zis = new ZipInputStream(in);
		try {
			unzipEntries(targetDir, zis);
			zis.closeEntry();
		} finally {
			zis.close();
		}
	}
    
    public static void unzipToDir(String filePath, String destDir) throws IOException {
        File zipFile = new File(filePath);
        File destDirFile = new File(destDir);
        unzip(zipFile, destDirFile);
    }
	/**
	 * 解压一个zip流到指定的目录
	 * 注意:流将会被执行close操作
	 * @param in 需要被解压的zip流
	 * @param targetDir 用于保存zip文件或文件夹的文件夹
	 * @exception IOException
	 */
    public static void unzipStream(InputStream in, File targetDir) throws IOException {

		FileUtils.mkdirs(targetDir.getAbsolutePath());

        // Closing zis in the finally block also closes the caller's stream, even when extraction
        // throws.
        ZipInputStream zis = new ZipInputStream(in);
        try {
            unzipEntries(targetDir, zis);
            zis.closeEntry();
        } finally {
            zis.close();
        }
    }

	/**
	 * 解压一个zip流
	 * @param targetDir 用于保存zip文件或文件夹的文件夹
	 * @param zip zip输入流
	 * @exception IOException
	 */
	private static void unzipEntries(File targetDir, ZipInputStream zip)
			throws IOException {
		ZipEntry entry;
		while ((entry = zip.getNextEntry()) != null) {
			// Example: target "/data/work" with entry "../work2/a" resolves to "/data/work2/a";
			// that starts with "/data/work" but not with "/data/work/", so the appended separator
			// makes the check skip the entry.
			String entryName = targetDir.getPath() + File.separator + entry.getName();
			// 跳过指向目标目录之外的条目
			if (!new File(entryName).getCanonicalPath().startsWith(
					targetDir.getCanonicalPath() + File.separator)) {
				continue;
			}
			if (entry.isDirectory()) {
				// Directory entries are only created; file entries create their parent directories
				// first, since an archive need not list a file's directory before the file.
				FileUtils.mkdirs(entryName);
			} else {
				File file = new File(entryName);
				writeEntry(file, zip);
			}
		}
	}

	private static void writeEntry(File file, ZipInputStream zip)
			throws IOException {
		//文件夹不存在则重新创建文件夹
		FileUtils.mkdirs(file.getParentFile().getAbsolutePath());
		//文件不存在则重新创建文件
		if (!file.exists()) {
			FileUtils.createFile(file.getAbsolutePath());
		}
		FileOutputStream fileout = new FileOutputStream(file);
		BufferedOutputStream out = new BufferedOutputStream(fileout, AssetCopier.BUFFER_SIZE);
		byte[] buf = new byte[AssetCopier.BUFFER_SIZE];
		int len;
		// read returns -1 at the end of the current entry, not of the whole archive, so only this
		// entry's bytes are copied.
		while ((len = zip.read(buf, 0, AssetCopier.BUFFER_SIZE)) != -1) {
			out.write(buf, 0, len);
		}
		// Closing the buffered stream flushes the last partial chunk and closes fileout beneath
		// it.
		out.close();
		fileout.close();
	}
}
