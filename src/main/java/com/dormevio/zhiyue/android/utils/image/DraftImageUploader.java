/*
 * Draft and article image uploader: upload forwards each file path and rotation to the ZhiyueModel
 * held from construction. It returns the model's answer unchanged.
 */
package com.dormevio.zhiyue.android.utils.image;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.service.draft.IImageUploader;

import org.apache.http.HttpException;

/**
 * 上传投稿、文章的图片，答复为 ActionMessage（成功时 code 为 0，message 为图片 id）。
 */
public class DraftImageUploader implements IImageUploader {

	final ZhiyueModel zhiyueModel;

	public DraftImageUploader(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	@Override
	public Object upload(String imageFile, int rotate) throws HttpException, DataParserException {
		return zhiyueModel.uploadImage(imageFile, rotate);
	}
}
