package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

/**
 * 本地化用户订阅内容
 * 
 */
public class FeedStorage extends StringStorage {
	/** 订阅内容文件名 */
	public static final String FEED_FILE_NAME = "feed";

	/**
	 * 
	 * @see StringStorage
	 * @param dConfig
	 */
	public FeedStorage(StorageConfig dConfig) {
		super(dConfig);
	}

	/**
	 * @throws IOException
	 *             读取异常时
	 * @throws java.io.FileNotFoundException
	 *             不存在缓存文件时
	 */
	public String readUserFeed() throws IOException {
		// Reads the single file "feed" under the storage root, as last written by storeUserFeed.
		return readStoredFileToString(FEED_FILE_NAME);
	}

	/**
	 * Overwrites that one file; this write does not call checkSpace.
	 */
	public void storeUserFeed(String feed) throws IOException {
		// A blank feed is skipped and the previous one stays.
		if (StringUtils.isNotBlank(feed))
			storeStringToFile(feed, FEED_FILE_NAME);
	}
}
