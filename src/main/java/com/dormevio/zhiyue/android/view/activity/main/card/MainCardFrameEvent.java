/*
 * Drives loading for a card feed screen, taking the show type, data type and clip id from the
 * shared MainMeta and passing results to a MainCardViewController it creates for the content view.
 * Three requests go through the CardLinkFetcher: load, which replaces the data with setData,
 * loadMore, which is guarded by a flag and hands results on with false, and refresh, which asks
 * the remote source and hands results on with true. Every callback path, whether success, error or
 * cancel, ends the loading state on both the controller and the frame context and records a trace
 * event. An exception with a non-blank message is also shown as a toast.
 */
package com.dormevio.zhiyue.android.view.activity.main.card;

import android.view.ViewGroup;
import android.widget.Toast;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;

import java.util.concurrent.atomic.AtomicBoolean;

public class MainCardFrameEvent extends IMainFrameEvent {
	static final String TAG = "MainCardFrameEvent";

	private final MainFrameContext context;
	private final CardLinkFetcher dataFetcher;
	/**
	 * Set in beforeLoad and cleared in both handle and onCancelled of the loadMore callback, so
	 * further loadMore calls are ignored from the start of a load until it ends.
	 */
	final AtomicBoolean loadingMore = new AtomicBoolean(false);
	private final MainCardViewController mainCardViewController;
	private final MainMeta metaData;

	public MainCardFrameEvent(CardLinkFetcher asyncIOCardLink, MainMeta metaData, MainFrameContext context, ViewGroup contentView, IMainFrameStatus frameStatus) {
		super();
		this.dataFetcher = asyncIOCardLink;
		this.metaData = metaData;
		this.context = context;
		this.mainCardViewController = new MainCardViewController(context, this, frameStatus, contentView);
	}

	@Override
	public void gotoArticle(CardMetaAtom cardMetaAtom) {
		context.gotoArticle(cardMetaAtom, metaData);
	}

	@Override
	public void onArticleStatChanged() {
		mainCardViewController.notifyDataSetChanged();
	}

	@Override
	public void loadMore() {
		// A call made while the flag is set does nothing, not even a log line.
		if (!loadingMore.get()) {
			Log.d(TAG, "card loadMore()");
			dataFetcher.loadMore(metaData.getShowType(), metaData.getDataType(), metaData.getClipId(), new CardLinkFetcher.Callback() {

				@Override
				public void onCancelled() {
					loadingMore.set(false);
					mainCardViewController.onEndLoading();
					context.onEndLoading();
					ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more cancelled");
				}

				@Override
				public void handle(CardLink cardLink, int newArticleTotal, Exception exception) {
					// The flag and both loading states are reset before the result is inspected,
					// so they also clear on errors.
					loadingMore.set(false);
					mainCardViewController.onEndLoading();
					context.onEndLoading();
					if (exception == null) {
						Log.d(TAG, "card get more, no exception");
						if (cardLink != null) {
							Log.d(TAG, "card get more, hasMore = " + !cardLink.noMore());
							Log.d(TAG, "card get more, cardLink size = " + cardLink.atomSize());
							// Only a positive new-article count updates the view; a non-null
							// CardLink with 0 new articles still counts as success in the trace.
							if (newArticleTotal > 0) {
								mainCardViewController.notifyDataSetChanged(cardLink, false);
							}
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more success");
						} else {
							Log.d(TAG, "card get more, cardLink null");
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more unkwon error");
						}
					} else {
						Log.d(TAG, "card get more, got exception");
						// A blank message gets no toast, only a trace entry.
						if (StringUtils.isNotBlank(exception.getMessage())) {
							notice(exception.getMessage());
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed " + exception.getMessage());
						} else {
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed, no exception msg");
						}
					}
				}

				@Override
				public void beforeLoad(CardLinkFetcher.Query query) {
					// The context hears of the load here, whereas load and refresh call
					// context.onBeginLoading before asking the fetcher.
					loadingMore.set(true);
					context.onBeginLoading();
					mainCardViewController.onBeginLoading();
				}
			});
		}
	}

	@Override
	public void load(boolean sameShowType) {
		// The context is told before the fetch starts, while the controller's begin-loading waits
		// for beforeLoad.
		context.onBeginLoading();
		dataFetcher.loadNew(metaData.getShowType(), metaData.getDataType(), metaData.getClipId(), new CardLinkFetcher.Callback() {

			@Override
			public void onCancelled() {
				mainCardViewController.onEndLoading();
				context.onEndLoading();
				ZhiyueEventTrace.feedLoadStat(context.getContext(), "load cancelled");
			}

			@Override
			public void handle(CardLink cardLink, int articleSize, Exception exception) {
				Log.d(TAG, "card get new, " + metaData.getDataType());
				mainCardViewController.onEndLoading();
				context.onEndLoading();
				if (exception == null) {
					Log.d(TAG, "card get new, no exception");
					if (cardLink != null) {
						Log.d(TAG, "card get new, cardLink size = " + cardLink.atomSize());
						// Unlike loadMore, the result replaces the data whatever articleSize is.
						mainCardViewController.setData(cardLink);
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "load success");
					} else {
						Log.d(TAG, "card get new, cardLink null");
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "load unkwon error");
					}
				} else {
					Log.d(TAG, "card get new, got exception");
					if (StringUtils.isNotBlank(exception.getMessage())) {
						notice(exception.getMessage());
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed " + exception.getMessage());
					} else {
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed, no exception msg");
					}
				}
			}

			@Override
			public void beforeLoad(CardLinkFetcher.Query query) {
				mainCardViewController.onBeginLoading();
			}
		});
	}

	@Override
	public void refresh(boolean manualRefresh) {
		context.onBeginLoading();
		dataFetcher.loadNewRemote(metaData.getShowType(), metaData.getDataType(), metaData.getClipId(), new CardLinkFetcher.Callback() {
			@Override
			public void handle(CardLink cardLink, int newArticleTotal, Exception exception) {
				mainCardViewController.onEndLoading();
				context.onEndLoading();
				Log.d(TAG, "load new remote finished");
				if (exception == null) {
					if (cardLink != null) {
						// Passes true where loadMore passes false to the same controller method.
						mainCardViewController.notifyDataSetChanged(cardLink, true);
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh success");
					} else {
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh unkown error");
					}
				} else {
					if (StringUtils.isNotBlank(exception.getMessage())) {
						notice(exception.getMessage());
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed " + exception.getMessage());
					} else {
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed, no exception msg");
					}
				}
			}

			@Override
			public void beforeLoad(CardLinkFetcher.Query query) {
				Log.d(TAG, "before load new remote");
				mainCardViewController.onBeginLoading();
			}

			@Override
			public void onCancelled() {
				mainCardViewController.onEndLoading();
				context.onEndLoading();
				Log.d(TAG, "load new remote cancelled");
				ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh cancelled");
			}
		});
	}

	@Override
	public void destroy(boolean sameShowType) {
		// Loading is ended before clearing, so the controller leaves its loading state before its
		// data is cleared.
		mainCardViewController.onEndLoading();
		mainCardViewController.clear(sameShowType);
	}

	/**
	 * Shows the message as a short toast on the frame context's Context.
	 */
	private void notice(String msg) {
		Toast.makeText(context.getContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
