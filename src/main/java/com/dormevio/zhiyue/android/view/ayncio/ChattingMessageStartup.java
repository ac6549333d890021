/*
 * Runs the first chat-history query in the background and passes the manager's ChattingMessages,
 * the new-item count and any failure to a Callback. The constructor takes the paging cursor next,
 * a page size and the user id. setCallback returns this so it can be chained before execute.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpException;

public class ChattingMessageStartup extends AsyncTask<Void, Void, ChattingMessageStartup.Result>{
	final ChattingMessageManager chattingMessageManager;
	String next;
	final int size;
	final String userId;
	Callback callback;
	public ChattingMessageStartup(ChattingMessageManager chattingMessageManager, String next, int size, String userId) {
		super();
		this.chattingMessageManager = chattingMessageManager;
		this.next = next;
		this.size = size;
		this.userId = userId;
	}
	
	public ChattingMessageStartup setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}
	
	/**
	 * queryStartup supplies the count and the manager then exposes the updated messages. On
	 * failure, messages stays null and newCount stays 0. Only these four exception types are
	 * caught.
	 */
	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();
		try {
			result.newCount = chattingMessageManager.queryStartup(size, userId, next);
			result.messages = chattingMessageManager.getChattingMessages();
			result.exception = null;
		} catch (NetworkUnusableException e) {
			e.printStackTrace();
			result.exception = e;
		} catch (IOException e) {
			e.printStackTrace();
			result.exception = e;
		} catch (HttpException e) {
			e.printStackTrace();
			result.exception = e;
		} catch (DataParserException e) {
			e.printStackTrace();
			result.exception = e;
		}
		return result;
	}
	
	/**
	 * A cancelled task delivers nothing, and with no callback the result is dropped.
	 */
	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (isCancelled())
			return;
		if (callback != null)
			callback.handle(result.messages, result.newCount, result.exception);
	}
	
	public class Result {
		ChattingMessages messages;
		int newCount;
		Exception exception;
	}
	
	public interface Callback {
		void handle(ChattingMessages messages, int newCount, Exception exception);
	}
}
