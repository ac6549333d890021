package com.dormevio.zhiyue.android.api.io.disk.config;

import java.io.File;

/**
 * 本地存储的配置
 */
public interface StorageConfig {
	/**
	 * @return 目录中最多保留的文件数
	 */
	int getMaxItems();

	/**
	 * @return 存储目录
	 */
	File getRootDir();
}
