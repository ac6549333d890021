/*
 * Shows an article's comment list with pull-to-refresh and paging, and lets the user post text
 * comments or hold-to-record voice comments, each handed to DraftUploadService as a draft.
 * onCreate must run initCommentEdit before building CommentListAdapter, because the adapter
 * receives the commentReservedInfo that object creates. Every load goes through reloadCommentList,
 * which keeps one ArticleCommentLoader in executingCommentLoaderTask; refresh, load-more and
 * filter changes check isDataLoading and cancelLoading so two loads do not overlap.
 * CommentReservedInfo holds the shared input state: the current filter type and an optional
 * comment id that both posting paths read and then clear. finish reports COMMENTED or UNCOMMENTED
 * from the commented flag.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.article.CommentFilterDialog;
import com.dormevio.zhiyue.android.view.activity.article.CommentListAdapter;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IFrameLoadingView;
import com.dormevio.zhiyue.android.view.ayncio.ArticleCommentLoader;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {
	/**
	 * Wraps the comment box together with the filter type used for loading and a comment id set
	 * through reset(String, String); that id is attached to the next text or audio draft, and
	 * clear() drops it after each post.
	 */
	public class CommentReservedInfo {
		private EditText commentEdit;

		/**
		 * Filter type passed to ArticleCommentLoader; reloadCommentList reads this field directly.
		 */
		private int commentType;
		private String commentId;

		public CommentReservedInfo(EditText commentEdit, int type) {
			super();
			this.commentEdit = commentEdit;
			commentType = type;
		}

		/**
		 * Called by the filter dialog before it reloads, so changing the filter also empties the
		 * box and forgets any stored comment id.
		 */
		public void reset(int type) {
			commentType = type;
			clear();
		}

		public String getCommentId() {
			return commentId;
		}

		public String getText() {
			return commentEdit.getText().toString();
		}

		private void setText(String text) {
			commentEdit.setText(text);
		}

		/**
		 * Forgetting the id here keeps a posted draft's comment id from carrying over into the
		 * next comment.
		 */
		public void clear() {
			setText("");
			commentEdit.setSelection(0);
			commentId = null;

			ViewUtils.hideSoftInputMode(commentEdit, CommentActivity.this, true);
		}

		/**
		 * infoText must not be null, since its length places the cursor at the end of the
		 * prefilled text.
		 */
		public void reset(String infoText, String commentId) {
			commentEdit.setText(infoText);
			this.commentId = commentId;
			commentEdit.setSelection(infoText.length());

			ViewUtils.hideSoftInputMode(commentEdit, CommentActivity.this,
					false);
		}
	}

	private static final String TAG = "CommentActivity";

	/**
	 * Key under which the unsent comment text survives activity recreation.
	 */
	private static final String BUNDLE_COMMENT_STATE = "bundle_comment_state";

	/**
	 * Request code for the SNS binding screen; onActivityResult uses it to reset snsBindShow.
	 */
	static final int BIND_SNS_FOR_COMMENT_FLAG = 2;

	private EditText commentEdit;

	// for audio recorder
	private ImageView startRecord;
	private boolean recording;
	private String recordingAudioFile;
	private AudioRecorder audioRecorder;

	private User user;

	ZhiyueScopedImageFetcher imageFetcher;
	private String articleId;
	private UserStat userStat;
	private ArticleStat articleStat;

	private ZhiyueModel zhiyueModel;

	private CommentFilterDialog commentFilterDialog;
	private LinearLayout layoutCommentWithKeyboard;
	private LinearLayout layoutCommentWithVoice;
	private InputMethodManager imm;
	/**
	 * Result codes returned to the caller by finish().
	 */
	public static final int UNCOMMENTED = 0;
	public static final int COMMENTED = 1;

	/**
	 * True while a bind screen started by checkSnsBind is pending, so touching the comment box
	 * does not launch it again.
	 */
	boolean snsBindShow = false;
	boolean commented = false;

	private LoadingView loadingView;

	private CommentListAdapter commentListAdapter;
	private LoadMoreListView commentListView;
	private CommentReservedInfo commentReservedInfo;
	/**
	 * Index of the last chosen filter button; clicking the same index again does not reload.
	 */
	int previous_filter_offset = 0;
	private AudioPlayMap players;
	private ZhiyueApplication zhiyueApplication;
	private TextView headerTitle;
	/**
	 * The latest comment loader; isDataLoading treats any status other than FINISHED as busy, and
	 * cancelTask cancels it.
	 */
	private AsyncTask executingCommentLoaderTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		players = new AudioPlayMap();

		loadingView = new LoadingView((ImageButton) findViewById(R.id.btn_header_right_0), (ProgressBar) findViewById(R.id.header_progress));

		super.initHeader1Btn(R.string.title_activity_comment,
				R.drawable.ico_arrowleft);
		super.initSlidingMenu();

		headerTitle = (TextView) findViewById(R.id.header_title);
		commentListView = (LoadMoreListView) findViewById(R.id.comment_list);

		LayoutInflater inflater = getLayoutInflater();

		initImm();

		zhiyueApplication = (ZhiyueApplication) getApplication();
		zhiyueModel = zhiyueApplication.getZhiyueModel();
		imageFetcher = zhiyueApplication.createScopedImageFetcher();

		user = zhiyueModel.getUser();

		loadAvatar();

		Intent intent = getIntent();

		userStat = CommentActivityFactory.getInputUserStat(intent);

		articleId = CommentActivityFactory.getInputArticleId(intent);
		articleStat = CommentActivityFactory.getInputArticleStat(intent);
		// On recreation the saved unsent text is restored; on a fresh start the box begins empty.
		initCommentEdit(null != savedInstanceState ? savedInstanceState
				.getString(BUNDLE_COMMENT_STATE) : "", UNCOMMENTED);

		initCommentFilterDialog();

		commentListAdapter = new CommentListAdapter(this, inflater, zhiyueModel, new ArrayList<ArticleComment>(0), imageFetcher, players, commentReservedInfo);
		commentListView.setAdapter(commentListAdapter);

		// Pulling while a load is still running cancels that load instead of starting a second
		// one.
		commentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isDataLoading()) {
					reloadCommentList(true);
				} else {
					cancelLoading();
				}
			}
		});

		// First load with getNew true, so it fetches from the start rather than after a last id.
		reloadCommentList(true);

		initCommentPostButton();

		initAudioCommentRecorder();

		ZhiyueEventTrace.goComment(this);
	}
	
	/**
	 * Any running load or refresh is cancelled first, then pull-to-refresh is started on the list.
	 */
	@Override
	public void btnActionHeaderRight0(View v) {
		if (isDataLoading() || isRefreshing()) {
			cancelLoading();
		}
		commentListView.setRefreshing();
	}

	/**
	 * A null or empty list marks the end of data; otherwise a load-more listener is installed that
	 * fetches the next page and returns false, refusing, while another load or refresh is running.
	 */
	private void resetFooter(List<ArticleComment> comments) {
		if (comments != null) {
			if (comments.size() == 0) {
				commentListView.setNoMoreData();
			} else {
				commentListView.setMore(new LoadMoreListView.OnLoadMoreListener() {

					@Override
					public boolean onLoadMore() {
						boolean loading = false;
						if (!isDataLoading() && !isRefreshing()) {
							loading = true;
							reloadCommentList(false);
						}
						return loading;
					}

				});
			}
		} else {
			commentListView.setNoMoreData();
		}
	}

	/**
	 * Busy when the footer is loading more or the loader task has not yet reached FINISHED.
	 */
	private boolean isDataLoading() {
		return commentListView.isLoadingMore() || (executingCommentLoaderTask != null && executingCommentLoaderTask
				.getStatus() != AsyncTask.Status.FINISHED);
	}

	private boolean isRefreshing() {
		return commentListView.isRefreshing();
	}

	private void cancelTask() {
		if (executingCommentLoaderTask != null
				&& executingCommentLoaderTask.getStatus() != AsyncTask.Status.FINISHED) {
			executingCommentLoaderTask.cancel(true);
		}
	}

	/**
	 * The refresh indicator is completed only if it is actually refreshing; the header refresh
	 * button is always restored.
	 */
	private void destoryLoading() {
		if (isRefreshing()) {
			commentListView.onRefreshComplete();
		}
		loadingView.onEndLoading();
	}

	private void cancelLoading() {
		cancelTask();
		destoryLoading();
	}

	/**
	 * getNew true replaces the list with the first page; false appends the page after the last
	 * shown comment.
	 */
	private void reloadCommentList(final boolean getNew) {

		loadingView.onBeginLoading();

		int commentType = commentReservedInfo.commentType;

		String lastCommentId = null;
		List<ArticleComment> comments = commentListAdapter.getComments();
		// Paging key: with 40 comments shown, load-more passes the id of comments.get(39); on
		// refresh or an empty list it stays null.
		if (!getNew && comments != null && comments.size() > 0) {
			lastCommentId = comments.get(comments.size() - 1).getId();
		}
		executingCommentLoaderTask = new ArticleCommentLoader(zhiyueModel,
				articleId, lastCommentId, commentType).setCallback(
				new ArticleCommentLoader.Callback() {
					@Override
					public void handle(List<ArticleComment> result, Exception e) {
						// On failure or no data, the footer is rebuilt from what is already shown,
						// so paging stays possible if the list is non-empty; an error is also
						// reported in a toast.
						if (result == null) {
							resetFooter(commentListAdapter.getComments());

							if (e != null) {
								Toast.makeText(CommentActivity.this,
										"获取评论失败:" + e.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						} else {

							if (!getNew) {
								commentListAdapter.appendComment(result);
							} else {
								// A refresh replaces the list and scrolls to the top only when
								// something came back.
								commentListAdapter.setComments(result);
								if (result.size() > 0) {
									commentListView
											.getRefreshableView()
											.setSelection(0);
								}
							}

							// A batch of 20 or more keeps load-more active; a shorter batch, for
							// example 12, is taken as the last one.
							if (result.size() >= 20) {
								resetFooter(commentListAdapter.getComments());
							} else {
								commentListView.setNoMoreData();
							}
						}
						// Runs after both success and failure, so the spinner and refresh
						// indicator always stop.
						destoryLoading();
					}
				}).execute();
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	/**
	 * Both the header back button and any other finish pass through here, so the caller always
	 * gets a result code.
	 */
	@Override
	public void finish() {
		setResult(commented ? COMMENTED : UNCOMMENTED);
		super.finish();
	}

	/**
	 * Images held by the list's child views are recycled before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		ImageWorker.recycleImageViewChilds(commentListView);

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		imageFetcher.setExitTasksEarly(false);
	}

	/**
	 * Image tasks are told to exit early and the cache is flushed while paused, and onResume
	 * clears the exit flag; the audio players are recycled here as well.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		imageFetcher.setExitTasksEarly(true);
		imageFetcher.flushCache();
		players.recycle();
	}

	/**
	 * Toggles between keyboard and voice input, but only after the SNS bind check passes; leaving
	 * keyboard mode hides the soft keyboard, returning focuses the box and toggles the keyboard.
	 */
	public void doSwitch(View v) {
		if (checkSnsBind() == false)
			return;

		if (layoutCommentWithKeyboard.getVisibility() == View.VISIBLE) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			layoutCommentWithKeyboard.setVisibility(View.GONE);
			layoutCommentWithVoice.setVisibility(View.VISIBLE);
		} else {
			commentEdit.requestFocus();
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			layoutCommentWithKeyboard.setVisibility(View.VISIBLE);
			layoutCommentWithVoice.setVisibility(View.GONE);
		}
	}

	/**
	 * Only non-empty text is sent, as a TextCommentDraft stamped with the current time and
	 * carrying the article id and any stored comment id; the box is cleared afterwards.
	 */
	private void initCommentPostButton() {
		Button postButton = (Button) findViewById(R.id.post_comment);
		postButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String text = commentEdit.getText().toString();
				if (text.length() > 0) {

					ViewUtils.hideSoftInputMode(commentEdit,
							CommentActivity.this, true);

					DraftUploadService.start(
							CommentActivity.this,
							new TextCommentDraft(System.currentTimeMillis(),
									articleId,
									commentReservedInfo.getCommentId(), text,
									false, UploadStat.UN_PROCESS), false);

					commentReservedInfo.clear();
				} else {
					Toast.makeText(CommentActivity.this, "评论内容不能为空",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Press and hold records: ACTION_DOWN disables the sliding menu, shows the recording indicator
	 * and starts a new recorder writing to a file in the app audio directory; release or cancel
	 * commits.
	 */
	private void initAudioCommentRecorder() {
		startRecord = (ImageView) findViewById(R.id.start_record);
		final Animation animShow = AnimationUtils.loadAnimation(this,
				R.anim.fade_in);
		final SystemManagers systemManager = ((ZhiyueApplication) getApplication())
				.getSystemManager();
		// One listener serves every recorder; its callbacks read the audioRecorder and
		// recordingAudioFile fields, so they act on the current press's recorder.
		final AudioRecorder.Listener recorderListener = new AudioRecorder.Listener() {

			@Override
			public void onError(String error_msg) {
				recordErrorHandle(audioRecorder, error_msg);
			}

			@Override
			public void onDurationReached() {
				// After the time limit commits, the later finger release finds recording false and
				// does nothing.
				Toast.makeText(CommentActivity.this, "达到最大录音长度60s",
						Toast.LENGTH_SHORT).show();
				commitAudio(audioRecorder , recordingAudioFile);
			}

		};

		Button recordButton = (Button) findViewById(R.id.btn_record);
		recordButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					menu.setSlidingEnabled(false);
					startRecord.setVisibility(View.VISIBLE);
					startRecord.startAnimation(animShow);
					recording = true;
					// Each recording gets its own file, named by the current millisecond, so a
					// draft still waiting to upload keeps its recording.
					recordingAudioFile = systemManager.getAppAudioDir()
							+ File.separator + System.currentTimeMillis();
					audioRecorder = new AudioRecorder(recordingAudioFile);
					audioRecorder.setListener(recorderListener);
					audioRecorder.startRecording();
					break;
				}

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					commitAudio( audioRecorder ,  recordingAudioFile);
					break;
				}

				default:
					break;
				}
				// Returning false lets the button still run its own touch handling.
				return false;
			}

		});
	}

	/**
	 * Reached both on release and when the 60 s limit is hit; only the first call for one press
	 * does anything, stopping recording and clearing the draft. A blocked user's audio is not
	 * uploaded.
	 */
	private void commitAudio(AudioRecorder audioRecorder, String recordingAudioFile){
		if (!recording) {
			return;
		}
		recording = false;
		menu.setSlidingEnabled(true);
		startRecord.setVisibility(View.INVISIBLE);

		if (!VenderLoader.checkBlocked(this.user, this)) {

			// The typed text and stored comment id travel with the audio, and the duration is read
			// as a decimal string before the recorder is stopped.
			DraftUploadService.start(
					this,
					new AudioCommentDraft(System.currentTimeMillis(), articleId,
							commentReservedInfo.getCommentId(), 
							commentReservedInfo.getText(),
							"m4a", recordingAudioFile,
							"" + audioRecorder.getDuration(),
							UploadStat.UN_PROCESS),
							false);

		}

		audioRecorder.stopRecording();

		commentReservedInfo.clear();	
	}
	
	/**
	 * Stops the recorder, restores the menu and indicator, clears the box and shows the recorder's
	 * error message.
	 */
	private void recordErrorHandle(AudioRecorder audioRecorder, String error_msg) {
		audioRecorder.stopRecording();
		menu.setSlidingEnabled(true);
		startRecord.setVisibility(View.INVISIBLE);
		commentReservedInfo.clear();
		Toast.makeText(this, error_msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Whatever the bind screen returns, snsBindShow is reset so the next touch on the box can
	 * check binding again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case BIND_SNS_FOR_COMMENT_FLAG:
			snsBindShow = false;
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true when vendor data is null or already bound; when unbound it shows a toast, opens
	 * the bind screen for a result and returns false.
	 */
	private boolean checkSnsBind() {
		boolean result = false;
		Vendors vendors = zhiyueModel.getVendors();
		if (vendors != null && !vendors.hasBinded()) {
			snsBindShow = true;
			Toast.makeText(this, "必须先绑定微博才能评论", Toast.LENGTH_SHORT).show();
			SettingSNSConnectionActivity.startForResult(this,
					BIND_SNS_FOR_COMMENT_FLAG);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Only runs for a user with a non-empty avatar address.
	 */
	private void loadAvatar() {
		if (user != null && user.getAvatar() != null
				&& user.getAvatar().length() > 0) {
			ImageView avatarView = new ImageView(this);
			imageFetcher.loadImage(user.getAvatar(), avatarView);
		}
	}

	private void initCommentEdit(String defaultText, int commentType) {
		commentEdit = (EditText) findViewById(R.id.text);

		commentReservedInfo = new CommentReservedInfo(commentEdit, commentType);

		commentEdit.setText(defaultText);
		// Returning false lets the box still take focus and place the cursor after the bind check.
		commentEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (snsBindShow == false) {
					checkSnsBind();
				}
				return false;
			}
		});

		// Acts only when binding passes: a blocked user's action is consumed without sending, send
		// or done with text posts a draft and clears the box, and empty text shows a toast; every
		// other case returns false so default handling proceeds.
		commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = false;
				if (checkSnsBind() == true) {
					if (VenderLoader.checkBlocked(user, CommentActivity.this)) {
						result = true;
					} else if (actionId == EditorInfo.IME_ACTION_SEND
							|| actionId == EditorInfo.IME_ACTION_DONE) {
						if (v.getText().length() > 0) {
							DraftUploadService.start(
									CommentActivity.this,
									new TextCommentDraft(System
											.currentTimeMillis(), articleId,
											commentReservedInfo.getCommentId(),
											commentReservedInfo.getText()
													.toString(), false,
											UploadStat.UN_PROCESS), false);
							commentReservedInfo.clear();
							result = true;
						} else {
							Toast.makeText(CommentActivity.this, "评论内容不能为空",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				return result;
			}
		});

	}

	/**
	 * Keyboard mode is shown and voice mode hidden at start; doSwitch chooses its direction from
	 * this visibility.
	 */
	private void initImm() {
		layoutCommentWithKeyboard = (LinearLayout) findViewById(R.id.comment_keyboard);
		layoutCommentWithVoice = (LinearLayout) findViewById(R.id.comment_voice);
		layoutCommentWithKeyboard.setVisibility(View.VISIBLE);
		layoutCommentWithVoice.setVisibility(View.GONE);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void initCommentFilterDialog() {
		// All three dialog buttons share this listener; which is the button index, mapped by
		// getApiRev to the loader's filter type. A new choice resets the box, cancels any running
		// load, reloads from the first page and updates the header title.
		DialogInterface.OnClickListener ocListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (previous_filter_offset != which) {
					previous_filter_offset = which;
					commentReservedInfo.reset(CommentFilterDialog
							.getApiRev(which));
					if (isDataLoading() || isRefreshing()) {
						cancelLoading();
					}
					reloadCommentList(true);
					headerTitle.setText(commentFilterDialog
							.getCurrentSelectedFilterText());
				}
			}
		};

		DialogInterface.OnDismissListener odListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Restores the closed header style whenever the dialog goes away.
				setCommentFilterStyle(commentFilterDialog.isShowing());
			}
		};

		commentFilterDialog = new CommentFilterDialog.Builder(this)
				.setPositiveButton(ocListener)
				.setNeutralButton(ocListener)
				.setNegativeButton(ocListener)
				.setMarginTop(
						getResources().getDimensionPixelSize(
								R.dimen.banner_height)).setSelectedBtn(-1)
				.create();

		// articleStat must be present in the starting intent, since its comment count is read here
		// without a check.
		commentFilterDialog.updateCommentFilterText(articleStat
				.getCommentCount());

		commentFilterDialog.setOnDismissListener(odListener);

		headerTitle.setText(commentFilterDialog
				.getCurrentSelectedFilterText());

		findViewById(R.id.comment_filter).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						commentFilterDialog.show();
						setCommentFilterStyle(commentFilterDialog.isShowing());
					}
				});
	}

	/**
	 * Swaps the header background and plays the arrow's open or close animation.
	 */
	private void setCommentFilterStyle(boolean isCommentFilterOpened) {
		if (isCommentFilterOpened) {
			findViewById(R.id.comment_filter).setBackgroundResource(
					R.drawable.bg_header_comment_filter_active);
			findViewById(R.id.comment_filter_arrow).startAnimation(
					AnimationUtils.loadAnimation(getBaseContext(),
							R.anim.comment_filter_open));
		} else {
			findViewById(R.id.comment_filter).setBackgroundResource(
					R.drawable.selector_header_comment_filter);
			findViewById(R.id.comment_filter_arrow).startAnimation(
					AnimationUtils.loadAnimation(getBaseContext(),
							R.anim.comment_filter_close));
		}
	}
	
	/**
	 * Saves the unsent text so onCreate can put it back into the box.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(BUNDLE_COMMENT_STATE,
				((EditText) findViewById(R.id.text)).getText().toString());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Swaps the header refresh button and progress bar; INVISIBLE keeps each one's layout space.
	 */
	protected class LoadingView implements IFrameLoadingView {
		final ImageButton refreshView;
		final ProgressBar progressBar;

		public LoadingView(ImageButton refreshView, ProgressBar progressBar) {
			this.refreshView = refreshView;
			this.progressBar = progressBar;
		}

		@Override
		public void onBeginLoading() {
			refreshView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onEndLoading() {
			refreshView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}
}
