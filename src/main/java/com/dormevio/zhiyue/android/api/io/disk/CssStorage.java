/*
 * Stores one shared stylesheet under the fixed name CSS_FILE_NAME in the storage root. storeCss
 * skips blank text, so the last saved file stays, and getStoredFile and newFile bind the inherited
 * name-based lookups to that one name.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CssStorage extends StringStorage {
	/** 公用样式文件名 */
	public static final String CSS_FILE_NAME = "cutt_new.css";

	public CssStorage(StorageConfig dConfig) {
		super(dConfig);

	}

	/**
	 * 存储app用css
	 * 
	 * @param css
	 * @throws IOException
	 */
	public void storeCss(String css) throws IOException {
		if (!StringUtils.isBlank(css)) {
			storeStringToFile(css, CSS_FILE_NAME);
		}
	}

	/**
	 * 获取app的css文件
	 * 
	 * @return
	 * @throws FileNotFoundException
	 *             app用css文件没有找到
	 */
	public File getStoredFile() throws FileNotFoundException {
		// Throws FileNotFoundException when no stylesheet has been stored yet.
		return getStoredFile(CSS_FILE_NAME);
	}

	public File newFile() {
		return newFile(CSS_FILE_NAME);
	}
}
