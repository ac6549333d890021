/*
 * Fetches the newest remote new-user feed card link through the model's user feed manager in the
 * background, then passes it to an optional callback when the task finishes.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpException;

public class NewUserFeedRemoteLoader extends AsyncTask<Void, Void, CardLink> {
	public static interface Callback{
		public void handle(CardLink newUserFeedRemote);
	}
	
	final ZhiyueModel zhiyueModel;
	
	Callback callback;
	
	public NewUserFeedRemoteLoader(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
		this.callback = null;
	}
	
	public NewUserFeedRemoteLoader setCallback(Callback callback){
		this.callback = callback;
		return this;
	}

	@Override
	protected CardLink doInBackground(Void... params)  {
		// Each of the four checked failures is printed and turned into a null result, so the
		// callback cannot tell a failure apart from a null returned by getNewRemote.
		try {
			return zhiyueModel.getUserFeedManager().getNewRemote();
		} catch (DataParserException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NetworkUnusableException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(CardLink newUserFeedRemote) {
		super.onPostExecute(newUserFeedRemote);
		// With no callback set, the fetched link is discarded.
		if (callback != null) {
			callback.handle(newUserFeedRemote);
		}
	}

}
