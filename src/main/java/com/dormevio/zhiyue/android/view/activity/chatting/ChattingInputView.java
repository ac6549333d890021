/*
 * Bundles a voice recorder, a keyboard text input and an image picker for one chat screen, passing
 * each registration call and the picture result straight to the matching view. The recorder and
 * keyboard share one click listener, so pressing either switch button swaps which of the two is
 * visible.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.model.meta.user.User;

import java.io.File;

public class ChattingInputView {

	final AudioRecorderView recorder;
	final KeyBoardInputView keyBoardInputer;
	final AddImageInputView addImageInputView;

	public ChattingInputView(AudioRecorderView recorder,
			KeyBoardInputView keyBoardInputer,
			AddImageInputView addImageInputView) {

		this.recorder = recorder;
		this.keyBoardInputer = keyBoardInputer;
		this.addImageInputView = addImageInputView;

		// Both switch buttons get the same listener, so the toggle logic lives only in
		// switchListener below and the two views cannot drift out of step.
		recorder.setSwitch2KeyBoardListener(switchListener);
		keyBoardInputer.setSwitch2VoiceListener(switchListener);
	}

	public void registerTextInputEvent(Context context, User user,
			KeyBoardInputView.TextMessagePoster textMessagePoster) {
		keyBoardInputer.registerTextInputEvent(context, user, textMessagePoster);
	}

	public void registRecordingEvent(Context context, User user, File imgdir,
			AudioRecorderView.AudioMessagePoster voice) {
		recorder.registRecordingEvent(context, user, imgdir, voice);
	}

	public void registerImageInputEvent() {
		addImageInputView.registerImageInputEvent();
	}

	public LocalImgInfo onPictureActivityResult(int requestCode,
			int resultCode, Intent data) {
		return addImageInputView.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shared by the recorder and the keyboard; it does not look at which view was clicked, only at
	 * the keyboard's current state.
	 */
	View.OnClickListener switchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The keyboard's hidden state picks the direction: if it is hidden, the keyboard shows
			// and the recorder hides; otherwise the reverse, so the two swap places on each click.
			if (keyBoardInputer.hiding()) {

				keyBoardInputer.show();
				recorder.hide();

			} else {

				keyBoardInputer.hide();
				recorder.show();

			}
		}
	};
}
