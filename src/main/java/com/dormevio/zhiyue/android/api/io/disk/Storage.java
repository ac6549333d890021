/*
 * Base for the disk storages. Every file lives directly under the configured root directory.
 * newFile resolves a name without checking it, and getStoredFile additionally requires a regular
 * file. Subclasses call checkSpace before writing a new file; it evicts the oldest files by
 * modification time so that one more file fits within getMaxItems.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 本地存储基类：文件都放在配置的根目录下，目录中最多保留getMaxItems个文件
 */
public abstract class Storage {
	private static final String LOG_TAG = Storage.class.getName();

	private final StorageConfig storageConfig;

	/**
	 * @param dConfig
	 *            配置信息，不能为空
	 */
	public Storage(StorageConfig dConfig) {
		// The config is not checked here, so a null config fails on first use.
		this.storageConfig = dConfig;
	}

	public StorageConfig getStorageConfig() {
		return storageConfig;
	}

	/**
	 * 取已存储的文件
	 * 
	 * @throws FileNotFoundException
	 *             文件不存在时
	 */
	public File getStoredFile(String fileName) throws FileNotFoundException {
		File f = newFile(fileName);
		// isFile is false for directories as well as for missing paths, and both raise
		// FileNotFoundException.
		if (!f.isFile()) {
			throw new FileNotFoundException(f.getAbsolutePath());
		}
		return f;
	}

	/**
	 * 根目录下该文件名对应的文件，不论是否存在
	 */
	public File newFile(String fileName) {
		return new File(storageConfig.getRootDir(), fileName);
	}

	/**
	 * 写入新文件前调用：filter接受的文件（filter为null时为全部文件）已达getMaxItems个时，
	 * 从最久未修改的开始删除，直到留出一个位置
	 */
	protected void checkSpace(FileFilter filter) {
		// listFiles returns null when the root directory is missing or cannot be read, and then
		// nothing is deleted.
		File[] files = storageConfig.getRootDir().listFiles(filter);
		int maxItems = storageConfig.getMaxItems();
		if (files == null || files.length < maxItems) {
			return;
		}
		// Sorted oldest first. Comparing the sign of the long difference avoids overflow from
		// casting it to int.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				long d = a.lastModified() - b.lastModified();
				return d < 0 ? -1 : (d > 0 ? 1 : 0);
			}
		});
		// Deletes files.length - maxItems + 1 files. With 12 files and a maximum of 10, indexes 0
		// to 2 go, leaving 9, so the new file makes 10. A failed delete is only logged, so the
		// count can stay at the maximum.
		for (int i = 0; i <= files.length - maxItems; i++) {
			if (!files[i].delete()) {
				Log.i(LOG_TAG, "failed to delete " + files[i]);
			}
		}
	}
}
