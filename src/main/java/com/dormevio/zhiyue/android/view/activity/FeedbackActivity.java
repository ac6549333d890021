/*
 * Collects feedback text and a contact entry, then submits the text from a header button and
 * reports the result. Submission runs on an AsyncTask that calls the application's ZhiyueModel on
 * a background thread and hands a boolean back to onFinishFeedback on the UI thread. Both input
 * fields are written to the saved-state Bundle and read back in onCreate, so typed input survives
 * activity recreation.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

import org.apache.http.HttpException;

public class FeedbackActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {
	private static final String BUNDLE_FEEDBACK_CONTACT = "bundle_feedback_contact";
	private static final String BUNDLE_FEEDBACK_TEXT = "bundle_feedback_text";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.feedback);

		// Sets the title, the left image, and the right button's background and label, which needs
		// btn_header_left to be an ImageButton and btn_header_right_0 a Button in the feedback
		// layout.
		super.initHeader2BtnSP(R.string.title_activity_feedback, R.drawable.ico_arrowleft, R.drawable.btn_style1,
				R.string.btn_submit);
		// Opening this menu finishes the activity (see FrameActivity), so a swipe works like the
		// left back button.
		super.initSlidingMenu();

		// Non-null only when the activity is being recreated, after onSaveInstanceState stored
		// both fields.
		if (savedInstanceState != null) {
			((EditText) findViewById(R.id.edit_feedback)).setText(savedInstanceState.getString(BUNDLE_FEEDBACK_TEXT));
			((EditText) findViewById(R.id.edit_email)).setText(savedInstanceState
					.getString(BUNDLE_FEEDBACK_CONTACT));
		}
	}

	@Override
	public void btnActionHeaderLeft(View view) {
		this.finish();
	}

	@Override
	public void btnActionHeaderRight0(View view) {
		feedback();
	}

	private void feedback() {
		EditText feedBackInput = (EditText) findViewById(R.id.edit_feedback);
		String feedBackText = feedBackInput.getText().toString();
		// Empty input does nothing: no request is sent and no message is shown.
		if (feedBackText != null && feedBackText.length() > 0) {
			// Each tap on submit starts a new task; a task instance can only be executed once.
			new FeedBackCommiter(feedBackText).execute();
		}
	}

	/**
	 * On success the thanks toast is shown and the screen finishes; on failure the user is told and
	 * the screen stays open so the feedback can be submitted again.
	 */
	private void onFinishFeedback(boolean success) {
		if (!success) {
			Toast.makeText(this, this.getText(R.string.text_feedback_failed), Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(this, this.getText(R.string.text_thanks_feedback), Toast.LENGTH_SHORT).show();
		this.finish();
	}
	
	@Override
	protected void onSaveInstanceState (Bundle outState) {
		outState.putString(BUNDLE_FEEDBACK_TEXT, ((EditText) findViewById(R.id.edit_feedback)).getText().toString());
		outState.putString(BUNDLE_FEEDBACK_CONTACT, ((EditText) findViewById(R.id.edit_email)).getText().toString());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Yields true only when the model reports success; any caught failure becomes false.
	 */
	private class FeedBackCommiter extends AsyncTask<Void, Void, Boolean> {

		final String text;

		public FeedBackCommiter(String text) {
			this.text = text;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
			try {
				return zhiyueModel.feedback(text);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (DataParserException e) {
				e.printStackTrace();
			}
			// Reached after an HttpException or DataParserException, so the caller sees a plain
			// failure instead of an exception.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			// onPostExecute runs on the UI thread, so the toast and finish in onFinishFeedback run
			// there.
			onFinishFeedback(success);
		}
	}
}
