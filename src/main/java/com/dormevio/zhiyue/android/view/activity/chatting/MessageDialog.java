/*
 * Builds an action dialog for one entry of a chat list. create looks up the entry at position and
 * builds an AlertDialog only for a ChattingMessage; the options depend on whether that message
 * failed to send. Delete removes the entry from both the displayed items and the message list,
 * then notifies the action callback. Retry hands the message to the shared poster together with
 * the callback given to the constructor.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.view.ayncio.ChattingMassagePoster;

import java.util.List;

public class MessageDialog {

	final Context context;

	final ChattingMassagePoster msgPoster;

	final ChattingMassagePoster.Callback postCallback;

	public MessageDialog(Context context, ChattingMassagePoster msgPoster,
			ChattingMassagePoster.Callback postCallback) {
		super();
		this.context = context;
		this.msgPoster = msgPoster;
		this.postCallback = postCallback;
	}

	/**
	 * The order of these items is significant, because the click handlers below switch on their
	 * indices.
	 */
	static final CharSequence[] dailogItems = { "删除", "取消" };

	static final CharSequence[] retryDailogItems = { "删除", "重试", "取消" };

	public AlertDialog create(final List items, final int position,
			final List<ChattingMessage> messages,
			final MessageActionCallback actionCallback) {
		AlertDialog dialog = null;

		// position must be a valid index into items; for any entry that is not a chat message,
		// null is returned and no dialog is built.
		final Object item = items.get(position);
		if (!(item instanceof ChattingMessage))
			return dialog;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("操作本条消息");

		final ChattingMessage chattingMessage = (ChattingMessage) item;
		// A message counts as failed when it is no longer posting and still carries the id -1.
		boolean isSendedFailMessage = chattingMessage.isPosting() != true
				&& chattingMessage.getId() == -1L;
		if (isSendedFailMessage) {
			builder.setItems(retryDailogItems,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
							case 0:
								// items loses the entry at position, while messages loses the same
								// object by equality, so the two lists are updated in different
								// ways.
								items.remove(position);
								messages.remove(chattingMessage);
								if (actionCallback != null)
									actionCallback.onMessageRemoved();
								dialog.dismiss();
								break;
							case 1:
								// Retry reports through postCallback from the constructor, not
								// through actionCallback.
								msgPoster.retry(chattingMessage, postCallback);
								dialog.dismiss();
								break;
							case 2:
								dialog.dismiss();
								break;
							default:
								break;
							}
						}
					});
		} else {
			builder.setItems(dailogItems,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
							case 0:
								items.remove(position);
								messages.remove(chattingMessage);
								if (actionCallback != null)
									actionCallback.onMessageRemoved();
								dialog.dismiss();
								break;
							case 1:
								dialog.dismiss();
								break;
							default:
								break;
							}
						}
					});
		}

		dialog = builder.create();
		// Tapping outside the dialog dismisses it without taking any action.
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	public static interface MessageActionCallback {

		public void onMessageRemoved();

	}
}
