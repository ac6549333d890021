/*
 * Refreshes vendor data through the model in the background and reports the outcome on completion.
 * doInBackground returns the caught exception in place of a result. onPostExecute branches on it:
 * null means success and calls the callback, while an HTTP failure schedules a new task with one
 * fewer retry. Other failures are traced and shown to the user.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.MessageUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

import java.io.IOException;

import org.apache.http.HttpException;

public class VendorQueryTask extends AsyncTask<Void, Void, Exception> {
	public static interface Callback {
		public void success();
	}

	private Callback callback;
	private ContentProviderTemplateMethod.ExcuteType type = ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST;
	/**
	 * Retries left after an HTTP failure. The public constructor starts at 2, which allows up to
	 * three attempts in all.
	 */
	private int restRetryTimes = 2;
	private Context context;

	private VendorQueryTask() {
	}

	public VendorQueryTask(Context context) {
		super();
		this.context = context;
	}
	
	private VendorQueryTask(Context context, int retryTimes) {
		super();
		this.context = context;
		this.restRetryTimes = retryTimes;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected Exception doInBackground(Void... params) {
		Exception result = null;
		try {
			// If the task is cancelled before it starts, no query runs and null is returned.
			if (!isCancelled()) {
				// The model is reached through the application context, so that context's
				// application must be a ZhiyueApplication.
				ZhiyueModel zhiyueModel = ((ZhiyueApplication) context
						.getApplicationContext()).getZhiyueModel();
				zhiyueModel.queryVendors(type);
			} 
		} catch (HttpException e) {
			result = e;
			e.printStackTrace();
		} catch (DataParserException e) {
			result = e;
			e.printStackTrace();
		} catch (IOException e) {
			result = e;
			e.printStackTrace();
		} catch (NetworkUnusableException e) {
			result = e;
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Exception result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			if (result == null) {
				Log.d("VendorQueryTask", "success");
				if (callback != null) {
					callback.success();
				}
			} else {
				Log.d("VendorQueryTask", result.getMessage());
				// Once retries reach 0, an HTTP failure falls through to the last branch and is
				// reported as a failure to get user info.
				if (result instanceof HttpException && restRetryTimes > 0) {
					// The retry task keeps the callback, so a later success reaches the
					// original caller.
					VendorQueryTask retryTask = new VendorQueryTask(context, restRetryTimes - 1);
					retryTask.setCallback(callback);
					retryTask.execute();
					
				}else if (result instanceof NetworkUnusableException) {
					ZhiyueEventTrace.startException(context, "Menu queryVendors - " + result.getMessage());
					MessageUtils.notifyNetWorkUnusable(context);
				} else {
					ZhiyueEventTrace.startException(context, "Menu queryVendors - " + result.getMessage());
					MessageUtils.notifyGetUserInfoFailed(context);
				} 
			}
		}
	}
}
