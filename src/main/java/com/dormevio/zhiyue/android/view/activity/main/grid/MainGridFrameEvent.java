/*
 * Runs the grid frame's data loading: load fetches the first page, refresh either shows the
 * pull-to-refresh state or fetches fresh remote data, and loadMore appends the next page. Each
 * fetch goes through CardLinkFetcher with a callback that first ends the controller's refresh or
 * load-more state and the context's loading indicator, then binds the result, shows a toast for a
 * non-blank error message and records a feed-load stat. The controller is built in the constructor
 * with this object as its frame event, so its pull and scroll listeners call back into refresh and
 * loadMore. isNoMoreToLoad links the paths: load-more sets it and the other loads clear it.
 */
package com.dormevio.zhiyue.android.view.activity.main.grid;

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

public class MainGridFrameEvent extends IMainFrameEvent {

	private static final String TAG = "MainGridFrameEvent";
	
	private final MainFrameContext context;
	private final MainGridViewController mainGridViewController;	
	private final CardLinkFetcher dataFetcher;
	private final MainMeta metaData;
	
	/**
	 * Set once a load-more returns data with zero new items; cleared by a successful load or
	 * remote refresh, so paging can resume after new data arrives.
	 */
	private boolean isNoMoreToLoad = false;
	
	public MainGridFrameEvent(CardLinkFetcher dataFetcher, 
						   		 MainMeta metaData, 
						   		 MainFrameContext context, 
						   		 ViewGroup viewParent,
						   		 IMainFrameStatus frameStatus,
						   		 boolean needTitle) {
		this.dataFetcher = dataFetcher;
		this.metaData = metaData;
		this.context = context;
		this.mainGridViewController = new MainGridViewController(context, this, frameStatus, viewParent, needTitle);
	}
	
	public boolean isNoMoreToLoad() {
		return isNoMoreToLoad;
	}
	
	@Override
	public void destroy(boolean sameShowType) {
		//当进行可能的视图转换之前
		//检查是否正在刷新中
		//如果在刷新，就结束了它
		//如果不再刷新了，就销毁视图资源
		//在销毁的时候，需要查看是否需要回收视图
		//如果是重用，就只把需要回收的视图释放
		//如果不重用，就直接回收视图，销毁视图资源
		
		if(mainGridViewController.isRefreshing()) {
			// Ending the refresh first reinstalls the refresh listener and hides the footer before
			// the view or its data is cleared.
			mainGridViewController.onRefreshComplete();
		}
		
		mainGridViewController.clear(sameShowType);
	}
	

	@Override
	public void gotoArticle(CardMetaAtom cardMetaAtom) {
		context.gotoArticle(cardMetaAtom, metaData);
	}

	@Override
	public void loadMore() {
		Log.d(TAG, "grid load more");
		
		// When the end is already reached no fetch is made; the footer switches to its no-more
		// message and the context's loading state is ended.
		if(isNoMoreToLoad) {
			Log.d(TAG, "Already load all, NO MORE TO LOAD");
			mainGridViewController.onLoadMoreComplete();
			mainGridViewController.onNoMoreToLoad();
			context.onEndLoading();			
		}
		else {
			context.onBeginLoading();
			dataFetcher.loadMore(metaData.showType, metaData.dataType, metaData.clipId, new CardLinkFetcher.Callback() {

				@Override
				public void handle(CardLink cardLink, int newCount, Exception exception) {
					Log.d(TAG, "grid load more finished!");
					// Every callback outcome ends the loading indicator and load-more state before
					// looking at the result.
					context.onEndLoading();
					
					mainGridViewController.onLoadMoreComplete();
					
					if(exception == null){
						
						if(cardLink != null) {
							// New items are shown without scrolling to the top; zero new items
							// with a non-null result marks the end of the feed.
							if(newCount > 0) {
								mainGridViewController.notifyDataSetChanged(cardLink, metaData.showType, false);
							}
							else {
								Log.d(TAG, "NO MORE TO LOAD");
								MainGridFrameEvent.this.isNoMoreToLoad = true;
								mainGridViewController.onNoMoreToLoad();
							}
							
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more success");
						}
						else {
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more unkwon error");
						}
						
					}
					else {
						// A blank error message produces no toast, only a stat entry.
						if(StringUtils.isNotBlank(exception.getMessage())) {
							notice(exception.getMessage());
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed " + exception.getMessage());
						}
						else {
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed, no exception msg");
						}
					}
				}

				@Override
				public void onCancelled() {
					// Cancelling ends the loading state but leaves isNoMoreToLoad unchanged.
					mainGridViewController.onLoadMoreComplete();
					context.onEndLoading();
					ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more cancelled");
				}

				@Override
				public void beforeLoad(CardLinkFetcher.Query query) {
					
				}
				
			});	
		}
	}
	
	@Override
	public void load(final boolean sameShowType) {

		// Shows the refreshing state with the pull listener removed; onRefreshComplete in the
		// callback puts the listener back.
		mainGridViewController.setRefreshingView();
		context.onBeginLoading();
		
		dataFetcher.loadNew(metaData.showType, metaData.dataType, metaData.clipId, new CardLinkFetcher.Callback() {

			@Override
			public void handle(CardLink cardLink, int newCount, Exception exception) {
				Log.d(TAG, "grid get new, " + metaData.dataType);
				Log.d(TAG, "sameShowType = " + sameShowType);
				mainGridViewController.onRefreshComplete();
				context.onEndLoading();
				
				if(exception == null){
					Log.d(TAG, "grid get new, no exception");
					
					if(cardLink != null) {
						Log.d(TAG, "grid get new, cardLink size = " + cardLink.atomSize());
						
						// For the same show type the grid is already attached, so only the data is
						// swapped and the list scrolls to the top; otherwise setData attaches the
						// adapter and replaces the parent's children with the grid view.
						if(sameShowType) {
							mainGridViewController.notifyDataSetChanged(cardLink, metaData.showType, true);
						}
						else {
							mainGridViewController.setData(cardLink, metaData.showType);
						}
						
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "load success");
						isNoMoreToLoad = false;
					}
					else {
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "load unkwon error");
						
						Log.d(TAG, "grid get new, cardLink null");
					}
				}
				else {
					Log.d(TAG, "grid get new, got exception");
					
					if(StringUtils.isNotBlank(exception.getMessage())) {
						
						notice(exception.getMessage());
						
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed " + exception.getMessage());
					}
					else {
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed, no exception msg");
					}
				}
			}

			@Override
			public void onCancelled() {
				mainGridViewController.onRefreshComplete();
				context.onEndLoading();
				ZhiyueEventTrace.feedLoadStat(context.getContext(), "load cancelled");
			}

			@Override
			public void beforeLoad(CardLinkFetcher.Query query) {
				
			}
			
		});		
	}	
	
	@Override
	public void refresh(boolean menualRefresh) {
		Log.d(TAG, "grid refresh");
		
		context.onBeginLoading();
		// The manual path only puts the grid into its refreshing state; no fetch starts here.
		if(menualRefresh) {
			Log.d(TAG, "grid refresh : menualRefresh");
			mainGridViewController.setRefreshing();
		}
		else{
			Log.d(TAG, "grid refresh : not menualRefresh");
			// This is the path the controller's pull listener calls; a non-null result replaces
			// the grid's data and scrolls to the top.
			dataFetcher.loadNewRemote(metaData.showType, metaData.dataType, metaData.clipId, new CardLinkFetcher.Callback() {

				@Override
				public void handle(final CardLink cardLink, int newCount, Exception exception) {
					mainGridViewController.onRefreshComplete();
					context.onEndLoading();
					Log.d(TAG, "grid refresh : refresh finish!");
					
					if(exception == null){
						if(cardLink != null) {
							mainGridViewController.notifyDataSetChanged(cardLink, metaData.showType, true);
														
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh success");
							isNoMoreToLoad = false;
						}
						else {
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh unkown error");
						}
						
					}
					else {
						if(StringUtils.isNotBlank(exception.getMessage())) {
							// 如果是exception，就提示错误
							notice(exception.getMessage());
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed " + exception.getMessage());
						}
						else {
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed, no exception msg");
						}
					}
				}

				@Override
				public void onCancelled() {
					mainGridViewController.onRefreshComplete();
					context.onEndLoading();
					
					ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh cancelled");
				}

				@Override
				public void beforeLoad(CardLinkFetcher.Query query) {
					
				}
				
			});
		}
	}	
		
	@Override
	public void onArticleStatChanged() {
		// not support, do nothing
	}	
	
	private void notice(String msg) {
		// Duration 0 is Toast.LENGTH_SHORT.
		Toast toast = Toast.makeText(context.getContext(), msg, 0);
        toast.show();
	}	
}
