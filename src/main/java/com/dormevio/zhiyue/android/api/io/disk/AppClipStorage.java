package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

/**
 * 本地化APP CLIP列表缓存
 * 
 */
public class AppClipStorage extends StringStorage {
	/** App Clip列表文件名 */
	public static final String LIST_FILE_NAME = "list";

	/**
	 * 
	 * @see StringStorage
	 * @param dConfig
	 */
	public AppClipStorage(StorageConfig dConfig) {
		super(dConfig);
	}

	/**
	 * 存储App Clip List
	 * 
	 * @param list
	 * @throws IOException
	 *             存储异常时
	 */
	public void storeClipList(String list) throws IOException {
		// A blank list is silently ignored, so the previously cached list file stays in place
		// rather than being cleared.
		if (!StringUtils.isBlank(list))
			storeStringToFile(list, LIST_FILE_NAME);
	}

	/**
	 * 读取缓存的App Clip List
	 * 
	 * @return
	 * @throws IOException
	 *             读取异常时
	 * @throws FileNotFoundException
	 *             不存在缓存文件时
	 */
	public String readClipList() throws IOException {
		return readStoredFileToString(LIST_FILE_NAME);
	}

	/**
	 * 存储App Clip
	 * 
	 * @param content
	 * @throws IOException
	 *             存储异常时
	 */
	public void storeClip(String content, String fileName) throws IOException {
		if (!StringUtils.isBlank(content) && !StringUtils.isBlank(fileName)) {
			// Space is reclaimed before writing, and the filter keeps every file whose name
			// contains "list" out of the candidates, so the clip list survives cleanup of
			// individual clips.
			checkSpace(new FileFilter() {
				@Override
				public boolean accept(File f) {
					return f.getName().indexOf(LIST_FILE_NAME) < 0;
				}
			});
			storeStringToFile(content, fileName);
		}
	}

	/**
	 * 读取缓存的App Clip
	 * 
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public String readClip(String fileName) throws IOException {
		return readStoredFileToString(fileName);
	}
}
