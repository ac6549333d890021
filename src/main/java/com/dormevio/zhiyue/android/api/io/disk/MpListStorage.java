package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

/**
 * 本地化公众号列表
 * 
 */
public class MpListStorage extends StringStorage {
	/** 公众号列表文件名 */
	public static final String MPLIST_FILE_NAME = "mplist";
	/** 公众号列表next信息文件名 */
	public static final String NEXT_FILE_NAME = "next";

	/**
	 * 
	 * @see StringStorage
	 * @param dConfig
	 */
	public MpListStorage(StorageConfig dConfig) {
		super(dConfig);
	}

	/**
	 * 
	 * @param mplist
	 * @throws IOException
	 * @see StringStorage#storeStringToFile(String, String)
	 */
	public void store(String mplist, String userId) throws IOException {
		// A blank list is skipped; the cache for this user keeps its earlier content.
		if (!StringUtils.isBlank(mplist))
			storeStringToFile(mplist, getFileName(userId));
	}

	/**
	 * 
	 * @param next
	 * @param userId
	 * @throws IOException
	 */
	public void storeNext(String next, String userId) throws IOException {
		// The next marker is stored apart from the list, so each can be replaced on its own.
		if (!StringUtils.isBlank(next))
			storeStringToFile(next, getNextFileName(userId));
	}

	/**
	 * 读取缓存的返回值
	 * 
	 * @return
	 * @throws IOException
	 *             读取异常时
	 * @throws FileNotFoundException
	 *             不存在缓存文件时
	 */
	public String readNext(String userId) throws IOException {
		return readStoredFileToString(getNextFileName(userId));
	}

	/**
	 * 读取缓存的公众号列表
	 * 
	 * @param userId
	 * @return
	 * @throws IOException
	 *             读取异常时
	 * @throws FileNotFoundException
	 *             不存在缓存文件时
	 * @see StringStorage#readStoredFileToString(String)
	 */
	public String read(String userId) throws IOException {
		return readStoredFileToString(getFileName(userId));
	}

	/**
	 * A blank userId maps to the shared "mplist" file; for example, "42" maps to "mplist_42", so
	 * each user gets a separate cache.
	 */
	private String getFileName(String userId) {
		return StringUtils.isBlank(userId) ? MPLIST_FILE_NAME : MPLIST_FILE_NAME + "_" + userId;
	}

	/**
	 * Same keying as getFileName; for example, "42" maps to "next_42".
	 */
	private String getNextFileName(String userId) {
		return StringUtils.isBlank(userId) ? NEXT_FILE_NAME : NEXT_FILE_NAME + "_" + userId;
	}
}
