/*
 * A settings preference whose confirmation dialog shows a cache-size message and, when confirmed,
 * clears cached images and the app cache directory on a background task. The message is held in a
 * field and applied once the dialog view is bound. After a successful clear, the summary and
 * message are reset to a zero size and a boolean is persisted. A progress dialog covers the wait,
 * and a completion alert follows whether or not clearing succeeded.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

import java.io.File;
import java.io.FileFilter;

public class ClearCacheDialogPreference extends DialogPreference {
	private ProgressBar progress;
	private TextView text;
	private Context context;
	/**
	 * Only passed to the event trace when clearing starts; it is not used for any displayed text.
	 */
	private long cacheSize = 0;
	private static final String LOG_TAG = SettingActivity.class.getName();
	/**
	 * Held here because the text view exists only after the dialog view is bound.
	 */
	private CharSequence textTemp;

	public ClearCacheDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setDialogLayoutResource(R.layout.dialog_clear_cache);
	}

	public void setCacheSize(long size) {
		cacheSize = size;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		progress = (ProgressBar) view.findViewById(R.id.progressBar);
		text = (TextView) view.findViewById(R.id.text);
		text.setText(textTemp);
	}

	@Override
	public void setDialogMessage(CharSequence msg) {
		// Stores the message instead of passing it to the superclass, so the custom layout's text
		// view shows it.
		textTemp = msg;
	}

	private class ClearCacheTask extends AsyncTask<Void, Integer, Boolean> {
		ProgressDialog progressDialog = new ProgressDialog(getContext());

		@Override
		protected void onPreExecute() {

			progressDialog.setMessage(context.getText(R.string.cleaning_cache));
			progressDialog.setCancelable(false);
			progressDialog.setInverseBackgroundForced(false);
			progressDialog.show();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			ZhiyueEventTrace.clearCache(getContext(), cacheSize);
			// Requires the preference to be created with an Activity context, or this cast throws
			// outside the try block.
			ZhiyueApplication app = (ZhiyueApplication) ((Activity)context).getApplication();
			SystemManagers manager = app.getSystemManager();
			try {
				app.getInternalImageFetcher().clearCacheDirectly();
				FileUtils.cleanDirectory(manager.getAppCacheDir(), new FileFilter() {
					
					@Override
					public boolean accept(File pathname) {
						// Names containing ".images" or "css" are rejected by the filter.
						return !pathname.getName().contains(".images") && !pathname.getName().contains("css");
					}
				});
				return true;
			} catch (Exception e) {
				Log.e(LOG_TAG, e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				// This local hides the cacheSize field.
				String cacheSize = context.getString(R.string.current_cache)+"0.0K";
				ClearCacheDialogPreference.this.setSummary(cacheSize);
				ClearCacheDialogPreference.this.setDialogMessage(cacheSize);
				ClearCacheDialogPreference.this.persistBoolean(true);
			}
			progressDialog.dismiss();
			ViewUtils.showAlertDialog(getContext(), R.string.finish_cleaning_cache, null);
		}

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// A fresh task is needed each time, since an AsyncTask instance can run only once.
			new ClearCacheTask().execute();
		}
	}
}
