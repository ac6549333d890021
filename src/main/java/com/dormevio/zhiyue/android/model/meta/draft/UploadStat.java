package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * Upload state of a draft or of an image being uploaded.
 */
public enum UploadStat {
	/**
	 * UPLOAD_FAILED is its own state, apart from UN_PROCESS, which means never tried.
	 */
	UN_PROCESS, UPLOADING, UPLOAD_FAILED, UPLOAD_SUCCESS
}
