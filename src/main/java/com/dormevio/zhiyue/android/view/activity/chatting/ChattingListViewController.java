/*
 * Drives the chat message list for one user: it fills a ChattingMessageAdapter from cached
 * messages or from a background startup load, posts text, audio and image messages through a
 * ChattingMassagePoster, and refreshes the list whenever a post finishes or polling reports new
 * messages. Every refresh goes through onDataSetChanged, which flushes the manager in the
 * background and then notifies the adapter. Polling starts after the first successful post, and
 * stopChatting ends it. The paging cursor is kept per user in the application, so a later screen
 * for the same user resumes where this one left off.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ayncio.ChattingMassagePoster;
import com.dormevio.zhiyue.android.view.ayncio.ChattingMessageStartup;

import java.util.List;

public class ChattingListViewController {

	static final String TAG = "ChattingListViewController";

	final String userId;

	final Context context;
	final ListView msgList;

	final ZhiyueScopedImageFetcher scopedImageFetcher;
	final ChattingMessageManager chattingMessageManager;

	final RealtimeChatting realtimeChatting;
	final ChattingMassagePoster poster;

	final ChattingMessageAdapter msgListAdapter;

	/**
	 * Set only when the manager held no messages at construction; otherwise it stays null.
	 */
	ChattingMessageStartup startupTask;

	public ChattingListViewController(final String userId,
			final Activity activity, final ListView msgList,
			final ProgressBar headerProgressBar) {

		this.userId = userId;

		this.context = activity;
		this.msgList = msgList;

		final ZhiyueApplication app = (ZhiyueApplication) activity
				.getApplication();
		this.scopedImageFetcher = app.createScopedImageFetcher();
		this.chattingMessageManager = app.getZhiyueModel()
				.getChattingMessageManager();
		this.realtimeChatting = new RealtimeChatting(chattingMessageManager,
				userId);
		this.poster = new ChattingMassagePoster(chattingMessageManager);

		// 初始化适配器
		List<ChattingMessage> messages = null;
		ChattingMessages chattingMessages = chattingMessageManager
				.getChattingMessages();
		// The header spinner is shown first, then hidden either at once when the manager already
		// holds messages, or in the startup callback after the load succeeds or fails.
		headerProgressBar.setVisibility(View.VISIBLE);
		if (chattingMessages != null) {
			messages = chattingMessages.getMessages();
			headerProgressBar.setVisibility(View.INVISIBLE);
		} else {
			// Resumes from the cursor that flush saved for this user and loads pages of 20
			// messages.
			String next = app.getMpListNext(userId);
			startupTask = new ChattingMessageStartup(chattingMessageManager, next,
					20, userId);
			startupTask.setCallback(new ChattingMessageStartup.Callback() {

				@Override
				public void handle(ChattingMessages chattingMessages,
						int newCount, Exception e) {

					if (chattingMessages != null) {
						List<ChattingMessage> messages = chattingMessages
								.getMessages();
						if (messages != null) {
							msgListAdapter.resetMessages(messages);
						}
						// A flush runs only when the load brought new messages, which also stores
						// the new cursor for the next start.
						if (newCount > 0) {
							flush();
						}
					} else {
						notice("获取数据失败");
					}
					headerProgressBar.setVisibility(View.INVISIBLE);
				}
			});
			startupTask.execute();
		}

		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The dialog gets the same poster and postCallback as the post methods below, so any post
		// it makes ends in the same refresh path.
		MessageDialog msgDialog = new MessageDialog(context, poster, postCallback);
		String imgdir = app.getSystemManager().getAppImageDir()
				.getAbsolutePath();
		msgListAdapter = new ChattingMessageAdapter(context, layoutInflater,
				scopedImageFetcher, messages, msgDialog, imgdir);

		User currentUser = app.getZhiyueModel().getUser();

		if (currentUser != null) {
			msgListAdapter.setAvatar(currentUser.getAvatar());
		}

		msgList.setAdapter(msgListAdapter);
	}

	public void postAudio(String voicePath, int len) {
		poster.postAudio(voicePath, len, postCallback);
	}

	public void postText(String text) {
		poster.postText(text, postCallback);
	}

	public void postImage(String imagePath,int rotate) {
		poster.postImage(imagePath,rotate, postCallback);
	}

	ChattingMassagePoster.Callback postCallback = new ChattingMassagePoster.Callback() {

		@Override
		public void onPostFinished(ChattingMessage chattingMessage, Exception e) {
			// The list is refreshed before the result is checked, so a failed post still flushes
			// and redraws.
			onUpdate();

			if (chattingMessage != null) {

				// Polling begins on the first successful post and is not restarted while it runs;
				// its period comes from the application's minimum refresh frequency.
				if (!realtimeChatting.isRuning()) {

					ZhiyueApplication app = (ZhiyueApplication) context
							.getApplicationContext();
					long period = app.getMinChattingRefreshFrequence();
					realtimeChatting.start(period, newMessageReceiver);
				}

			} else {

				String type = (chattingMessage != null) ? (chattingMessage
						.getType() + "") : "unkown";
				// A failed post is traced by message type and reported to the user as a short
				// toast.
				ZhiyueEventTrace.chattingMsgPostFailed(type);

				notice("消息发送失败");
			}
		}

		@Override
		public void onAddFackMessage(ChattingMessage chattingMessage) {
			onUpdate();
		}

		private void onUpdate() {
			onDataSetChanged();
		}
	};

	/**
	 * Single refresh path for posts, polling and the startup load: flush saves the cursor and
	 * starts a background manager flush, then the adapter redraws from its current data without
	 * waiting for that flush to finish.
	 */
	void onDataSetChanged() {
		flush();
		msgListAdapter.notifyDataSetChanged();
	}

	protected void notice(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public void stopChatting() {
		realtimeChatting.stop();
	}

	public boolean isChatting() {
		return realtimeChatting.isRuning();
	}

	RealtimeChatting.NewMessageReceiver newMessageReceiver = new RealtimeChatting.NewMessageReceiver() {

		@Override
		public void onNewMessage(int newCount) {
			Log.d(TAG, "onNewMessage");
			// Only an empty message is posted, so newCount is dropped here; the Handler carries
			// the refresh onto its own thread before the adapter is touched.
			newMessageHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that built this
	 * controller, and handleMessage runs there.
	 */
	Handler newMessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "onNewMessage handleMessage");
			onDataSetChanged();
		}
	};

	/**
	 * Saves the paging cursor so a later start resumes from it, then flushes messages for this
	 * user in the background. When the manager holds no messages, no cursor is saved.
	 */
	private void flush() {
		ChattingMessages chattingMessages = chattingMessageManager
				.getChattingMessages();
		String next = chattingMessages != null ? chattingMessages.getNext() : null;
		if (StringUtils.isNotBlank(next)) {
			ZhiyueApplication app = (ZhiyueApplication) context
					.getApplicationContext();
			app.setMpListNext(userId, next);
		} else {
			Log.d(TAG, "next is null");
		}

		// Any exception from the manager flush is caught and returned, and onPostExecute ignores
		// it, so a failed flush only prints a stack trace and leaves the UI unchanged.
		new AsyncTask<Void, Void, Exception>() {

			@Override
			protected Exception doInBackground(Void... params) {
				Exception ex = null;
				try {
					chattingMessageManager.flush(userId);
				} catch (Exception e) {
					ex = e;
					e.printStackTrace();
				}
				return ex;
			}

			protected void onPostExecute(Exception e) {

			};

		}.execute();

	}

	/**
	 * Rebuilt on every showClearDialog call; both button listeners dismiss the dialog through this
	 * field.
	 */
	private AlertDialog clearDialog;

	public void clear() {
		showClearDialog();
	}

	private void showClearDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context)
				.setTitle("清空聊天记录")
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The adapter is emptied first, then flush saves the current
								// cursor and runs the manager flush for this user in the
								// background.
								msgListAdapter.clearMessages();
								flush();
								clearDialog.dismiss();
							}
						})
				.setNegativeButton(R.string.btn_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								clearDialog.dismiss();
							}
						});

		clearDialog = dialogBuilder.create();
		clearDialog.setCanceledOnTouchOutside(true);
		clearDialog.show();
	}

}
