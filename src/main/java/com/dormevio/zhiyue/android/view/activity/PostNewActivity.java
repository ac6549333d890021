/*
 * Post-writing screen where a picture can come from the camera or the album, each through its own
 * button, and posting runs from the right header button. Neither picture nor text is required;
 * submission and result handling live in PostNewActivityBase.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;

/**
 * 
 * 写文章：拍照或从相册选择图片
 * 
 */
public class PostNewActivity extends PostNewActivityBase implements
		FrameActivity.FrameHeader2btn {

	static final String TAG = "PostNewActivity";

	@Override
	void setPictureMust(boolean must) {
	}

	@Override
	boolean isTextMust() {
		// Text is optional here, so a post may go out without it.
		return false;
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		onPost();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate, and the buttons are looked up after it, in
		// this layout; pictureDialogController is used from the base class.
		setContentView(R.layout.post_new);
		super.onCreate(savedInstanceState);

		Button cameraButton = (Button) this.findViewById(R.id.start_camera);
		cameraButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pictureDialogController.startCameraActivity();
			}
		});

		Button albumButton = (Button) this.findViewById(R.id.peek_picture);
		albumButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pictureDialogController.startPhotoAlbumActivity();
			}
		});
	}
}
