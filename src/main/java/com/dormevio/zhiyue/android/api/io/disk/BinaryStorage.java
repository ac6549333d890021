/*
 * Writes and reads raw bytes as files under the configured root directory. Both storage overloads
 * call checkSpace with a null filter, build the target from the root dir and the given name, then
 * hand the write to FileUtils. getContent resolves the file through getStoredFile and logs a
 * missing file or a failed read.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BinaryStorage extends Storage {
	private static final String LOG_TAG = BinaryStorage.class.getName();

	/**
	 * 构造方法
	 * 
	 * @param dConfig
	 *            配置信息，不能为空
	 */
	public BinaryStorage(StorageConfig dConfig) {
		super(dConfig);
	}

	/**
	 * 存储内容
	 * 
	 * @param fileName
	 *            文件名
	 * @param data
	 *            数据
	 * @return
	 */
	public boolean storage(String fileName, byte[] data) {
		checkSpace(null);
		File f = new File(getStorageConfig().getRootDir(), fileName);
		return FileUtils.writeBytesToFile(data, f);
	}

	/**
	 * 存储内容
	 * 
	 * @param fileName
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public int storage(String fileName, InputStream in) throws IOException {
		checkSpace(null);
		File f = new File(getStorageConfig().getRootDir(), fileName);
		return FileUtils.writeStreamToFile(in, f);
	}

	/**
	 * 获取内容，会受文件更新影响
	 * 
	 * @param fileName
	 * @return
	 */
	public byte[] getContent(String fileName) {
		try {
			File f = getStoredFile(fileName);
			try {
				return FileUtils.readFileToBytes(f);
			} catch (IOException e) {
				Log.i(LOG_TAG, e.getMessage());
			}
		} catch (FileNotFoundException e) {
			Log.i(LOG_TAG, "file " + fileName + " not found");
		}
		// Reached only when the file is missing or reading it threw, so callers must treat null as
		// no cached content.
		return null;
	}

}
