/*
 * Loads a CardLink for one of three feed kinds (the user feed, the liked feed, or a clip feed
 * keyed by clipId) on a background AsyncTask and reports the result through a Callback. Each
 * public entry point first cancels every loader still recorded in tasks, so only the most recently
 * started loader stays tracked. loadNew can skip the task entirely when the model already holds
 * the data in memory. Otherwise load builds a Query, records its AsyncLoader and executes it. The
 * loader calls beforeLoad first, then after the work calls handle with the list, its count and any
 * caught exception, or onCancelled if it was cancelled.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.exception.GetClipFailedException;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

public class CardLinkFetcher {
	final ZhiyueModel zhiyueModel;
	/**
	 * Loaders started since the last cancel; load adds to it and canclePreTask empties it.
	 */
	HashMap<Query, AsyncLoader> tasks = new HashMap<CardLinkFetcher.Query, AsyncLoader>();
	
	public CardLinkFetcher(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}
	
	private static final String TAG = "CardLinkFetcher";
	
	/**
	 * Answers from memory when the model already has data for this type and clipId, reporting
	 * atomSize as the new count, for example 15 for a list of 15 atoms. Otherwise it starts a
	 * local (non-remote) load of a fresh list. With a null callback the memory hit is ignored and
	 * a load still starts.
	 */
	public void loadNew(CardLink.ShowType showType, IReLoadableMainActivity.DataType type, String clipId, Callback callback) {
		canclePreTask();
		// 尝试先取内存的结果
		CardLink currList = getDataFromMemory(type, clipId);
		if (currList != null && callback != null)
			// 发现内存有的话，直接返回
			callback.handle(currList, currList.atomSize(), null);
		else 
			// 重新载入
			load(showType, type, clipId, callback, true, false);
	}
	
	/**
	 * Same as loadNew, but skips the memory check and asks the model for a remote refresh.
	 */
	public void loadNewRemote(CardLink.ShowType showType, IReLoadableMainActivity.DataType type, String clipId, Callback callback) {
		canclePreTask();
		load(showType, type, clipId, callback, true, true);
	}
	
	/**
	 * Requests the next page: with loadNew false the loader calls getMore, then reads the whole
	 * accumulated data back.
	 */
	public void loadMore(CardLink.ShowType showType, IReLoadableMainActivity.DataType type, String clipId, Callback callback) {
		canclePreTask();
		load(showType, type, clipId, callback, false, true);
	}
	
	private void load(CardLink.ShowType showType, IReLoadableMainActivity.DataType type, String clipId, Callback callback, boolean loadNew, boolean remote) {
		Query query = new Query(type, clipId, loadNew, callback, showType);
		AsyncLoader asyncLoader = new AsyncLoader(query, remote);
		tasks.put(query, asyncLoader);
		asyncLoader.execute();
	}
	
	/**
	 * Calls cancel(true) on each recorded loader; a cancelled loader's onPostExecute sends
	 * onCancelled instead of handle.
	 */
	private void canclePreTask() {
		// 如果已经由人在执行，cancel掉。
		for (Map.Entry<Query, AsyncLoader> e: tasks.entrySet()) {
			e.getValue().cancel(true);
		}
		tasks.clear();
	}
	
	/**
	 * Describes one request. equals compares type, clipId, loadNew and showType but not the
	 * callback, and it dereferences the other query's clipId.
	 */
	public static class Query {
        public final CardLink.ShowType showType;
		final public IReLoadableMainActivity.DataType type;
        public final String clipId;
        public final boolean loadNew;
		public final Callback callback;
		
		private Query(IReLoadableMainActivity.DataType type, String clipId, boolean loadNew, Callback callback, CardLink.ShowType showType) {
			this.type = type;
			this.clipId = clipId;
			this.loadNew = loadNew;
			this.callback = callback;
            this.showType = showType;
		}

		@Override
		public boolean equals(Object o) {
			Query q = (Query) o;
			return q.type == type && q.clipId.equals(clipId) && q.loadNew == loadNew && q.showType == showType; 
		}
	}
	
	/**
	 * beforeLoad runs on the calling thread before the background work. handle gets the list, the
	 * number of new items and any failure; the list can be null when loading failed.
	 */
	public interface Callback {
		void handle(CardLink cardLink, int newCount, Exception e);
		void beforeLoad(Query query);
		void onCancelled();
	}
	
	/**
	 * Carries the background outcome to onPostExecute; cardLink stays null and newCount stays 0
	 * unless a step sets them.
	 */
	private class CardLinkLoadResult {
		public CardLink cardLink;
		public int newCount;
		public Exception exception;
	}
	
	/**
	 * Returns whatever list the model already holds for the type, or null for any type not named
	 * in the switch.
	 */
	private CardLink getDataFromMemory(IReLoadableMainActivity.DataType dataType, String clipId){
		CardLink currList = null;
		switch (dataType) {
		case USER_FEED:
			currList = zhiyueModel.getUserFeedManager().getData();
			break;

		case MYLIKE_FEED:
			currList = zhiyueModel.getMyLikedManager().getData();
			break;
		case CLIP_FEED:
			currList = zhiyueModel.getClipManager().getData(clipId);
			break;
		default:
			break;
		}
		return currList;
	}
	
	private class AsyncLoader extends AsyncTask<Void, Void, CardLinkLoadResult> {
		final Query query;
		final boolean remote;
		private AsyncLoader(Query query, boolean remote) {
			this.query = query;
			this.remote = remote;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (query.callback != null) 
				query.callback.beforeLoad(query);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (query.callback != null) 
				query.callback.onCancelled();
		}
		
		/**
		 * Checks cancellation before each model call so a cancelled task stops between steps. For
		 * a new list, newCount is the list's atomSize. For more, newCount is the value getMore
		 * returns, and cardLink is the full data re-read afterwards. Only the caught exception
		 * types are turned into result.exception; unchecked ones propagate.
		 */
		@Override
		protected CardLinkLoadResult doInBackground(Void... params) {
			CardLinkLoadResult result = new CardLinkLoadResult();
			if (!isCancelled(result)) { 
				Log.d(TAG, "TASK begin");
				try {
					switch (query.type) {
					case USER_FEED:
						// Remote chooses getNewRemote over getNew; both replace the list, and
						// setCount then derives the count from it.
						if (query.loadNew) { 
							if (!isCancelled(result)) {
								if (remote)
									result.cardLink = zhiyueModel.getUserFeedManager().getNewRemote();
								else 
									result.cardLink= zhiyueModel.getUserFeedManager().getNew();
								setCount(result);
							}
						} else {
							if (!isCancelled(result)) {
								result.newCount = zhiyueModel.getUserFeedManager().getMore();
							}
							if (!isCancelled(result)) {
								result.cardLink = zhiyueModel.getUserFeedManager().getData();
							}
						}
						break;
					case MYLIKE_FEED:
						if (query.loadNew)  {
							if (!isCancelled(result)) {
								if (remote)
									result.cardLink = zhiyueModel.getMyLikedManager().getNewRemote();
								else 
									result.cardLink = zhiyueModel.getMyLikedManager().getNew();
							}
							if (!isCancelled(result)) {
								setCount(result);
							}
						} else {
							if (!isCancelled(result)) {
								result.newCount = zhiyueModel.getMyLikedManager().getMore();
							}
							if (!isCancelled(result)) {
								result.cardLink = zhiyueModel.getMyLikedManager().getData();
							}
						}
						break;
					case CLIP_FEED:
						if (query.loadNew) {
							if (!isCancelled(result)) {
								if (remote)
									result.cardLink = zhiyueModel.getClipManager().getNewRemote(query.clipId, query.showType);
								else    
									result.cardLink = zhiyueModel.getClipManager().getNew(query.clipId, query.showType);
							}
							if (!isCancelled(result)) {
								setCount(result);
							}
						} else {
							if (!isCancelled(result)) {
								result.newCount = zhiyueModel.getClipManager().getMore(query.clipId, query.showType);
							}
							if (!isCancelled(result)) {
								result.cardLink = zhiyueModel.getClipManager().getData(query.clipId);
							}
						}
						break;
					default:
						break;
					}
				} catch (GetClipFailedException e) {
					result.exception = e;
				} catch (DataParserException e) {
					result.exception = e;
				} catch (HttpException e) {
					result.exception = e;
				} catch (NetworkUnusableException e) {
					result.exception = e;
				} catch (IOException e) {
					result.exception = e;
				} 
				Log.d(TAG, "TASK finished");
			} else {
				Log.d(TAG, "TASK CANCELLED");
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(CardLinkLoadResult result) {
			Log.d(TAG, "onPostExecute");
			
			super.onPostExecute(result);
			// A cancelled task reports onCancelled instead of handle, so the caller never receives
			// the outcome of a superseded load.
			if (!isCancelled()) {
				Log.d(TAG, "onPostExecute !isCancelled()");
				if (query.callback != null) {
					Log.d(TAG, "onPostExecute query.callback != null");
					query.callback.handle(result.cardLink, result.newCount, result.exception);
				} else {
					Log.d(TAG, "onPostExecute query.callback == null");
				}
			} else {
				Log.d(TAG, "onPostExecute: TASK cancelled");
				if (query.callback != null) 
					query.callback.onCancelled();
			}
		}

		/**
		 * Also stores a "Task Cancelled" exception in result, so a partly filled result is not
		 * read as success.
		 */
		private boolean isCancelled(CardLinkLoadResult result) {
			if (isCancelled()) {
				Log.d(TAG, "TASK cancelled");
				result.exception = new Exception("Task Cancelled");
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * Example: a list whose atomSize is 20 gives newCount 20; a null list leaves newCount at
		 * 0.
		 */
		private void setCount(CardLinkLoadResult result) {
			if (result.cardLink != null)
				result.newCount = result.cardLink.atomSize();
		}
	}
	
}
