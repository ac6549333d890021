/*
 * Fills the app's about screen: the header title, the about text held by the application, the
 * version labels and a QR image. onCreate sets the layout and gets the share maker and image
 * fetcher before it calls displayVersionName and displayQr, because displayQr uses both. Tapping
 * the short version label reveals the full version, and tapping the QR image opens it in an image
 * viewer.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.community.AppShareMaker;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;

/**
 * 关于应用页
 */
public class AboutActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {
	private static final String TAG = "AboutActivity";
	private AppShareMaker appShareMaker;
	private ImageView qrImage;
	protected ZhiyueScopedImageFetcher imageFetcher = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.about);

		appShareMaker = ((ZhiyueApplication) getApplication())
				.getAppShareMaker();

		super.initHeader1Btn(R.string.title_activity_about,
				R.drawable.ico_arrowleft);
		super.setHeaderTitle("关于" + getString(R.string.app_name));

		ZhiyueApplication application = ((ZhiyueApplication) getApplication());
		String aboutText = application.getAboutText();

		Log.d(TAG, aboutText);

		TextView view = (TextView) findViewById(R.id.about_text);
		view.setText(aboutText);

		initSlidingMenu();

		// Must be created before displayQr, which loads the QR image through this fetcher.
		imageFetcher = application.createScopedImageFetcher();

		displayVersionName();
		displayQr();

	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	private void displayVersionName() {
		// These empty defaults stay if the package lookup throws, so both labels then show empty
		// text.
		String versionName = "";
		String fullVersionName = "";
		try {
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String package_version = packageInfo.versionName;
			// For example, versionName "2.1" with version code 15 gives "完整版本号：2.1(15)".
			fullVersionName = "完整版本号：" + package_version + "(" + ((ZhiyueApplication) getApplication()).getVersionCode() +")";
			versionName = "v " + StringUtils.formatVersion(package_version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		final TextView tv = (TextView) findViewById(R.id.version);
		tv.setText(versionName);

		final TextView fullv = (TextView) findViewById(R.id.full_version);
		fullv.setText(fullVersionName);

		// The listener keeps a reference to the full-version view, which the lambda-style inner
		// class captures as final.
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only ever makes the view visible; nothing in this class hides it again.
				fullv.setVisibility(View.VISIBLE);
			}
		});
	}

	private void displayQr() {
		qrImage = (ImageView) findViewById(R.id.logo);
		// The URL is captured once, so a later click opens the same image that was loaded here.
		final String imageUrl = appShareMaker.appInfo.appQrImage;
		imageFetcher.loadImageByUrl(imageUrl, qrImage, null);
		qrImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImgViewerActivityFactory.start(AboutActivity.this, imageUrl,
						"0", "应用二维码", appShareMaker.getWeiboAppShareInfoText());
			}
		});
	}
}
