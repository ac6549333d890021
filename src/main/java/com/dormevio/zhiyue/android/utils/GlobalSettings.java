/*
 * Holds process-wide flags in a lazily created singleton with synchronized accessors, so all
 * threads see one instance and the latest value. The update-check flag starts true in each new
 * process.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;

/**
 * 进程内的全局设置，不持久化
 */
public class GlobalSettings {
	private static GlobalSettings instance;

	/** 启动后是否需要自动检查更新 */
	private boolean needCheckUpdate = true;

	private GlobalSettings() {
	}

	/**
	 * The method is synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized GlobalSettings getInstance(Context context) {
		if (instance == null) {
			instance = new GlobalSettings();
		}
		return instance;
	}

	public synchronized boolean isNeedCheckUpdate() {
		return needCheckUpdate;
	}

	public synchronized void setNeedCheckUpdate(boolean needCheckUpdate) {
		this.needCheckUpdate = needCheckUpdate;
	}
}
