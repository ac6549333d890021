/*
 * Keeps two login records, the user's own info and third-party vendor info, in UserSettings
 * instead of files. Each record has read, store and remove methods that fetch the UserSettings
 * instance for the saved context on every call. The store methods skip blank strings, so only the
 * remove methods clear a record.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import android.content.Context;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;

/**
 * 本地化用户信息
 * 
 */
public class UserInfoStorage extends StringStorage {

	/**
	 * Used only to reach UserSettings; set once in the constructor.
	 */
	private Context context;

	/**
	 * 
	 * @see StringStorage
	 * @param dConfig
	 */
	public UserInfoStorage(StorageConfig dConfig, Context context) {
		super(dConfig);
		this.context = context;
	}

	/**
	 * 获取用户服务器信息
	 * 
	 * @return
	 */
	public String readUserInfo() {
		return UserSettings.getInstance(context).getUserInfo();
	}

	/**
	 * 本地存储用户信息，登录成功后保存
	 * 
	 * @param userInfo
	 */
	public void storeUserInfo(String userInfo) {
		if (!StringUtils.isBlank(userInfo)) {
			UserSettings.getInstance(context).setUserInfo(userInfo);
		}
	}

	/**
	 * 清除本地登录信息
	 */
	public void removeUserInfo() {
		UserSettings.getInstance(context).removeUserInfo();
	}

	/**
	 * 获取第三方用户信息
	 * 
	 * @return
	 */
	public String readVendorInfo() {
		return UserSettings.getInstance(context).getVendorInfo();
	}

	/**
	 * 本地存储第三方用户信息
	 * 
	 * @param userInfo
	 */
	public void storeVendorInfo(String userInfo) {
		// Blank input is skipped as in storeUserInfo; removeVendorInfo is the way to clear.
		if (!StringUtils.isBlank(userInfo)) {
			UserSettings.getInstance(context).setVendorInfo(userInfo);
		}
	}

	/**
	 * 清除本地第三方登录信息
	 */
	public void removeVendorInfo() {
		UserSettings.getInstance(context).removeVendorInfo();
	}
}
