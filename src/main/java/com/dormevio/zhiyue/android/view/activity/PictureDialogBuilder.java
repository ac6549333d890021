/*
 * Shows a two-item picture source dialog and forwards the choice to the given
 * PictureDialogController, which starts the camera or the album. The built dialog is kept in a
 * field so the click handler can dismiss it after starting the chosen activity.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dormevio.zhiyue.android.R;

/**
 * Dialog for choosing between the camera and the photo album
 */
public class PictureDialogBuilder {

	final PictureDialogController pictureDialogController;

	final Activity activity;

	private AlertDialog selectPictureDialog;

	public PictureDialogBuilder(Activity activity,
			PictureDialogController controller) {
		this.activity = activity;
		this.pictureDialogController = controller;
	}

	public void show() {

		// The order matters: index 0 starts the camera and index 1 the album in the switch below.
		final CharSequence[] items = { "拍照", "从相册中选" };

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.btn_select_pic);

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					pictureDialogController.startCameraActivity();
					// The dialog is dismissed only after the camera or album activity has been
					// started.
					selectPictureDialog.dismiss();
					break;
				case 1:
					pictureDialogController.startPhotoAlbumActivity();
					selectPictureDialog.dismiss();
					break;
				}
			}
		});

		selectPictureDialog = builder.create();
		// Touching outside cancels without calling the controller, so no activity is started.
		selectPictureDialog.setCanceledOnTouchOutside(true);
		selectPictureDialog.show();
	}
}
