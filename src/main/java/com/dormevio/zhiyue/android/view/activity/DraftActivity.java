/*
 * Shows the user's saved drafts and lets them re-edit, retry, delete or clear them. Drafts are
 * loaded from the draft manager by a background task on every resume and whenever a
 * "post.intent.action.UiUpdateService" broadcast arrives. Tapping a row records its index in
 * offset and opens an action dialog. Delete and clear change uploads in place, then pass the whole
 * list to the draft manager's settle on a background task, after which the rows and the record
 * count refresh. Re-edit and retry go through VenderLoader checks with callbacks, and article
 * drafts also need admin rights.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.view.activity.admin.AdminPostActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.PostNewActivityBaseFactory;
import com.dormevio.zhiyue.android.view.activity.main.AdminAuthorCheck;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.CommentAudioView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DraftActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {
	/**
	 * Request codes returned by the two check callbacks; onActivityResult matches on them to
	 * decide which callback to resume.
	 */
	private static final int EDIT_DRAFT = 2;
	private static final int RETRY_DRAFT = 1;
	/**
	 * Shared formatter for draft post times; it is only used from getView.
	 */
	private static final DateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
	ListView listView;
	DraftListAdapter adapter;
	TextView notification;
	/**
	 * Index into uploads of the row whose action dialog is open. -1 means no row has been tapped
	 * yet, and the dialog handler then does nothing.
	 */
	int offset = -1;
	private AlertDialog processDialog;
	private AlertDialog clearDialog;
	LayoutInflater inflater;
	/**
	 * Working list of drafts. The adapter holds this same list, so removing or clearing entries
	 * here and then calling notifyDataSetChanged updates the rows; PostLoader replaces it with a
	 * fresh list on each load.
	 */
	List<Draft> uploads = new ArrayList<>();
	PostUpdateEventReceiver postUpdateEventReceiver;
	ZhiyueApplication zhiyueApplication;
	ZhiyueModel zhiyueModel;
	private DraftManager draftManager;
	private NotificationManager mNotificationMgr;
	/**
	 * Players for voice-comment drafts; they are registered in setAudioContent and recycled in
	 * onPause.
	 */
	private AudioPlayMap players = new AudioPlayMap();

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draft);

		initListDialog();
		initClearDialog();

		mNotificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		inflater = getLayoutInflater();
		zhiyueApplication = (ZhiyueApplication) getApplication();
		zhiyueModel = zhiyueApplication.getZhiyueModel();
		draftManager = zhiyueApplication.getDraftManager();

		listView = (ListView) findViewById(R.id.list);
		notification = (TextView) findViewById(R.id.notification);
		super.initSlidingMenu();

		postUpdateEventReceiver = new PostUpdateEventReceiver();
		IntentFilter intentfilter = new IntentFilter();
		// The receiver is registered here and unregistered only in onDestroy, so broadcasts still
		// trigger reloads while the activity is paused.
		intentfilter.addAction("post.intent.action.UiUpdateService");
		intentfilter.setPriority(1000);
		registerReceiver(postUpdateEventReceiver, intentfilter);

		// Retry callback: onBinded uploads the draft through DraftUploadService, except that an
		// article draft without admin rights only shows a notice. The request code and the stored
		// transit let onActivityResult replay the call with the same draft.
		retryDraft = new VenderLoader.CheckCallback2() {
			Object transit;

			@Override
			public void onBinded(Object transit) {
				if (transit != null) {

					Draft draft = (Draft) transit;

					if (draft instanceof ArticlePostDraft || draft instanceof ArticleDraft) {

						if (!AdminAuthorCheck.isValid(zhiyueModel)) {
							notice("没有管理员权限");
						} else {
							DraftUploadService.start(DraftActivity.this, draft, false);
						}

					} else
						DraftUploadService.start(DraftActivity.this, draft, false);
				}
			}

			@Override
			public int getNotBindRequestCode() {
				return RETRY_DRAFT;
			}

			@Override
			public void setTransit(Object arg0) {
				transit = arg0;
			}

			@Override
			public Object getTransit() {
				return transit;
			}

		};

		// Edit callback: after the same admin check for article drafts, it opens the editor that
		// matches the draft's type. A draft of none of the three types, such as a comment, only
		// gets a toast saying it cannot be edited yet.
		editDraft = new VenderLoader.CheckCallback2() {
			Object transit;

			@Override
			public void onBinded(Object transit) {
				if (transit != null) {
					Draft draft = (Draft) transit;
					if ((draft instanceof ArticlePostDraft || draft instanceof ArticleDraft)
							&& !AdminAuthorCheck.isValid(zhiyueModel)) {
						notice("没有管理员权限");
					} else {

						if (draft instanceof PostDraft) {
							PostDraft d = (PostDraft) draft;
							PostNewActivityBaseFactory.startActitity(DraftActivity.this, zhiyueApplication, d);
						} else if (draft instanceof ArticleDraft) {
							ArticleDraft d = (ArticleDraft) draft;
							try {
								AdminPostActivityFactory.startArticleDraft(DraftActivity.this, d);
							} catch (JsonFormaterException ex) {
								// A draft whose JSON cannot be read is logged and no editor opens.
								Log.e("FrameActivity", "failed to start AdminPostActivity, json error");
							}

						} else if (draft instanceof ArticlePostDraft) {
							ArticlePostDraft d = (ArticlePostDraft) draft;
							try {
								AdminPostActivityFactory.startArticlePostDraft(DraftActivity.this, d);
							} catch (JsonFormaterException ex) {
								Log.e("FrameActivity", "failed to start AdminPostActivity, json error");
							}

						} else {
							Toast.makeText(DraftActivity.this, "评论暂时不能编辑", Toast.LENGTH_SHORT).show();
						}

					}
				}
			}

			@Override
			public int getNotBindRequestCode() {
				return EDIT_DRAFT;
			}

			@Override
			public void setTransit(Object arg0) {
				transit = arg0;
			}

			@Override
			public Object getTransit() {
				return transit;
			}

		};
	}

	VenderLoader.CheckCallback2 editDraft;

	VenderLoader.CheckCallback2 retryDraft;

	/**
	 * Reloads the draft list off the UI thread; called from onResume and from the broadcast
	 * receiver.
	 */
	private void onRefresh() {
		new PostLoader().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(postUpdateEventReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		onRefresh();
	}

	@Override
	protected void onPause() {
		// Players are recycled on every pause; rows bound again later register playback anew
		// through setAudioContent.
		players.recycle();
		super.onPause();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		clearDialog.show();
	}

	/**
	 * Persists uploads after a delete or clear; the draft manager receives the whole remaining
	 * list, not just the change.
	 */
	private void handleChange() {
		new PostClear().execute();
	}

	private void setAudioContent(CommentAudioView contentView, AudioCommentDraft draft) {
		// The duration is a numeric string divided by 10 before display, so "1230" becomes 123; a
		// non-numeric string makes parseLong throw.
		contentView.setAudioLength(Long.parseLong(draft.getDuration()) / 10L);
		contentView.setTextVoiceReply(draft.getPostText());
		String audioFile = draft.getAudioFile();
		contentView.getView().registePlayEvent(this, players, audioFile, null, true);
	}

	private void notifyChange() {
		// update notification
		if (uploads == null || uploads.isEmpty()) {
			notification.setText("0条记录");
			mNotificationMgr.cancel("10001", 10001);
		} else {
			int sz = uploads.size();
			if (sz > 20)
				notification.setText("" + sz + "条记录!请及时处理。");
			else
				notification.setText("" + sz + "条记录");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 2 for one of the two request codes resumes that callback with its
		// stored transit draft; any other result leaves the action unrun.
		if (resultCode == 2) {
			if (requestCode == RETRY_DRAFT) {
				retryDraft.onBinded(retryDraft.getTransit());
			} else if (requestCode == EDIT_DRAFT) {
				editDraft.onBinded(editDraft.getTransit());
			}
		}
	}

	private void initListDialog() {
		final CharSequence[] items = { getString(R.string.btn_reedit), getString(R.string.btn_retry),
				getString(R.string.btn_delete) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.btn_draft_next);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				if (offset == -1)
					return;
				// Item indexes follow the items array: 0 re-edits, 1 retries and 2 deletes. Only
				// delete changes uploads and persists it.
				Draft draft = uploads.get(offset);
				switch (item) {
				case 0:
					VenderLoader.check(zhiyueModel, DraftActivity.this, editDraft, draft);
					processDialog.dismiss();
					break;
				case 1:
					VenderLoader.check(zhiyueModel, DraftActivity.this, retryDraft, draft);
					processDialog.dismiss();
					break;
				case 2:
					// Removing by offset shifts later rows up; because the adapter shares this
					// list, PostClear's notifyDataSetChanged redraws it.
					uploads.remove(offset);
					handleChange();
					processDialog.dismiss();
					break;
				}
			}

		});

		processDialog = builder.create();
		processDialog.setCanceledOnTouchOutside(true);
	}

	private void initClearDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.btn_clr_draft).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The shared list is emptied in place, so settle then receives an empty list.
				uploads.clear();
				handleChange();
				clearDialog.dismiss();
			}
		}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearDialog.dismiss();

			}
		});

		clearDialog = builder.create();
		clearDialog.setCanceledOnTouchOutside(true);
	}

	private class PostLoader extends AsyncTask<Void, Void, List<Draft>> {

		@Override
		protected List<Draft> doInBackground(Void... params) {

			return draftManager.getViewDraftList();
		}

		@Override
		protected void onPostExecute(List<Draft> result) {
			super.onPostExecute(result);
			// A null result is treated as an empty list, so the list and notifyChange both show
			// zero records.
			uploads = result != null ? result : new ArrayList<Draft>();
			adapter = new DraftListAdapter(uploads);
			listView.setAdapter(adapter);
			notifyChange();
		}

	}

	public class PostUpdateEventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the action this receiver was registered for triggers a reload.
			if (intent.getAction().equals("post.intent.action.UiUpdateService"))
				onRefresh();
		}

	}

	private class PostClear extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// settle runs off the UI thread on the list as it stands; the result is always true
			// and nothing else reads it.
			draftManager.settle(uploads);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// adapter is null until a load has finished, and then only the count text is
			// refreshed.
			if (adapter != null)
				adapter.notifyDataSetChanged();
			notifyChange();
		}

	}

	class DraftListAdapter extends BaseAdapter {

		private List<Draft> list;

		public DraftListAdapter(List<Draft> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class DraftListItemView {

			TextView draft_item_type;
			TextView draft_item_time;
			TextView draft_item_title;
			TextView draft_item_reason;
			CommentAudioView commentAudioView;
			View audioView;

			public DraftListItemView(View view) {
				draft_item_type = (TextView) view.findViewById(R.id.draft_item_type);
				draft_item_title = (TextView) view.findViewById(R.id.draft_item_title);
				draft_item_reason = (TextView) view.findViewById(R.id.draft_item_reason);
				draft_item_time = (TextView) view.findViewById(R.id.draft_item_time);
				audioView = view.findViewById(R.id.voice_field);
				commentAudioView = new CommentAudioView(view);
			}

			public TextView getDraft_item_type() {
				return draft_item_type;
			}

			public TextView getDraft_item_title() {
				return draft_item_title;
			}

			public TextView getDraft_item_reason() {
				return draft_item_reason;
			}

			public TextView getDraft_item_time() {
				return draft_item_time;
			}

			public CommentAudioView getCommentAudioView() {
				return commentAudioView;
			}

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Draft draft = list.get(position);
			// New rows get a DraftListItemView holder as their tag and reused rows keep theirs.
			// Every text and visibility is therefore set again below, so a row never keeps another
			// draft's state.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.draft_item, null);
				convertView.setTag(new DraftListItemView(convertView));
			}
			DraftListItemView view = (DraftListItemView) convertView.getTag();
			view.getDraft_item_type().setText(draft.name() + "：");
			view.getDraft_item_title().setText(draft.viewPostText());
			view.getDraft_item_reason().setText(draft.getReason());
			view.getDraft_item_time().setText(formatter.format(new Date(draft.getPost_time())));

			// Voice-comment drafts hide the text title and show the voice field; all other drafts
			// do the reverse.
			if (draft instanceof AudioCommentDraft) {
				final AudioCommentDraft acd = (AudioCommentDraft) draft;
				view.getDraft_item_title().setVisibility(View.GONE);
				setAudioContent(view.getCommentAudioView(), acd);
				view.audioView.setVisibility(View.VISIBLE);
			} else {
				view.getDraft_item_title().setVisibility(View.VISIBLE);
				view.audioView.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps at positions beyond the current size of uploads are ignored; otherwise
					// the dialog opens and offset records the row for its handler.
					if (position < uploads.size()) {
						processDialog.show();
						offset = position;
					}
				}
			});
			return convertView;
		}
	}

}
