/*
 * Loads either a fresh contribution list or its next page in the background through the model's
 * ContribManagers, then reports to a Callback. loadNew picks the branch: a new list goes to
 * onLoadNewContrib, while a more request yields only a count for onLoadMoreContrib.
 * onBeginLoadContrib fires before the background work, so setCallback must be called before
 * execute for it to be seen.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ContribManagers;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;

import java.io.IOException;

import org.apache.http.HttpException;

public class ContribListLoader extends AsyncTask<Void, Void, ContribListLoader.Result> {
	
	/**
	 * Only contribList is filled for new loads and only count for more loads; e holds any caught
	 * failure.
	 */
	public static class Result {
		public int count;
		public ContribList contribList;
		public Exception e;
	}
	
	public interface Callback {
		void onLoadNewContrib(ContentProviderTemplateMethod.ExcuteType ioType, Exception e, ContribList newList);
		void onLoadMoreContrib(ContentProviderTemplateMethod.ExcuteType ioType, Exception e, int count);
		void onBeginLoadContrib();
	}
	
	final ZhiyueModel zhiyueModel;
	final boolean loadNew;
	/**
	 * Only queryNewContribList uses it; for more loads it is just passed back to the callback.
	 */
	final ContentProviderTemplateMethod.ExcuteType ioType;
	final ContribProvider.ContribType type;
	final String sort;
	final String size;
	Callback callback;
	/**
	 * sort and size are strings passed to the manager unchanged; the callback starts null.
	 */
	public ContribListLoader(final ZhiyueModel zhiyueModel,
							final ContentProviderTemplateMethod.ExcuteType ioType,
							final ContribProvider.ContribType type,
							final boolean loadNew,
							final String sort,
							final String size) {
		this.zhiyueModel = zhiyueModel;
		this.ioType = ioType;
		this.type = type;
		this.loadNew = loadNew;
		this.sort = sort;
		this.size = size;
		callback = null;
	}
	
	public ContribListLoader setCallback(final Callback callback) {
		this.callback = callback;
		return this;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (callback != null)
			callback.onBeginLoadContrib();
	}
	
	/**
	 * If the task is cancelled before it starts, it returns an empty result with no exception.
	 */
	@Override
	protected ContribListLoader.Result doInBackground(
			Void... params) {
		ContribListLoader.Result result = new ContribListLoader.Result();
		ContribManagers contribManager = zhiyueModel.getContribManagers();
		try {
			if (!isCancelled()) { 
				if (loadNew) {
					ContribList newContribs = contribManager.queryNewContribList(ioType, type, size, sort);
					result.contribList = newContribs;
				} else {
					int count = contribManager.queryMoreContribList(type, size, sort);
					result.count = count;
				}
			}
		} catch (HttpException e) {
			result.e = e;
		} catch (DataParserException e) {
			result.e = e;
		} catch (NetworkUnusableException e) {
			result.e = e;
		} catch (IOException e) {
			result.e = e;
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(ContribListLoader.Result result) {
		// 取到数据后，要么更新results，要么更新更多
		super.onPostExecute(result);
		// A cancelled task or a missing callback delivers nothing. A failed more request reports
		// count 0 along with its exception.
		if (!isCancelled() && callback != null) { 
			if (loadNew) {
				callback.onLoadNewContrib(ioType, result.e, result.contribList);
			} else {
				callback.onLoadMoreContrib(ioType, result.e, result.count);
			}
		}
	}
}
