/*
 * File helpers built on java.io. download writes through ZhiyueModel into a temp file and renames
 * it into place, and cleanDirectory and sizeOf walk directory trees recursively. The write helpers
 * create missing parent directories first, and the helpers close the streams they open but leave
 * caller-given streams open.
 */
package com.dormevio.zhiyue.android.utils;

import android.graphics.Bitmap;

import com.dormevio.zhiyue.android.model.ZhiyueModel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtils {
	private static final String TAG = "FileUtils";

	/**
	 * 通过ZhiyueModel把url下载到file：先写临时文件，成功且非空时改名为file；失败时删除临时文件
	 */
	public static boolean download(ZhiyueModel zhiyueModel, String url, File file) {
		File dir = file.getParentFile();
		// If the directory cannot be made, opening the temp file throws and the download reports
		// false.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		// The thread id keeps concurrent downloads of the same target from sharing one temp file,
		// for example app.apk.12.tmp.
		File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
		boolean success = false;
		OutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(tmp));
			success = zhiyueModel.getStream(url, os);
			os.close();
			// The stream is set to null after a successful close so the finally block does not
			// close it again.
			os = null;
		} catch (Exception e) {
			Log.e(TAG, "download " + url + " failed: " + e.getMessage());
			success = false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
		// An empty body counts as a failure even when getStream reported success.
		if (success && tmp.length() > 0) {
			// The old target is removed so the rename can put the new file in its place; if the
			// rename still fails, the temp file is deleted and false is returned.
			file.delete();
			if (tmp.renameTo(file)) {
				return true;
			}
		}
		tmp.delete();
		return false;
	}

	/**
	 * 删除目录下被filter接受的文件和目录（目录连同其内容），filter为null时全部删除；目录本身保留
	 */
	public static void cleanDirectory(File dir, FileFilter filter) {
		// listFiles returns null when dir is not a directory or cannot be read, and nothing is
		// deleted in that case.
		File[] files = dir.listFiles(filter);
		if (files == null) {
			return;
		}
		for (File f : files) {
			delete(f);
		}
	}

	private static void delete(File f) {
		// Children are deleted first because File.delete fails on a non-empty directory; failed
		// deletes are only logged.
		if (f.isDirectory()) {
			File[] childs = f.listFiles();
			if (childs != null) {
				for (File c : childs) {
					delete(c);
				}
			}
		}
		if (!f.delete()) {
			Log.d(TAG, "failed to delete " + f);
		}
	}

	/**
	 * 目录（含子目录）下所有文件的大小之和
	 */
	public static long sizeOf(File file) {
		// A directory counts only the files beneath it: a folder holding files of 100 and 250
		// bytes gives 350.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += sizeOf(f);
			}
		}
		return size;
	}

	public static void copyFile(File src, File dest) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			writeStreamToFile(in, dest);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	public static byte[] readFileToBytes(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			return IOUtils.toByteArray(in);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * 文件名以.png结尾时存为PNG，否则存为JPEG
	 */
	public static void writeBitmapToFile(Bitmap bitmap, File f) throws IOException {
		// The check is case-insensitive, so "a.PNG" is saved as PNG, and the quality of 90 is
		// ignored for PNG.
		Bitmap.CompressFormat format = f.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		makeParentDirs(f);
		OutputStream out = new FileOutputStream(f);
		try {
			if (!bitmap.compress(format, 90, out)) {
				throw new IOException("failed to compress bitmap to " + f);
			}
		} finally {
			out.close();
		}
	}

	/**
	 * @return 写入成功时为true
	 */
	public static boolean writeBytesToFile(byte[] data, File f) {
		OutputStream out = null;
		try {
			makeParentDirs(f);
			out = new FileOutputStream(f);
			out.write(data);
			out.close();
			// The stream is set to null after close, so closeQuietly in finally has nothing left
			// to close.
			out = null;
			return true;
		} catch (IOException e) {
			Log.e(TAG, "write " + f + " failed", e);
			return false;
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * 把流写入文件，不关闭输入流
	 * 
	 * @return 写入的字节数
	 */
	public static int writeStreamToFile(InputStream in, File f) throws IOException {
		makeParentDirs(f);
		OutputStream out = new FileOutputStream(f);
		try {
			return IOUtils.copy(in, out);
		} finally {
			out.close();
		}
	}

	private static void makeParentDirs(File f) {
		File parent = f.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}
}
