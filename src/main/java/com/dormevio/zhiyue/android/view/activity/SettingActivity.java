/*
 * Shows the app's settings screen from a preference XML and connects each entry to where its value
 * is kept. Checkboxes and lists are seeded from UserSettings or the application and write changes
 * back, and some also switch services such as push loading or the network receiver. Other entries
 * open screens or start work: cache clearing, account binding, feedback, update checks and app
 * sharing. Sharing can pass through account binding, whose result comes back in onActivityResult
 * to continue with ShareActivity. The header's left button closes the screen and the right one
 * opens About.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.service.NetworkReceiver;
import com.dormevio.zhiyue.android.utils.ClearCacheTask;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.community.AppShareMaker;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.update.UpdateController;

import java.io.File;

public class SettingActivity extends ZhiyuePreferenceActivity implements
		FrameActivity.FrameHeader2btn {

	private static final String LOG_TAG = SettingActivity.class.getName();

	ZhiyueApplication application;
	AppShareMaker appShareMaker;
	/**
	 * QR image URL, read in onCreate. shareAppInfo and startShareActivity use it, so it must be
	 * set before any share click.
	 */
	String imageUrl;

	/**
	 * Request code for the binding screen opened when sharing finds Weibo unbound;
	 * onActivityResult matches on it.
	 */
	static final int BIND_SNS_FOR_SHARE_FLAG = 1;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		application = (ZhiyueApplication) getApplication();
		appShareMaker = application.getAppShareMaker();
		imageUrl = appShareMaker.appInfo.appQrImage;

		setContentView(R.layout.setting);
		// The preferences must be inflated before bind(); otherwise its findPreference lookups
		// return null and fail on first use.
		addPreferencesFromResource(R.xml.preferences);
		getListView().setItemsCanFocus(true);
		bind();

		ZhiyueEventTrace.goSetting(this);
	}

	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.fade_in_with_scale,
				R.anim.push_down_out);
	}

	@SuppressWarnings("deprecation")
	private void bind() {
		CheckBoxPreference autoShareLike = (CheckBoxPreference) findPreference("sns_auto_share");
		ListPreference readMode = (ListPreference) findPreference("network_saving");
		CheckBoxPreference getMoreByWifi = (CheckBoxPreference) findPreference("enable_wifi_auto_download");
		ListPreference fontSize = (ListPreference) findPreference("font_size");
		CustomSeekbarPreference screenBrightness = (CustomSeekbarPreference) findPreference("screen_brightness");
		PreferenceScreen bindSNS = (PreferenceScreen) findPreference("sns_connection");
		PreferenceScreen feedback = (PreferenceScreen) findPreference("feedback");
		PreferenceScreen checkUpdate = (PreferenceScreen) findPreference("check_update");
		PreferenceScreen shareApp = (PreferenceScreen) findPreference("share_app");
		screenBrightness.setActivity(this);

		PreferenceScreen clearCache = (PreferenceScreen) findPreference("clear_cache");

		// 精华微博
		autoShareLike.setChecked(application.autoShare());
		autoShareLike
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					public boolean onPreferenceChange(Preference preference,
													  Object newValue) {
						// The checkbox supplies a Boolean, and parsing its string form gives the
						// same value.
						boolean enableAutoShare = Boolean.parseBoolean(newValue
								.toString());
						UserSettings.getInstance(application).setAutoShareLike(
								enableAutoShare);
                        ZhiyueEventTrace.setAutoShare(SettingActivity.this, enableAutoShare);
						return true;
					}
				});

		// 免打扰模式：推送
		PreferenceCategory category = (PreferenceCategory) findPreference("pref_network");
		CheckBoxPreference enableNotification = (CheckBoxPreference) findPreference("enable_notification");
		// Without push service, the notification checkbox is removed from its category rather than
		// shown disabled.
		if (application.isNeedPushService()) {
			enableNotification.setEnabled(true);
			enableNotification.setChecked(UserSettings.getInstance(
					getApplicationContext()).isReceiveNotification());
			enableNotification
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							boolean enableNotification = Boolean
									.parseBoolean(newValue.toString());
							UserSettings.getInstance(getApplicationContext())
									.setReceiveNotification(enableNotification);
							// Besides storing the setting, toggling notifications starts the push
							// loader with the new on or off state.
							application
									.startPushLoader(enableNotification);
							return true;
						}
					});
		} else {
			category.removePreference(enableNotification);
		}

		// 免打扰模式：WIFI下自动加载更多
		getMoreByWifi.setChecked(UserSettings.getInstance(SettingActivity.this)
				.isGetMoreByWifi());
		getMoreByWifi
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						boolean getMoreByWifi = Boolean
								.parseBoolean(newValue.toString());
						UserSettings.getInstance(getApplicationContext())
								.setGetMoreByWifi(getMoreByWifi);
						// Turning Wi-Fi auto-download on registers the network receiver on the
						// application; turning it off unregisters it.
						if (getMoreByWifi) {
							Log.d(LOG_TAG, "registe network receiver");
							NetworkReceiver.register(application);
						} else {
							Log.d(LOG_TAG, "unregiste network receiver");
							NetworkReceiver
									.unresister(getApplication());
						}
						return true;
					}
				});

		// 免打扰模式：文章无图
		readMode.setValue(UserSettings.getInstance(getApplicationContext())
				.getReadMode());
		readMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Log.i(LOG_TAG, "read mode = " + newValue);
				UserSettings.getInstance(getApplicationContext()).setReadMode(
						newValue.toString());
				// Reads the value back from UserSettings and logs it after the incoming one.
				Log.i(LOG_TAG,
						"read mode = "
								+ UserSettings.getInstance(
										getApplicationContext()).getReadMode());
				return true;
			}
		});

		// 字体大小
		fontSize.setValue(UserSettings.getInstance(getApplicationContext())
				.getArticleFontSize());
		fontSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Log.i(LOG_TAG, "font size = " + newValue);
                String newFontSize = newValue.toString();
				UserSettings.getInstance(getApplicationContext())
						.setArticleFontSize(newFontSize);
				Log.i(LOG_TAG,
						"font size = "
								+ UserSettings.getInstance(
										getApplicationContext())
										.getArticleFontSize());
                ZhiyueEventTrace.setFontSize(SettingActivity.this, newFontSize);
                return true;
			}
		});

		// 清除缓存
		final long cacheDirUsage = application.getSystemManager()
				.getAppCacheUsageSize();
		// Usage is in bytes. Above 1 MB the summary shows megabytes, otherwise kilobytes. For
		// example, 3,145,728 bytes is 3072 KB and 3 MB, which takes the M branch, while 512,000
		// bytes is 500 KB and about 0.49 MB, which takes the K branch.
		double kb = (double) cacheDirUsage / 1024;
		double mb = kb / 1024;
		String cache_msg = getString(R.string.current_cache)
				+ (mb > 1 ? (StringUtils.parseFloat(mb) + "M") : (StringUtils
						.parseFloat(kb) + "K"));
		clearCache.setSummary(cache_msg);
		clearCache
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {
						// The clear task gets the size measured when the screen was built, not a
						// fresh measurement.
						new ClearCacheTask(SettingActivity.this, cacheDirUsage)
								.execute();
						return true;
					}
				});

		// SNS 连接
		bindSNS.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				SettingSNSConnectionActivity.start(SettingActivity.this);
				return true;
			}
		});

		// 意见反馈
		feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(SettingActivity.this,
						FeedbackActivity.class));
				return true;
			}
		});

		// 检查版本更新
		checkUpdate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				checkNewVersion(true);
				return true;
			}
		});

		// 分享该应用
		shareApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				shareAppInfo();
				return true;
			}
		});

	}

	/**
	 * Builds the share content from the share text, QR image URL and download URL. If the QR image
	 * has no local file, it asks the fetcher to load it, then shows the share dialog. When Weibo
	 * is not bound, the binding screen opens for a result instead. Runs synchronized on the
	 * activity.
	 */
	private synchronized void shareAppInfo() {
		String fileName = application.getArticleContentTransform()
				.getLocalImageFileName(imageUrl);
		ShareInfo shareInfo = new ShareInfo(
				appShareMaker.getWeiboAppShareInfoText(), imageUrl,
				appShareMaker.appInfo.appDownUrl);

		ZhiyueScopedImageFetcher imageFetcher = application
				.createScopedImageFetcher();
		File pictureFile = new File(fileName);
		if (!pictureFile.exists()) {
			imageFetcher.loadImageToLocal(imageUrl);
		}
		ShareAction shareAction = new ShareAction(this, shareInfo,
				imageFetcher, application.getZhiyueModel(),
				application.getArticleContentTransform());
		shareAction
				.setWeiboNotBindOnShareCallback(new ShareAction.WeiboNotBindOnShareCallback() {

					public void onNotBind(ShareInfo shareInfo) {
						startSnsBindActivity(BIND_SNS_FOR_SHARE_FLAG);
					}
				});
		shareAction.getDialog().show();
	}

	private void startShareActivity() {
		ShareActivity.startForAppShareResult(this,
				appShareMaker.getWeiboAppShareInfoText(), imageUrl,
				ShareInfo.buildQrImageList());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only BIND_SNS_FOR_SHARE_FLAG with result code 2 resumes sharing through ShareActivity;
		// every other code is ignored.
		switch (requestCode) {
		case BIND_SNS_FOR_SHARE_FLAG:
			switch (resultCode) {
			case 2:
				startShareActivity();
				break;
			default:
				break;
			}
			break;
		}
	}

	private void startSnsBindActivity(int flag) {
		SettingSNSConnectionActivity.startForResult(this, flag);
	}

	private UpdateController updateController;

	/**
	 * Does nothing when there is no download directory. The UpdateController is built on the first
	 * call and reused for later checks. force is passed on unchanged, and the settings entry
	 * always passes true.
	 */
	private synchronized void checkNewVersion(boolean force) {
		File dir = ((ZhiyueApplication) getApplication()).getSystemManager()
				.getDownloadDir();
		if (dir != null) {
			Log.d(LOG_TAG, "download dir = " + dir);
			if (updateController == null) {
				updateController = new UpdateController(
						((ZhiyueApplication) getApplication()).getZhiyueModel(),
						this, dir.toString());
			}
			updateController.execute(force);
		}
	}

	/**
	 * The left header button only closes the screen, using the exit animation set up in finish.
	 */
	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		onAbout();
	}

	private void onAbout() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}
}
