/*
 * Caches the user's like list as one string file named by LIKE_FILE_NAME, read and written through
 * the inherited StringStorage helpers.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

/**
 * 本地化用户喜欢信息
 * 
 */
public class UserLikeStorage extends StringStorage {
	/** 喜欢列表文件名 */
	public static final String LIKE_FILE_NAME = "list";

	public UserLikeStorage(StorageConfig dConfig) {
		super(dConfig);
	}

	public String readUserLike() throws IOException {
		return readStoredFileToString(LIKE_FILE_NAME);
	}

	public void storeUserLike(String json) throws IOException {
		// Blank JSON is not written, so the older cached list is kept.
		if (StringUtils.isNotBlank(json))
			storeStringToFile(json, LIKE_FILE_NAME);
	}
}
