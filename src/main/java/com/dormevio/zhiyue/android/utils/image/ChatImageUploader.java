/*
 * Private-message image uploader: upload passes the file path and rotation, together with the list
 * position given at construction, to ZhiyueApi.uploadMpImage. It returns that call's answer as it
 * is and lets its exceptions through.
 */
package com.dormevio.zhiyue.android.utils.image;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.service.draft.IImageUploader;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * 以私信发送图片，答复为服务器生成的私信 MpMessageBvo；next 为当前私信列表的位置。
 */
public class ChatImageUploader implements IImageUploader {

	final ZhiyueApi api;
	final String next;

	public ChatImageUploader(ZhiyueApi api, String next) {
		this.api = api;
		this.next = next;
	}

	@Override
	public Object upload(String imageFile, int rotate) throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		return api.uploadMpImage(imageFile, rotate, next);
	}
}
