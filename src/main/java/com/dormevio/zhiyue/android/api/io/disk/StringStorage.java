/*
 * Keeps whole string contents as UTF-8 files in the storage root. A read opens the file found by
 * getStoredFile and reads it fully; a write replaces the file's contents completely.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 以UTF-8文本文件存储内容
 */
public class StringStorage extends Storage {
	/**
	 * The same encoding on read and write, so stored text comes back unchanged.
	 */
	private static final String ENCODING = "UTF-8";

	/**
	 * @see Storage
	 * @param dConfig
	 */
	public StringStorage(StorageConfig dConfig) {
		super(dConfig);
	}

	/**
	 * 读取已存储的文件内容
	 * 
	 * @throws IOException
	 *             读取异常时
	 * @throws java.io.FileNotFoundException
	 *             不存在该文件时
	 */
	public String readStoredFileToString(String fileName) throws IOException {
		// A missing file raises FileNotFoundException here, before any stream is opened.
		File f = getStoredFile(fileName);
		InputStream in = new FileInputStream(f);
		try {
			return IOUtils.toString(in, ENCODING);
		} finally {
			// The stream is closed even when reading fails, and a close error is swallowed.
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * 把内容写入文件，已存在时覆盖
	 * 
	 * @throws IOException
	 *             存储异常时
	 */
	public void storeStringToFile(String content, String fileName) throws IOException {
		File f = newFile(fileName);
		File dir = f.getParentFile();
		// Missing parent directories are created, including a missing root. If mkdirs fails, the
		// FileOutputStream below throws.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		// Opening truncates an existing file, which gives the overwrite.
		OutputStream out = new FileOutputStream(f);
		try {
			out.write(content.getBytes(ENCODING));
		} finally {
			out.close();
		}
	}
}
