package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * 把一张本地图片上传到服务器的方式（草稿图片、私信图片），由 SyncImageUploader 调用。
 */
public interface IImageUploader {

	/**
	 * @return 服务器的答复（ActionMessage 或私信 MpMessageBvo），成为 SyncImageUploader.Result.returned
	 */
	Object upload(String imageFile, int rotate) throws NetworkUnusableException, IOException, HttpException,
			DataParserException;
}
