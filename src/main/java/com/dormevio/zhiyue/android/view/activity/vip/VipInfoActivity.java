/*
 * Shows a member's account name and validity date, both read from the launching intent's extras,
 * and offers a logout button. start() writes the two strings under the same keys that getUserName
 * and getValidDate read, so any key change must touch both sides. Tapping logout reads startup
 * arguments, display metrics and the cover and navigation flags from the application, then runs a
 * VipLogout task. On its result the task shows a message and closes the activity, and only a
 * successful logout calls onUserChanged on the application.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;
import com.dormevio.zhiyue.android.utils.MessageUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.VipLogin;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;

public class VipInfoActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {
		
	private static final String KEY_USER_NAME = "userName";
	/**
	 * Only start() and getValidDate() use this key, so the writer and the reader always agree.
	 */
	private static final String KEY_VALID_DATE = "validData";
	
	private Button logout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vip_info);
		super.initHeader1Btn(R.string.login, 0);
		super.initSlidingMenu();
		
		
		((TextView)findViewById(R.id.account_valid_date)).setText(
				String.format(getString(R.string.account_info_valid_date), 
								getValidDate(getIntent())));
		
		((TextView)findViewById(R.id.account_name)).setText(
				String.format(getString(R.string.account_info_name), 
								getUserName(getIntent())));
		
		logout = (Button) findViewById(R.id.btn_logout);
		logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// These are final locals so that the anonymous callback can still reach the
				// application when the task reports back.
				final ZhiyueApplication application = (ZhiyueApplication) getApplication();
				final ZhiyueModel zhiyueModel = application.getZhiyueModel();
				String appStartupArgs = application.appStartupArgs();
				DisplayMetrics metrics = application.getDisplayMetrics();
				boolean isCover = application.needCover();
				boolean isNav = application.isNav();
				// no image fetcher is needed for logout
				new VipLogout(zhiyueModel, appStartupArgs, isCover, metrics, null, VipInfoActivity.this, isNav).
					setCallback(new VipLogin.Callback() {
						@Override
						public void onResult(AppStartup appStartup, CoverMeta coverMeta, Exception e) {
							String message;
							// The failure text gets the exception's message appended only when
							// that message is non-null.
							if (e != null) {
								message = e.getMessage();
								message =  message == null ? "退出登陆失败" : "退出登陆失败:" + message;
							} else {
								message = "退出登陆成功";
								// Only the success branch tells the application that the current
								// user changed.
								application.onUserChanged();
							}

							MessageUtils.notifyFailed(VipInfoActivity.this, message);
							// The screen closes after either outcome, so the message is the user's
							// only feedback.
							finish();
							
						}
					}).execute();
			}
		});
		
	}
	
	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}
	
	/**
	 * Launches with startActivity, not for a result, so nothing comes back to the caller.
	 */
	public static void start(Context context, String validDate, String userName) {
		Intent intent = new Intent(context, VipInfoActivity.class);
		intent.putExtra(KEY_VALID_DATE, validDate);
		intent.putExtra(KEY_USER_NAME, userName);
		context.startActivity(intent);
	}
	
		
	private static String getUserName(Intent intent) {
		return intent.getStringExtra(KEY_USER_NAME);
	}
	
	private static String getValidDate(Intent intent) {
		return intent.getStringExtra(KEY_VALID_DATE);
	}

}
