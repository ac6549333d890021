/*
 * Chat room screen. onCreate pauses the app's background chat receiver, clears the chat badge and
 * builds the layout. Without a user it finishes; otherwise it creates a ChattingListViewController
 * for the message list and a ChattingInputView that combines voice, keyboard and image input. The
 * three poster fields forward what the inputs produce to the list controller, and picture results
 * come back through onActivityResult. onDestroy restarts the receiver and stops the list
 * controller.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

/**
 * 聊天室
 * 
 */
public class ChattingActivity extends FrameActivityBase {
	private static final String TAG = "ChattingActivity";
	ZhiyueApplication application;
	ZhiyueModel zhiyueModel;
	ChattingListViewController listViewController;

	/**
	 * The posters exist from construction but dereference listViewController only when called;
	 * they are registered in initInputView, which runs only after that controller is created.
	 */
	KeyBoardInputView.TextMessagePoster textPoster = new KeyBoardInputView.TextMessagePoster() {
		@Override
		public void post(String text) {
			listViewController.postText(text);
		}
	};
	AudioRecorderView.AudioMessagePoster audioPoster = new AudioRecorderView.AudioMessagePoster() {
		@Override
		public void post(String audioFile, int len) {
			listViewController.postAudio(audioFile, len);
		}
	};
	AddImageInputView.ImageMessagePoster imagePoster = new AddImageInputView.ImageMessagePoster() {
		@Override
		public void post(String imageFile, int rotate) {
			listViewController.postImage(imageFile, rotate);
		}
	};

	ChattingInputView inputView;
	User user;

	/**
	 * Request codes handed to PictureDialogController and matched in onActivityResult; the two
	 * must stay distinct.
	 */
	static final int TAKE_PICTURE_FLAG = 1;
	static final int PEEK_PICTURE_FLAG = 2;

	/**
	 * Result 3 shows a toast saying binding is required, and any other result code is ignored.
	 */
	public static void onBindSnsActivityResult(final Context context,
			int resultCode, IMenuAction menuAction) {
		if (resultCode == 2) {// 绑定成功，进入交流平台
			menuAction.gotoChatting(null);
		} else if (resultCode == 3) {
			Toast.makeText(context, "必须绑定微博才允许进入交流平台",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (ZhiyueApplication) getApplication();
		zhiyueModel = application.getZhiyueModel();
		// The background message receiver stays off while this screen is open; onDestroy restarts
		// it. The chat badge is cleared, as its messages are shown here.
		application.stopChattingMessageReciver();
		BadgeRequestFactory.sendChatBadgeUpdateIntent(this, 0, BadgeRequestFactory.Type.chat);
		init();
	}

	
	
	private void init() {
		setContentView(R.layout.chatting);
		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText(application.getChattingTitle());

		Button btnActionHeaderLeft = (Button) findViewById(R.id.btn_header_left);
		btnActionHeaderLeft.setText("关闭");

		Button btnActionHeaderRight0 = (Button) findViewById(R.id.btn_header_right_0);
		btnActionHeaderRight0.setText("清空");

		// With no user there is no id for the list controller, so the screen closes and
		// listViewController and inputView stay null.
		user = zhiyueModel.getUser();
		if (user == null) {
			finish();
			notice("数据不完整");
		} else {
			listViewController = new ChattingListViewController(
					user.getId(),
					this,
					(ListView) findViewById(R.id.comment_list),
					(ProgressBar) findViewById(R.id.header_progress));

			initInputView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE_FLAG:
		case PEEK_PICTURE_FLAG:
			// Only a successful picture result is passed on, and the input view may still return
			// null, in which case nothing is posted.
			if (resultCode == RESULT_OK) {
				LocalImgInfo selectedImageInfo = this.inputView.onPictureActivityResult(requestCode, resultCode, data);
				if (selectedImageInfo != null){
					imagePoster.post(selectedImageInfo.getPath(), selectedImageInfo.getRotate());
				}
			}
			break;
		}
	}

	private void initInputView() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		View footer = findViewById(R.id.footer);
		ImageView recordingAnimatView = (ImageView) findViewById(R.id.start_record);
		
		// The voice, keyboard and image inputs all come from the footer; the recording indicator
		// sits outside it and is passed in separately.
		AudioRecorderView recorder = new AudioRecorderView(footer.findViewById(R.id.comment_voice), recordingAnimatView);

		KeyBoardInputView keyBoardInputer = new KeyBoardInputView(footer.findViewById(R.id.comment_keyboard), inputMethodManager);

		AddImageInputView addImageInputView = new AddImageInputView(this, (ImageButton)footer.findViewById(R.id.btn_add), 
				new PictureDialogController(this, application.getSystemManager(), TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG));
		
		inputView = new ChattingInputView(recorder, keyBoardInputer, addImageInputView);

		inputView.registerTextInputEvent(this, user, textPoster);
		// Recordings go to the app audio directory supplied by the system manager.
		inputView.registRecordingEvent(this, user, application.getSystemManager().getAppAudioDir(), audioPoster);
		inputView.registerImageInputEvent();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The background receiver stopped in onCreate restarts whether or not this screen chatted.
		application.startChattingMessageReciver();
		// Null when init closed the screen for a missing user.
		if (listViewController != null) {
			listViewController.stopChatting();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The grow and shrink transition runs on every finish, including the one taken for a
		// missing user.
		overridePendingTransition(R.anim.grow_from_middle,
				R.anim.shrink_to_middle);
	}

	private void clear() {
		listViewController.clear();
	}

	public void btnActionHeaderLeft(View view) {
		finish();
	}

	public void btnActionHeaderRight0(View view) {
		clear();
	}
}
