package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

/**
 * 本地化文章缓存
 * 
 */
public class ContribStorage extends StringStorage {
	/** 文章列表文件名 */
	public static final String LIST_FILE_NAME = "list";

	/**
	 * 
	 * @see StringStorage
	 * @param dConfig
	 */
	public ContribStorage(StorageConfig dConfig) {
		super(dConfig);
	}

	/**
	 * 存储文章列表到缓存
	 * 
	 * @param json
	 * @param contribType
	 * @return 文件名
	 * @throws IOException
	 *             存储异常时
	 * @see #storeStringToFile(String, String)
	 */
	public String storeContribList(String json, ContribProvider.ContribType contribType) throws IOException {
		String fname;

		// Blank JSON writes nothing and returns "", so the old cache for that type remains
		// readable.
		if (StringUtils.isBlank(json))
			fname = "";
		else {
			fname = getFileName(contribType);
			storeStringToFile(json, fname);
		}

		return fname;
	}

	/**
	 * 读取文章列表缓存
	 * 
	 * @param contribType
	 * @return
	 * @throws IOException
	 *             读取异常时
	 * @throws FileNotFoundException
	 *             不存在缓存文件时
	 */
	public String readContribList(ContribProvider.ContribType contribType) throws IOException {
		return readStoredFileToString(getFileName(contribType));
	}

	/**
	 * A null type is not rejected: it produces "list-null", so store and read with null still
	 * agree on one file.
	 */
	private static String getFileName(ContribProvider.ContribType contribType) {
		// For example, a type whose toString is "HOT" maps to "list-HOT".
		return LIST_FILE_NAME + "-" + contribType;
	}
}
