/*
 * Coordinates posting text with an optional or required image: the image starts uploading in the
 * background as soon as it is selected, and a post waits for that upload when needed. userPost
 * records that the post button was pressed, so a later successful upload calls onPost again with
 * the saved text and sends it. pictrueMust decides whether a post needs an uploaded image; without
 * it, the upload is awaited only if an image was selected. Results reach the caller through the
 * Listener, which may be null.
 */
package com.dormevio.zhiyue.android.view.controller;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.view.ayncio.ImageUploader;
import com.dormevio.zhiyue.android.view.ayncio.PostContribute;

public class PostController {

	final ZhiyueModel zhiyueModel;

	// 先选择图片
	final boolean pictrueMust;

	// user has selected image from album or camera
	boolean userSelectImage = false;

	// image upload
	ImageUploader imageUploadTask = null;
	LocalImgInfo uploadImageInfoLocal = null;
	String postImageId = null;
	/**
	 * Moves from UN_PROCESS to UPLOADING, then to UPLOAD_SUCCESS or UPLOAD_FAILED.
	 */
	UploadStat imageUploadStat = UploadStat.UN_PROCESS;

	boolean userPost = false;
	String postText = "";

	PostContribute postContributeTask = null;

	Listener listener;

	/**
	 * Retry budget, refilled to 3 by clearImage but not by startImageUpload.
	 */
	private int retryImageUpload = 3;

	public PostController(boolean pictureMust, ZhiyueModel zhiyueModel) {
		pictrueMust = pictureMust;
		this.zhiyueModel = zhiyueModel;
	}

	public static interface Listener {
		void onNoImageSelected();

		void onUploadImageFailed(boolean shouldModifyPostButton, long imgSize);

		void onPostSuccess();

		void onPostFailed(String message);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public Listener getListener() {
		return listener;
	}

	protected void cancelUploadImage() {
		if (imageUploadTask != null && !imageUploadTask.isCancelled()) {
			imageUploadTask.cancel(true);
		}
		// Clearing the id keeps an earlier image's id from being posted with a new or removed
		// image.
		imageUploadTask = null;
		postImageId = null;
	}

	private void onUploadImageSuccess(String imageId) {
		imageUploadStat = UploadStat.UPLOAD_SUCCESS;
		// The id is kept only while an image is still selected, so a result arriving after
		// clearImage is not used.
		if (userSelectImage) {
			postImageId = imageId;
		}
		if (userPost) {
			// User hit "post" button once, redo onPost to post
			onPost(postText);
		}
	}

	public void clearImage() {
		cancelUploadImage();
		userSelectImage = false;
		retryImageUpload = 3;
	}

	public void startImageUpload(LocalImgInfo localImgInfo) {
		cancelUploadImage();
		userSelectImage = true;
		uploadImageInfoLocal = localImgInfo;
		uploadImage();
	}

	public void retryImageUpload() {
		if (retryImageUpload != 0) {
			// After three retries further calls do nothing until clearImage refills the budget.
			retryImageUpload--;
			startImageUpload(uploadImageInfoLocal);
		}
	}

	/**
	 * @param text
	 * @return false if a picture is required but none was selected
	 *         <p>
	 *         true otherwise, including when the post waits for the
	 *         picture upload
	 */
	public boolean onPost(String text) {
		// Set before choosing a path so that an upload finishing later can resubmit through
		// onUploadImageSuccess.
		userPost = true;
		postText = text;
		boolean onPost;
		if (pictrueMust) {
			debug("pictrue first");
			onPost = postOnPictureFirst();
		} else {
			onPost = postOnTextFirst();
		}
		return onPost;
	}

	private boolean postOnTextFirst() {
		// text first
		boolean onPost = true;
		// With an image selected, text-first waits for the upload exactly as picture-first does.
		if (userSelectImage) {
			onPost = postOnPictureFirst();
		} else {
			// user not select image, just post
			post();
		}
		return onPost;
	}

	private boolean postOnPictureFirst() {
		// picture first
		boolean onPost = true;
		if (postImageId != null) {
			debug("postImageId != null");
			post();
		} else if (!userSelectImage) {
			// no image selected
			if (listener != null) {
				listener.onNoImageSelected();
			}
			// The only path that returns false.
			onPost = false;
		} else {
			// Pressing post after a failure restarts the upload without using the retry budget;
			// while UPLOADING nothing is sent now, and the success callback posts instead.
			if (imageUploadStat == UploadStat.UPLOAD_FAILED) {
				startImageUpload(uploadImageInfoLocal);
			} else {
				// uploading
				debug("postImageId == null, waiting image upload");
			}
		}
		return onPost;
	}

	private void uploadImage() {
		// With no stored image, no task starts and the state goes back to UN_PROCESS.
		if (uploadImageInfoLocal == null) {
			imageUploadStat = UploadStat.UN_PROCESS;
		} else {
			imageUploadStat = UploadStat.UPLOADING;

			imageUploadTask = new ImageUploader(zhiyueModel)
					.setCallback(new ImageUploader.Callback() {

						@Override
						public void handle(ActionMessage am, long size) {
							// Code 0 is success, and the message then carries the uploaded image
							// id.
							if (am.getCode() == 0) {
								debug("onUploadImageSuccess");
								onUploadImageSuccess(am.getMessage());
							} else {
								imageUploadStat = UploadStat.UPLOAD_FAILED;
								if (listener != null) {
									// True while the user has not pressed post yet.
									listener.onUploadImageFailed(
											!userPost, size);
								}
							}
						}
					});
			imageUploadTask.execute(new LocalImgInfo[0]);
		}
	}

	private void post() {
		postContributeTask = new PostContribute(zhiyueModel, postImageId,
				postText)
				.setCallback(new PostContribute.Callback() {
					@Override
					public void handle(ActionMessage am) {
						if (am.getCode() == 0) {
							// Cleared only on success, so after a failed post a later successful
							// upload resubmits the text.
							userPost = false;
							if (listener != null) {
								listener.onPostSuccess();
							}
						} else {
							if (listener != null) {
								listener.onPostFailed(am.getMessage());
							}
						}
					}
				});
		postContributeTask.execute();
	}

	public void stopPost() {
		if (postContributeTask != null && !postContributeTask.isCancelled()) {
			postContributeTask.cancel(true);
		}
		// Also drops the uploaded id, while userSelectImage stays set, so the next post waits for
		// or restarts an upload.
		cancelUploadImage();
	}

	private void debug(String postOnTextFirst) {
	}
}
