/*
 * In-app web browser. It loads a URL from the launching Intent into a WebView with JavaScript,
 * zoom, database and DOM storage enabled, and can show a footer for reload, back, forward and
 * opening the page in an outside app. A header progress bar is visible while a page loads and
 * hides at full progress or when the page finishes. Each page start records currentUrl, which the
 * open-outside button uses, and turns on cookie acceptance. Navigating to the auth callback
 * address finishes the activity with RESULT_OK, whether it is caught in onPageStarted or in
 * shouldOverrideUrlLoading.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;

public class InternalBrowser extends FrameActivity implements FrameActivity.FrameHeader1btn, FrameActivity.FrameFooter {

	/**
	 * Longer titles are cut to this many characters and "..." is appended, so a 20-character title
	 * shows its first 12 plus the ellipsis.
	 */
	private static final int MAX_TITLE_LENGTH = 12;
	private static final String TAG = "InternalBrowser";
	private WebView web;
	private String currentUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.internal_browser);

		super.initSlidingMenu();
		super.menu.setTouchModeAbove(0);

		Intent intent = getIntent();
		Boolean enableFooter = InternalBrowserFactory.getInputEnableFooter(intent);
		if (enableFooter) {
			super.initFooter(R.drawable.ico_browser_refresh, R.drawable.ico_browser_back,
					R.drawable.ico_browser_forward, R.drawable.ico_browser_openurl);
			findViewById(R.id.footer).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.footer).setVisibility(View.GONE);
		}

		String title = InternalBrowserFactory.getInputTitle(intent);
		TextView headTitle = (TextView) findViewById(R.id.header_title);
		// A null or empty title leaves the header text as the layout defines it.
		if (title != null && title.length() > 0) {
			if (title.length() > MAX_TITLE_LENGTH) {
				title = title.substring(0, MAX_TITLE_LENGTH);
				title += "...";
			}
			headTitle.setText(title);
		}

		String url = InternalBrowserFactory.getInputUrl(intent);
		Log.d(TAG, "load url = " + url);

		web = (WebView) findViewById(R.id.inter_web);
		web.setVisibility(View.VISIBLE);

		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setSupportZoom(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setDatabaseEnabled(true);
		web.getSettings().setDomStorageEnabled(true);

		// The scale flag selects the SINGLE_COLUMN layout algorithm; otherwise NORMAL is used.
		if (InternalBrowserFactory.getInputScale(intent) == true) {
			Log.d(TAG, "WebSettings.LayoutAlgorithm.SINGLE_COLUMN == true");
			web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		} else {
			web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			Log.d(TAG, "WebSettings.LayoutAlgorithm.SINGLE_COLUMN == false");
		}

		final ProgressBar progressbar = (ProgressBar) findViewById(R.id.header_progress);
		progressbar.setVisibility(View.VISIBLE);

		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.d(TAG, "load url progress = " + newProgress);
				if (newProgress >= 100) {
					progressbar.setVisibility(View.INVISIBLE);
				}
			}
		});

		web.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The CookieSyncManager instance is created before CookieManager is used, as older
				// Android versions require.
				CookieSyncManager.createInstance(InternalBrowser.this);
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				Log.d(TAG, "onPageFinished " + url);
				progressbar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressbar.setVisibility(View.VISIBLE);
				// Stored before the callback check so the open-outside button always gets the most
				// recently started page.
				currentUrl = url;

				CookieSyncManager.createInstance(InternalBrowser.this);
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				Log.d(TAG, "onPageStarted " + url);

				// the auth callback url ends this browser with a positive result
				if (url.startsWith("http://app.example/auth/0")) {
					setResult(RESULT_OK);
					finish();
				} else {
					super.onPageStarted(view, url, favicon);
				}

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, "shouldOverrideUrlLoading " + url);
				// Returning true keeps the WebView from loading the callback address. Every other
				// URL returns false and loads inside this WebView.
				boolean ret = false;

				if (url.startsWith("http://app.example/auth/0")) {
					setResult(RESULT_OK);
					finish();
					ret = true;
				}
				return ret;
			}

		});
		web.loadUrl(url);
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void btnActionFooter0(View v) {
		web.reload();
	}

	@Override
	public void btnActionFooter1(View v) {
		web.goBack();
	}

	@Override
	public void btnActionFooter2(View v) {
		web.goForward();
	}

	@Override
	public void btnActionFooter3(View v) {
		try {
			// currentUrl stays null until a page has started. Any exception while building or
			// launching the view intent, such as no app able to handle it, shows an error toast
			// instead.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));
			startActivity(browserIntent);
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), R.string.errmsg_internal_browser_activity_uri_unavailable,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroy() {
		if (web != null) {
			web.setVisibility(View.GONE);
			web.getSettings().setBuiltInZoomControls(true);
			// Stops any load in progress before destroy() releases the WebView.
			web.stopLoading();
			web.destroy();
		}

		super.onDestroy();
	}
}
