/*
 * Keeps the build param string in UserSettings rather than in a file, so neither method here
 * touches the StorageConfig handed to the parent. store skips blank input; content returns
 * whatever UserSettings holds and logs it.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import android.content.Context;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;

/**
 * 本地化Cutt Build Param 缓存
 * 
 */
public class BuildParamStorage extends StringStorage {
	private Context context;

	/**
	 * 
	 * @see StringStorage
	 * @param dConfig
	 */
	public BuildParamStorage(StorageConfig dConfig, Context context) {
		super(dConfig);
		this.context = context;
	}

	/**
	 * 存储cutt build param
	 * 
	 * @param content
	 */
	public void store(String content) {
		// Blank content is ignored, so an empty value never overwrites the saved one.
		if (!StringUtils.isBlank(content)) {
			Log.d("BuildParamStorage", "store = " + content);
			UserSettings.getInstance(context).setBuildParam(content);
		}
	}

	/**
	 * 读取缓存的cutt build param
	 * 
	 * @return
	 */
	public String content() {
		String content = UserSettings.getInstance(context).getBuildParam();

		Log.d("BuildParamStorage", "read = " + content);
		return content;
	}

}
