/*
 * Composer in which text is required: the header's left button closes the screen and the right
 * button posts through the base onPost. A two-choice dialog opens the camera or the album through
 * the shared pictureDialogController, and the result comes back through the base onActivityResult.
 * A text watcher keeps a character counter up to date, and btnRemovePicture drops the chosen
 * image.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

public class PostNewV2Activity extends PostNewActivityBase implements
		FrameActivity.FrameHeader2btn {

	private ImageButton deleteBtn;
	@SuppressWarnings("unused")
	private ImageView postImage;

	private AlertDialog selectPictureDialog;

	private TextView textLenView;

	/**
	 * Holds the last value passed to setPictureMust, which also sets whether deleteBtn is visible.
	 */
	boolean pictureMust = false;

	// ================成员实现FrameHeader2btn=====================
	@Override
	public void btnActionHeaderLeft(View view) {
		finish();
	}

	@Override
	public void btnActionHeaderRight0(View view) {
		onPost();
	}

	public void btnSelectPicture(View view) {
		selectPictureDialog.show();
	}

	public void btnRemovePicture(View view) {
		// Removing the picture hides the delete button, recycles the bitmap and
		// clears selectedImageInfo, so no image path is posted.
		setPictureMust(false);
		// With selectedImageInfo cleared, updatePostDraft stores a null path, so no image is
		// posted.
		selectedImageInfo = null;
		ImageView imageShow = (ImageView) findViewById(R.id.share_img);
		// The placeholder is set before the bitmap is recycled, so the view never draws a recycled
		// bitmap.
		imageShow.setImageResource(R.drawable.default_avatar);
		recycleSelectedBitmap();
	}

	// ==============实现Frame==========================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate, which looks up edit_share_comment and share_img in this
		// layout.
		setContentView(R.layout.post_new_v2);

		super.onCreate(savedInstanceState);

		deleteBtn = (ImageButton) findViewById(R.id.btn_delete);

		initSelectPictureDialog();

		textLenView = (TextView) findViewById(R.id.count_num);
		EditText editText = (EditText) findViewById(R.id.edit_share_comment);
		// Both callbacks set the counter to s.length(), a count of UTF-16 chars. The count shows
		// only after the first edit.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				resetInputCharCount(s.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// do nothing
			}

			@Override
			public void afterTextChanged(Editable s) {
				resetInputCharCount(s.length());
			}
		});
		editText.requestFocus();
	}

	private void resetInputCharCount(int count) {
		textLenView.setText(count + "");
	}

	@Override
	void setPictureMust(boolean b) {
		deleteBtn.setVisibility(b ? View.VISIBLE : View.GONE);
		pictureMust = b;
	}

	@Override
	boolean isTextMust() {
		// Text is required, so post rejects empty text even when an image is selected.
		return true;
	}

	private void initSelectPictureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The back key cannot cancel the dialog, but a touch outside closes it. Each button starts
		// its picker and then dismisses the dialog.
		builder.setMessage("选择图片")
				.setCancelable(false)
				.setPositiveButton("拍照",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								pictureDialogController.startCameraActivity();
								selectPictureDialog.dismiss();
							}
						})
				.setNeutralButton("从相册中选",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								pictureDialogController
										.startPhotoAlbumActivity();
								selectPictureDialog.dismiss();
							}
						});

		selectPictureDialog = builder.create();
		selectPictureDialog.setCanceledOnTouchOutside(true);
	}
}
