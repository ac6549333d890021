/*
 * Sends drafts one at a time on a single worker thread and reports the outcome. start marks a
 * draft UPLOADING, adds it to the DraftManager and passes only its post_time. onStartCommand uses
 * that post_time to look the same object up again, records it in pending and queues the upload.
 * Afterwards the worker updates the draft's state and flushes the manager. It then posts to the
 * main thread for the toast, the failure notification, the UI broadcast and stopSelf. onDestroy
 * marks whatever is still pending as failed, with a reason.
 */
package com.dormevio.zhiyue.android.service.draft;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.image.DraftImageUploader;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpException;

/**
 * 在后台依次发送草稿（文字/语音评论、投稿、管理员文章）。发送中的草稿留在草稿箱里；
 * 成功后从草稿箱移除，失败时标为失败并写明原因，并发出通知。状态变化时广播
 * "post.intent.action.UiUpdateService"，草稿箱界面据此刷新。
 */
public class DraftUploadService extends Service {

	private static final String TAG = "DraftUploadService";

	public static final String ACTION_UI_UPDATE = "post.intent.action.UiUpdateService";

	/**
	 * Extras carrying the draft's post_time, used to find it in DraftManager, and whether to flush
	 * before sending.
	 */
	private static final String KEY_POST_TIME = "post_time";
	private static final String KEY_FLUSH = "flush";

	/** 与草稿箱界面取消通知时用的相同 */
	private static final String NOTIFY_TAG = "10001";
	private static final int NOTIFY_ID = 10001;
	private static final String CHANNEL_ID = "draft";

	private ExecutorService worker;
	private Handler handler;
	/**
	 * Drafts queued or being sent. Guarded by its own monitor because the worker thread and
	 * onDestroy both change it.
	 */
	private final List<Draft> pending = new ArrayList<Draft>();

	/**
	 * 草稿放进草稿箱，标为发送中，交给服务发送。flush 为 true 时发送前先把草稿箱写回存储。
	 */
	public static void start(Context context, Draft draft, boolean flush) {
		ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
		// State and reason are reset before the draft goes into the manager, so resending a failed
		// draft clears its old reason.
		draft.setUploadStat(UploadStat.UPLOADING);
		draft.setReason(null);
		application.getDraftManager().addDraft(draft);

		Intent intent = new Intent(context, DraftUploadService.class);
		intent.putExtra(KEY_POST_TIME, draft.getPost_time());
		intent.putExtra(KEY_FLUSH, flush);
		context.startService(intent);
	}

	public static void stopService(Context context) {
		context.stopService(new Intent(context, DraftUploadService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// One thread, so drafts are sent strictly in the order their commands arrived.
		worker = Executors.newSingleThreadExecutor();
		// The main-thread handler lets the worker hand results back for toasts and notifications.
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		final DraftManager draftManager = application.getDraftManager();
		// A null intent, or a post_time no longer in the manager (0 when the extra is missing),
		// ends this command at once.
		final Draft draft = intent == null ? null : draftManager.getDraft(intent.getLongExtra(KEY_POST_TIME, 0));
		if (draft == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final boolean flush = intent.getBooleanExtra(KEY_FLUSH, false);
		synchronized (pending) {
			pending.add(draft);
		}
		// Broadcast before queuing so the draft box shows the draft as sending right away.
		notifyUiUpdate();

		worker.execute(new Runnable() {
			@Override
			public void run() {
				// With flush, the draft added by start is written to storage before sending. If
				// the process dies mid-upload, ensureLoaded later reloads it as failed.
				if (flush) {
					draftManager.flush();
				}
				String reason = upload(application.getZhiyueModel(), draft);
				boolean success = reason == null;
				if (success) {
					draft.setUploadStat(UploadStat.UPLOAD_SUCCESS);
					draftManager.removeDraft(draft);
				} else {
					draft.setUploadStat(UploadStat.UPLOAD_FAILED);
					draft.setReason(reason);
				}
				// Flushed on both outcomes: success removes the draft from storage, and failure
				// stores its state and reason.
				draftManager.flush();
				synchronized (pending) {
					pending.remove(draft);
				}
				// stopSelf(startId) stops the service only when startId is the latest command's
				// id, so drafts still queued keep it running.
				onUploaded(draft, success, startId);
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// shutdownNow interrupts the running upload and drops queued ones, which is why the
		// pending drafts are marked failed and flushed here.
		worker.shutdownNow();
		// 没发完的草稿留在草稿箱里，标为失败
		List<Draft> unfinished;
		synchronized (pending) {
			unfinished = new ArrayList<Draft>(pending);
			pending.clear();
		}
		if (!unfinished.isEmpty()) {
			DraftManager draftManager = ((ZhiyueApplication) getApplication()).getDraftManager();
			for (Draft draft : unfinished) {
				draft.setUploadStat(UploadStat.UPLOAD_FAILED);
				draft.setReason("发送被中断");
			}
			draftManager.flush();
		}
		super.onDestroy();
	}

	private void onUploaded(final Draft draft, final boolean success, final int startId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (success) {
					Toast.makeText(DraftUploadService.this, draft.name() + "发送成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(DraftUploadService.this, draft.name() + "发送失败，已存入草稿箱", Toast.LENGTH_SHORT)
							.show();
					notifyFailed(draft);
				}
				notifyUiUpdate();
				stopSelf(startId);
			}
		});
	}

	private void notifyUiUpdate() {
		Intent intent = new Intent(ACTION_UI_UPDATE);
		// Restricted to this app's package so only its own receivers get the update.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private void notifyFailed(Draft draft) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From API 26 a notification needs a channel. Creating it again with the same id does not
		// add a second channel.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "草稿箱",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// Tapping opens the app at the draft through the splash intent. Request code 0 is reused,
		// so FLAG_UPDATE_CURRENT replaces the extras of an earlier failure's intent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				SplashActivityFactory.buildIntentFromDraft(this, draft),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(android.R.drawable.stat_notify_error)
				.setContentTitle(((ZhiyueApplication) getApplication()).getAppChName())
				.setContentText(draft.name() + "发送失败，已存入草稿箱")
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		// The same tag and id are used each time, so a later failure replaces the earlier
		// notification instead of stacking.
		manager.notify(NOTIFY_TAG, NOTIFY_ID, builder.build());
	}

	/**
	 * 发送一个草稿。
	 * 
	 * @return 成功时为 null，否则为失败原因
	 */
	static String upload(ZhiyueModel zhiyueModel, Draft draft) {
		// Each branch casts to the subclass matching draft.type(). A draft whose class differs
		// from its type throws ClassCastException, which is caught below and reported as the
		// generic failure.
		try {
			switch (draft.type()) {
			case text_comment: {
				TextCommentDraft d = (TextCommentDraft) draft;
				return reason(zhiyueModel.commentArticle(d.getArticleId(), d.getParentCommentId(),
						d.getPostText(), d.isShare()));
			}
			case audio_comment: {
				AudioCommentDraft d = (AudioCommentDraft) draft;
				// Checked before any network call, so a missing recording fails with its own
				// reason.
				if (StringUtils.isBlank(d.getAudioFile()) || !new File(d.getAudioFile()).exists()) {
					return "录音文件不存在";
				}
				ArticleComment comment = zhiyueModel.uploadAudio(d.getAudioFile(), d.getAudioCodec(),
						d.getDuration(), d.getArticleId(), d.getParentCommentId(), d.getPostText());
				return comment != null ? null : "发送失败";
			}
			case post: {
				PostDraft d = (PostDraft) draft;
				String imageId = null;
				if (StringUtils.isNotBlank(d.getPath())) {
					// The image is uploaded first, and its reply message becomes the image id sent
					// with the post. Any nonzero code stops the draft there.
					ActionMessage image = uploadImage(zhiyueModel, d.getPath(), d.getRotate());
					if (image.getCode() != 0) {
						return "图片上传失败";
					}
					imageId = image.getMessage();
				}
				return reason(zhiyueModel.postContribute(d.getPostText(), imageId, d.getTargets()));
			}
			case article: {
				ArticleDraft d = (ArticleDraft) draft;
				String imageId = null;
				if (StringUtils.isNotBlank(d.getPath())) {
					ActionMessage image = uploadImage(zhiyueModel, d.getPath(), d.getRotate());
					if (image.getCode() != 0) {
						return "图片上传失败";
					}
					imageId = image.getMessage();
				}
				return reason(zhiyueModel.postArticle(d.getPostText(), imageId, d.getClipId(), d.getTitle(), ""));
			}
			case article_post: {
				ArticlePostDraft d = (ArticlePostDraft) draft;
				return reason(zhiyueModel.confirmContrib(d.getContribId(), d.getClipId(), d.getTitle(),
						d.getPostText(), d.getNote()));
			}
			default:
				return "未知的草稿";
			}
		} catch (HttpException e) {
			Log.e(TAG, "upload draft failed", e);
			return "网络连接失败";
		} catch (Exception e) {
			Log.e(TAG, "upload draft failed", e);
			return "发送失败";
		}
	}

	private static ActionMessage uploadImage(ZhiyueModel zhiyueModel, String path, int rotate) {
		SyncImageUploader.Result result = new SyncImageUploader(new DraftImageUploader(zhiyueModel)).execute(path,
				rotate);
		// execute always fills postResult, built from code -1 on failure, so the code check in
		// upload is what detects a failed image.
		return result.postResult.getActionMessage();
	}

	/**
	 * Example: code 0 gives null (success); code 3 with message "x" gives "x"; code 3 with a blank
	 * message gives the generic failure text.
	 */
	private static String reason(ActionMessage message) {
		if (message == null) {
			return "发送失败";
		}
		if (message.getCode() == 0) {
			return null;
		}
		return StringUtils.isNotBlank(message.getMessage()) ? message.getMessage() : "发送失败";
	}
}
