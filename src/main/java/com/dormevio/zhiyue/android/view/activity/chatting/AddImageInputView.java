/*
 * Connects the chat's add-image button to the picture dialog. A click shows a dialog built on the
 * shared PictureDialogController, and the activity's result for the picture request goes back to
 * that same controller, which returns the chosen image info.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;

public class AddImageInputView {
	final ImageButton addImageButton;
	private PictureDialogController pictureDialogController;
	private PictureDialogBuilder pictureDialogBuilder;

	public AddImageInputView(Activity acitvity, ImageButton addImageButton, PictureDialogController pictureDialogController) {
		this.addImageButton = addImageButton;
		this.pictureDialogController = pictureDialogController;
		this.pictureDialogBuilder=new PictureDialogBuilder(acitvity, pictureDialogController);
	}
	/**
	 * Until this is called the button has no click listener, so the dialog cannot open.
	 */
	public void registerImageInputEvent() {
		addImageButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				pictureDialogBuilder.show();
			}
		});
	}
	public LocalImgInfo onActivityResult(int requestCode, int resultCode, Intent data) {
		return pictureDialogController.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Receives a picked image's path and rotation; the chat activity forwards both to its list
	 * controller.
	 */
	public interface ImageMessagePoster{
		void post(String imageFile, int rotate);
	}
}
