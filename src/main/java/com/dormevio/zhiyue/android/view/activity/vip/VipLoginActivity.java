/*
 * Collects a username and password, runs a VipLogin task, and reports the outcome on screen and,
 * when the activity finishes, to the caller. The click handler checks for blank fields, switches
 * to the loading state and starts the task with settings read from the application. LoginCallback
 * passes the reply to onEndLogin, which restores the form and then either records success and
 * finishes or writes a failure hint. finish() turns the successLogin flag and the coverMeta field
 * into a result code plus an optional serialized CoverMeta, and getResultCoverMeta lets the
 * launching activity parse it back.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.VipLogin;

public class VipLoginActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {
		
	public static final String KEY_COVERMETA = "coverMeta";
		
	/**
	 * The launching activity calls this on the returned intent; null data, a blank extra or a
	 * parse failure all give null rather than an exception.
	 */
	public static CoverMeta getResultCoverMeta(Intent data) {
		if (data == null)
			return null;
		String coverMetaString = data.getStringExtra(KEY_COVERMETA);
		if (StringUtils.isBlank(coverMetaString))
			return null;
		
		CoverMeta coverMeta = null;
		try {
			coverMeta = JsonParser.getValueEx(coverMetaString, CoverMeta.class);
		} catch (DataParserException e) {
			e.printStackTrace();
		}
		return coverMeta;
	}
	
	private EditText userNameView;
	private EditText passwordView;
	private Button loginButton;
	private View loadingField;
	private TextView hintView;
	private ZhiyueApplication application;
	/**
	 * Created once in onCreate and handed to every login task started from this screen.
	 */
	private ZhiyueScopedImageFetcher scopedImageFetcher;
	
	/**
	 * Set only by onEndLogin when auth succeeds; finish() reads it to choose between the two
	 * result codes.
	 */
	private boolean successLogin = false;
	/**
	 * Holds the cover from a successful login so finish() can serialize it into the result intent;
	 * it stays null otherwise.
	 */
	private CoverMeta coverMeta;
	
	public static final int RESULT_CODE_LOGIN = 1;
	public static final int RESULT_CODE_UNLOGIN = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vip_login);
		super.initHeader1Btn(R.string.login, 0);
		super.initSlidingMenu();
		
		userNameView = (EditText) findViewById(R.id.username);
		passwordView = (EditText) findViewById(R.id.password);
		loginButton = (Button) findViewById(R.id.btn_login);
		loadingField = ViewUtils.getLoadingField(this, "登录中...");
		hintView = (TextView) findViewById(R.id.hint_msg);

		application = (ZhiyueApplication) getApplication();
		scopedImageFetcher = application.createScopedImageFetcher();
		// The screen starts idle: the hint is visible but empty, the spinner is hidden and the
		// button is clickable.
		setUnLoading();

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String userName = userNameView.getText().toString();
				final String password = passwordView.getText().toString();
				// The blank checks run before any network work, so an empty field only updates the
				// hint text.
				if (StringUtils.isBlank(userName)) {
					promptLoginFailed("请输入用户名");
					return;
				}
				
				if (StringUtils.isBlank(password)) {
					promptLoginFailed("请输入密码");
					return;
				}
				// Making the button unclickable first stops a second tap from starting another
				// login while one is running.
				onBeginStartLogin();
				
				String appStartupArgs = application.appStartupArgs();
				boolean isCover = application.needCover();
				DisplayMetrics metrics = application.getDisplayMetrics();
				boolean isNav = application.isNav();
				ZhiyueScopedImageFetcher imageFetcher = scopedImageFetcher;
				new VipLogin(application.getZhiyueModel(), userName, password, appStartupArgs, isCover, metrics, imageFetcher, VipLoginActivity.this, isNav).
					setCallback(buildLoginCallback()).execute();
			}
		});
	}
	
	private void onBeginStartLogin() {
		setLoading();
	}

	/**
	 * NetworkUnusableException gets its own fixed message; every other exception shows its own
	 * getMessage().
	 */
	private static String getLoginFailedMessage(Exception e) {
		if(e instanceof NetworkUnusableException)
			return "网络不可用";
		else
			return e.getMessage();
	}

	/**
	 * Auth codes 97 to 100 each map to a specific message. Any other value, such as the 1000
	 * passed when no startup data arrived, keeps the generic failure text.
	 */
	private static String getLoginFailedMessage(int error) {
		String msg = "登陆失败";
		switch (error) {
		case 99:
			msg = "用户不存在";
			break;
		case 100:
			msg = "密码不正确";
			break;
		case 97:
			msg = "密码已过期";
			break;
		case 98:
			msg = "账户被禁用";
			break;
		default:
		}
		return msg;
	}	

	private void promptLoginFailed(String error) {
		hintView.setText(error);
	}
	
	private void promptLoginFailed(int error) {
		String msg = getLoginFailedMessage(error);
		promptLoginFailed(msg);
			
	}

	private void promptLoginFailed(Exception e) {
		String msg = getLoginFailedMessage(e);
		promptLoginFailed(msg);
	}
	
	@Override
	public void finish() {
		// The intent is built only when a cover is held. If serialization throws, the intent is
		// still returned, just without the extra.
		Intent intent = null;
		if (coverMeta != null) {
			intent = new Intent();
			try {
				String data = JsonWriter.writeValue(coverMeta);
				if (StringUtils.isNotBlank(data))
					intent.putExtra(KEY_COVERMETA, data);
			} catch (JsonFormaterException e) {
				e.printStackTrace();
			}
			setResult(successLogin ? RESULT_CODE_LOGIN : RESULT_CODE_UNLOGIN, intent);
		}
		
		// Without a cover only the result code is set, so getResultCoverMeta on the caller's side
		// returns null.
		if (intent == null)
			setResult(successLogin ? RESULT_CODE_LOGIN : RESULT_CODE_UNLOGIN);
		else
			setResult(successLogin ? RESULT_CODE_LOGIN : RESULT_CODE_UNLOGIN, intent);
		
		super.finish();
	}

	private void onEndLogin(AppStartup appStartup, CoverMeta coverMeta, Exception error) {
		// The form is restored before the result is checked, so the user can retry after any
		// failure.
		setUnLoading();
		if (error == null) {
			if(appStartup != null) {
				// An auth value of 0 counts as success; any other value goes to
				// getLoginFailedMessage(int) as a failure code.
				if (appStartup.getAuth() == 0) {
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					// The flag and the cover must be set before finish() runs, because finish()
					// reads them to build the result.
					successLogin = true;
					this.coverMeta = coverMeta;
					application.onUserChanged();
					finish();
					Toast.makeText(this, "登陆成功",
							Toast.LENGTH_SHORT).show();
					return;
				}
				int ret = appStartup.getAuth();
				promptLoginFailed(ret);
			} else {
				promptLoginFailed(1000);
			}
		} else {
			promptLoginFailed(error);
		}
	}
	
	private void setLoading() {
		// While the task runs, the hint is cleared and hidden and the button ignores clicks until
		// setUnLoading runs.
		hintView.setVisibility(View.INVISIBLE);
		hintView.setText("");
		loadingField.setVisibility(View.VISIBLE);
		loginButton.setClickable(false);
	}
	
	private void setUnLoading() {
		hintView.setVisibility(View.VISIBLE);
		hintView.setText("");
		loadingField.setVisibility(View.GONE);
		loginButton.setClickable(true);
	}
	
	public static void start(Context context) {
		context.startActivity(buildIntent(context));
	}
	
	/**
	 * Use this when the caller needs RESULT_CODE_LOGIN or RESULT_CODE_UNLOGIN and the cover from
	 * getResultCoverMeta; start() gives nothing back.
	 */
	public static void startForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(buildIntent(activity), requestCode);
	}

	private static Intent buildIntent(Context context) {
		return new Intent(context, VipLoginActivity.class);
	}

	private VipLogin.Callback buildLoginCallback() {
		return new LoginCallback();
	}
	
	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	/**
	 * An inner class, so the reply can reach onEndLogin and through it the activity's views and
	 * fields.
	 */
	private class LoginCallback implements VipLogin.Callback {
		@Override
		public void onResult(AppStartup appStartup, CoverMeta coverMeta, Exception e) {
			onEndLogin(appStartup, coverMeta, e);
		}
	}

}
