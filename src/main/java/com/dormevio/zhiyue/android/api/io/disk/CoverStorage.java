package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

/**
 * 本地化上次浏览文章
 * 
 */
public class CoverStorage extends StringStorage {
	/** 最新的看过的文章 */
	public static final String COVER_FILE_NAME = "cover";
	/** 看过的文章列表 */
	public static final String HISTORY_FILE_NAME = "history";

	/**
	 * 
	 * @see StringStorage
	 * @param dConfig
	 */
	public CoverStorage(StorageConfig dConfig) {
		super(dConfig);
	}

	/**
	 * 存储上次看过的文章到缓存
	 * 
	 * @param coverJson
	 * @return
	 * @throws IOException
	 * @see StringStorage#storeStringToFile(String, String)
	 */
	public String storeCover(String coverJson) throws IOException {
		// Blank input keeps the previous cover and reports "" as the stored file name.
		if (StringUtils.isBlank(coverJson))
			return "";
		storeStringToFile(coverJson, COVER_FILE_NAME);
		return COVER_FILE_NAME;
	}

	/**
	 * 存储看过文章列表到缓存
	 * 
	 * @param historyJson
	 * @return
	 * @throws IOException
	 * @see StringStorage#storeStringToFile(String, String)
	 */
	public String storeCoverHistory(String historyJson) throws IOException {
		// Same rule as storeCover: only non-blank history replaces the cached file.
		if (StringUtils.isBlank(historyJson))
			return "";
		storeStringToFile(historyJson, HISTORY_FILE_NAME);
		return HISTORY_FILE_NAME;
	}

	/**
	 * 读取缓存的看过的文章列表
	 * 
	 * @return
	 * @throws IOException
	 *             读取异常时
	 * @throws FileNotFoundException
	 *             不存在缓存文件时
	 * @see StringStorage#readStoredFileToString(String)
	 */
	public String readCoverHistory() throws IOException {
		return readStoredFileToString(HISTORY_FILE_NAME);
	}

	/**
	 * 读取缓存的上次看过的文章
	 * 
	 * @return
	 * @throws IOException
	 *             读取异常时
	 * @throws FileNotFoundException
	 *             不存在缓存文件时
	 */
	public String readCover() throws IOException {
		return readStoredFileToString(COVER_FILE_NAME);
	}
}
