/*
 * Displays one article card: an owner note, a title/date/source header with an HTML body in a
 * WebView, a short comment preview, and a footer. onCreate sets the layout, the image loader and
 * an optional ad banner, then calls init. init builds the NoteView, ArticleView and CommentView
 * holders and calls show, which pushes the inherited curAtom's data into each holder. After the
 * page finishes loading, the stored font size script is applied and every listed image is fetched
 * in the background; each loaded file is swapped into the page by script. URLs not yet swapped
 * stay in resetImageUrls and are fetched again on resume. Links clicked in the page are routed by
 * their prefix.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.meta.article.ArticleMeta;
import com.dormevio.zhiyue.android.model.meta.article.ArticleNote;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.transform.ArticleImageUrlBuilder;
import com.dormevio.zhiyue.android.model.transform.HtmlBuilder;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.FontSizeMap;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.utils.umeng.UmengAdFetcher;
import com.dormevio.zhiyue.android.utils.video.VideoPlayer;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeView;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeViewController;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.commen.ArticleCommentItemViewFactory;
import com.dormevio.zhiyue.android.view.commen.CommentItemViewFactoryBase;
import com.dormevio.zhiyue.android.view.commen.TribleCommentsView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class ArticleActivityBase extends ArticleActivityFrame {

	/**
	 * Used as the tag for every Log.d call here, including the calls made from the inner classes.
	 */
	final static String TAG = "ArticleActivityBase";

	protected NoteView noteView = null;
	protected ArticleView articleView = null;
	protected CommentView commentView = null;
	protected ScrollView body = null;
	protected ArticleImageLoader imageLoader;
	/**
	 * Holds the image URLs not yet swapped into the page. It stays null until the first
	 * onPageFinished, which fills it with the full list. Each successful load removes one entry,
	 * and loadRestImage fetches whatever remains.
	 */
	protected HashSet<String> resetImageUrls;

	/**
	 * This is the same map handed to the comment item factory, so recycling it in onPause also
	 * affects comment audio.
	 */
	private AudioPlayMap players = new AudioPlayMap();

	ScrollView bodyScrollView;

	/**
	 * Created only when the application's showAd returns true; otherwise it stays null.
	 */
	private UmengAdView umengAdView;

	protected FontsizeDialog fontsizeDialog;

	/**
	 * The constructor and field initializers call findViewById, so this class must be built after
	 * setContentView. The row starts hidden and appears only when setData gets a non-empty note.
	 */
	protected class NoteView {
		final boolean showNoteUser;
		final View ownerView = findViewById(R.id.owner_field);
		final TextView ownerName = (TextView) findViewById(R.id.ownerName);
		final TextView note = (TextView) findViewById(R.id.ownerComment);

		private NoteView(boolean showNoteUser) {
			this.showNoteUser = showNoteUser;
			hide();
		}

		/**
		 * Returns early and leaves the row hidden when the note is null or its text is null or
		 * empty; for example, text "" has length 0, so the method returns. A full-width colon is
		 * appended to the owner name.
		 */
		public void setData(ArticleNote articleNote, Bitmap ownerBitmap) {
			if (articleNote == null
					|| articleNote.getNoteText() == null
					|| (articleNote.getNoteText() != null && articleNote
							.getNoteText().length() <= 0)) {
				return;
			}
			note.setText(articleNote.getNoteText());
			if (articleNote.getNoteUserName() != null)
				ownerName.setText(articleNote.getNoteUserName() + "：");

			visible();
		}

		private void hide() {
			ownerView.setVisibility(View.GONE);
			ownerName.setVisibility(View.GONE);
			note.setVisibility(View.GONE);
		}

		private void visible() {
			ownerView.setVisibility(View.VISIBLE);
			// is show user
			if (showNoteUser) {
				ownerName.setVisibility(View.VISIBLE);
			}
			note.setVisibility(View.VISIBLE);

		}

		public void setOwnerImage(Bitmap ownerBitmap) {
		}

	}

	/**
	 * Holds the article header views, the link button and the WebView. The constructor configures
	 * the WebView and its clients, and everything stays hidden until setData succeeds.
	 */
	protected class ArticleView {

		/**
		 * Starts true. The first progress report that reaches 100 turns image auto-loading on and
		 * clears the flag, so this switch happens only once.
		 */
		boolean blockLoadingNetworkImage = true;

		boolean fontSizeSeted = false;

		final TextView articleTitle = (TextView) findViewById(R.id.article_title_field);
		final TextView articleTime = (TextView) findViewById(R.id.publish_date);
		final TextView articleSource = (TextView) findViewById(R.id.article_source);
		WebView webView = (WebView) findViewById(R.id.article_content_field);
		final Button articleLink = (Button) findViewById(R.id.article_link_btn);

		/**
		 * Stops and destroys the WebView, then nulls the field. The image callback and the
		 * progress callback both check webView != null, so a late event after destroy does not
		 * touch a destroyed view.
		 */
		public void destroy() {
			if (webView != null) {
				webView.getSettings().setBuiltInZoomControls(true);
				webView.stopLoading();
				webView.destroy();
			}
			webView = null;
		}

		/**
		 * Maps a TextSize to the FontSizeMap index: SMALLER gives 0, NORMAL gives 1, LARGER gives
		 * 2. Any other constant, such as SMALLEST or LARGEST, falls through to 1.
		 */
		private int getFontsizeIndex(WebSettings.TextSize textSize) {
			switch (textSize) {
			case SMALLER:
				return 0;
			case LARGER:
				return 2;
			case NORMAL:
			default:
				return 1;
			}
		}

		/**
		 * Compares the application's stored size index with the requested index and injects a
		 * script only when they differ. For example, stored NORMAL (1) and requested LARGER (2)
		 * differ, so the script for index 2 runs; requesting NORMAL again runs nothing. Both
		 * branches send the same script.
		 */
		public void setFontSize(WebSettings.TextSize textSize) {

			int currentFontSize = getFontsizeIndex(zhiyueApplication
					.getArticleFontSize());
			int newFontSize = getFontsizeIndex(textSize);
			if (currentFontSize != newFontSize) {

				if (currentFontSize > newFontSize) {
					setFontSizeViaJS(
							articleView.webView,
							getFontsizeIndex(textSize));
				}
				else {
					setFontSizeViaJS(
							articleView.webView,
							getFontsizeIndex(textSize));
				}
			}
		}

		/**
		 * Passes the script string that FontSizeMap returns for the index to loadUrl, so it acts
		 * on the page already loaded.
		 */
		private void setFontSizeViaJS(WebView webView, int fontsizeIndex) {
			webView.loadUrl(FontSizeMap.getScript(fontsizeIndex));
		}

		private void hide() {
			articleLink.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			articleTime.setVisibility(View.GONE);
			articleTitle.setVisibility(View.GONE);
			articleSource.setVisibility(View.GONE);
		}

		private void visible() {
			// is need article link
			if (showLink) {
				articleLink.setVisibility(View.VISIBLE);
			} else {
				articleLink.setVisibility(View.GONE);
			}

			webView.setVisibility(View.VISIBLE);
			articleTime.setVisibility(View.VISIBLE);
			articleTitle.setVisibility(View.VISIBLE);
			articleSource.setVisibility(View.VISIBLE);
		}

		/**
		 * 重新加载未完成的图片.
		 */
		public void loadRestImage() {
			// Copies the remaining URLs into a separate list before loading, because the load
			// callback removes entries from resetImageUrls while the loads are still running.
			Log.d(TAG, "loadRestImage()");
			if (resetImageUrls != null && resetImageUrls.size() > 0) {
				Log.d(TAG, "loadRestImage() size = " + resetImageUrls.size());
				// load rest images
				final List<String> imageUrls = new ArrayList<String>(
						resetImageUrls.size());
				imageUrls.addAll(resetImageUrls);

				webView.getSettings().setLoadsImagesAutomatically(true);
				asyncLoadPageImage(imageUrls);
			}
		}

		/**
		 * Does nothing unless the application wants article images and the list is non-empty. The
		 * load is posted to run after 100 ms. On each success, the URL is removed from
		 * resetImageUrls and the image src is replaced by script. A failed URL stays in the set,
		 * so it is retried on the next resume.
		 */
		private void asyncLoadPageImage(final List<String> imageUrls) {
			Log.d(TAG, "asyncLoadPageImage");
			if (zhiyueApplication.isArticleNeedImage() && imageUrls != null
					&& imageUrls.size() > 0) {
				Log.d(TAG, "asyncLoadPageImage size = " + imageUrls.size());
				// A Handler created with no arguments binds to the calling thread's looper.
				// Callers here are WebView and lifecycle callbacks.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						imageLoader.load(imageUrls, new ArticleImageLoader.Callback() {

							@Override
							public void finished(boolean success,
									String imageUrl, File file) {
								if (success && webView != null) {
									webView.getSettings()
											.setLoadsImagesAutomatically(true);
									resetImageUrls.remove(imageUrl);

									String newImageSrc = "file://"
											+ file.getAbsolutePath();
									String imageId = MD5String
											.getMD5(newImageSrc);

									webView.loadUrl(HtmlBuilder
											.buildchangeImageSrcScript(imageId,
													newImageSrc));

								}

							}

						});

					}

				}, 100);
			} else {
				Log.d(TAG, "asyncLoadPageImage = " + imageUrls);
			}
		}

		private void loadArticle(String htmlContent) {
			// The transform's imageUrlBase serves as the base URL, so relative references in the
			// HTML resolve against it.
			webView.loadDataWithBaseURL(articleContentTransform.imageUrlBase(),
					htmlContent, "text/html", "UTF-8", null);

		}

		private ArticleView() {

			if (showLink) {
				Log.d(TAG, "need link");
				articleLink.setVisibility(View.VISIBLE);
			} else {
				Log.d(TAG, "not need link");
				articleLink.setVisibility(View.GONE);
			}

			webView.setPadding(0, 0, 0, 0);
			// A scale of 0 leaves the initial zoom to the WebView's own default.
			webView.setInitialScale(0);

			webView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			// JavaScript is needed by the font size scripts, the image src swap scripts and the
			// video_play bridge below.
			webView.getSettings().setJavaScriptEnabled(true);

			// Exposes the object to page script under the name "video_play", so calling
			// video_play.start(url) opens VideoPlayer. The JavascriptInterface annotation is
			// required for the method to be callable on API 17 and above.
			webView.addJavascriptInterface(new Object() {
				@android.webkit.JavascriptInterface
				public void start(String video_url) {
					VideoPlayer.startPlay(video_url, ArticleActivityBase.this);
				}
			}, "video_play");

			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			// Any exception thrown while enabling zoom is swallowed, and setup continues.
			try {

				webView.getSettings().setSupportZoom(true);

			} catch (Exception e) {
			}

			webView.getSettings().setRenderPriority(
					WebSettings.RenderPriority.HIGH);
			webView.getSettings().setLoadsImagesAutomatically(true);

			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					super.onProgressChanged(view, progress);
					Log.d(TAG, "webView - newProgress = " + progress);
					// Reacts only once, on the first report of full progress while the flag is
					// still set and the WebView still exists.
					if (progress >= 100 && blockLoadingNetworkImage
							&& webView != null
							&& webView.getSettings() != null) {
						webView.getSettings().setLoadsImagesAutomatically(true);
						blockLoadingNetworkImage = false;
					}

				}
			});

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);
					Log.d(TAG, "webView - onLoadResource - :" + url);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					Log.d(TAG, "webView - onPageFinished - :" + url);

					// Reapplies the stored font size after every page load, because newly loaded
					// HTML starts at the default size.
					setFontSizeViaJS(
							view,
							getFontsizeIndex(zhiyueApplication
									.getArticleFontSize()));

					// The list comes from the article content and was stored there by
					// tranformToHtml or transformFromHtml. resetImageUrls is rebuilt from the full
					// list on each page finish.
					List<String> imageUrls = curAtom.getArticle().getContent()
							.getImageUrls();
					if (imageUrls != null && imageUrls.size() > 0) {
						resetImageUrls = new HashSet<String>(imageUrls);
						asyncLoadPageImage(imageUrls);
					}
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					Log.d(TAG, "webView - onPageStarted - :" + url);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.d(TAG, "webView - shouldOverrideUrlLoading - :" + url);
					boolean overrided = false;
					if (url.startsWith("http://portal.example/viewImg/")) {
						overrided = true;
						ZhiyueApplication application = (ZhiyueApplication) getApplication();
						boolean isArticleNeedImage = application
								.isArticleNeedImage();// 是否需要图片
						// When images are off, the click is still consumed but nothing opens.
						// Otherwise the viewer starts at the offset that HtmlBuilder parses from
						// the URL.
						if (isArticleNeedImage) {
							ImgViewerActivityFactory.start(
									ArticleActivityBase.this,
									curAtom.getArticle(),
									HtmlBuilder.getOffset(url));
						}
					} else if (url.startsWith("tel:")) {
						overrided = true;
						ViewUtils.startTelephone(ArticleActivityBase.this, url);
					} else if (url.startsWith("file://")) {
						overrided = true;
					} else if (url.startsWith("local:")) {
						String u = url.substring("local:".length());
						InternalBrowserFactory.start(ArticleActivityBase.this,
								" ", u, false, true, null);
						overrided = true;
					} else if (url.startsWith("http://portal.example/")
							&& url.length() >= "http://portal.example/"
									.length() + 2
							&& url.charAt("http://portal.example/".length() + 1) == '/') {
						// 匹配路径第二个字符为 '/' 的 URL
						InternalBrowserFactory.start(ArticleActivityBase.this,
								" ", url, false, true, null);
						overrided = true;
					} else {
						// Any other URL returns false, so the WebView loads it itself.
						Log.d(TAG, "webView - not need overrideUrlLoading - :"
								+ url);
					}
					return overrided;
				}

			});

			// The views stay hidden until setData receives both the meta and the content.
			hide();
		}

		public void setData(ArticleMeta articleMetaInfo,
				ArticleContent articleContent, ArticleStat stat) {

			// If either argument is null, setData returns with the views still hidden and nothing
			// loaded.
			if (articleMetaInfo == null || articleContent == null) {
				return;
			}

			articleTime.setText(DateUtils.friendDate(articleMetaInfo
					.getArticleTime()));
			articleTitle.setText(articleMetaInfo.getTitle());
			articleSource.setText(articleMetaInfo.getSourceName());

			// compile article content
			ArticleContent.Type type = articleContent.getType();
			Log.d(TAG, "type: " + type);
			// RAW types are first converted to HTML, which also fills the image URL list, and then
			// loaded. TRANSFORMED_HTML is loaded as it is. Any other type goes through
			// transformFromHtml and loads with the fixed portal base URL.
			switch (type) {
			case RAW_WITH_IMAGE:
			case RAW_WITH_NOIMAGE:
				tranformToHtml(articleContent);
				loadArticle(articleContent.getHtmlContent());
				break;
			case TRANSFORMED_HTML:
				loadArticle(articleContent.getHtmlContent());
				break;
			default:
				transformFromHtml(articleContent);
				webView.loadDataWithBaseURL("http://portal.example",
						articleContent.getHtmlContent(), "text/html", "UTF-8",
						null);
				break;
			}

			visible();
		}

		/**
		 * The transform fills the empty list with image URLs while building the HTML. Images are
		 * capped at half the screen width; for example, a 1080 px screen gives 540. Both results
		 * are stored back on the content, where onPageFinished reads the URLs.
		 */
		public void tranformToHtml(ArticleContent content) {
			List<String> imageUrls = new ArrayList<String>(content.getImages()
					.size());
			ZhiyueApplication application = (ZhiyueApplication) ArticleActivityBase.this
					.getApplication();
			final int imageMaxWidth = application.getDisplayMetrics().widthPixels / 2;

			String htmlContent = articleContentTransform.transform(content,
					imageUrls, imageMaxWidth);
			content.setImageUrls(imageUrls);
			content.setHtmlContent(htmlContent);
		}

		/**
		 * An existing image URL list is kept as it is. Remote URLs are built from the content's
		 * images only when the list is null or empty.
		 */
		public void transformFromHtml(ArticleContent content) {
			List<String> imageUrls = content.getImageUrls();
			if (imageUrls == null || imageUrls.size() == 0) {
				imageUrls = ArticleImageUrlBuilder.getRemoteImageUrls(content
						.getImages());
				Log.d("articleContent", "remoteImageUrls.size = "
						+ imageUrls.size());
				content.setImageUrls(imageUrls);
			}

			String transformedHtmlContent = articleContentTransform
					.transformHtml(content);
			content.setHtmlContent(transformedHtmlContent);
		}

	}

	/**
	 * A click on the comment preview and a click on the "view more" control both open the comment
	 * activity.
	 */
	protected class CommentView {
		final TribleCommentsView tribleCommentsView;

		final CommentItemViewFactoryBase itemViewFactoryBase;

		private CommentView() {
			View layout = findViewById(R.id.comment);

			View.OnClickListener onClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startCommentActivity();
				}

			};

			// The factory receives the shared players map, so onPause recycling reaches audio
			// inside the comment items.
			itemViewFactoryBase = new ArticleCommentItemViewFactory(
					ArticleActivityBase.this, zhiyueModel, imageFetcher,
					players, inflater);

			tribleCommentsView = new TribleCommentsView(itemViewFactoryBase,
					layout, onClickListener);
			tribleCommentsView.setViewMoreOnClickListener(onClickListener);

			hide();
		}

		/**
		 * Takes the comment count and the comment list from curAtom's article, not from the
		 * arguments.
		 */
		public void setData(List<ArticleComment> commentList, boolean reDawList) {
			tribleCommentsView.setComments(curAtom.getArticle().getStat()
					.getCommentCount(), curAtom.getArticle().getComment());
		}

		private void hide() {
			tribleCommentsView.hide();

		}

		/**
		 * Called from onPause to reset the audio state of the displayed comments.
		 */
		public void resetState() {
			tribleCommentsView.ressetCommentsAudioState(curAtom.getArticle()
					.getComment());
		}

	}

	/**
	 * Assigns curAtom first, because the inner views and onPageFinished read curAtom. A null card
	 * only shows a short toast saying the article data failed to load.
	 */
	protected void show(CardMetaAtom cardMetaAtom, Bitmap ownerBitmap,
			boolean reDawList) {
		curAtom = cardMetaAtom;
		if (cardMetaAtom != null) {
			noteView.setData(cardMetaAtom.getNote(), ownerBitmap);
			Article article = cardMetaAtom.getArticle();
			ArticleStat stat = article.getStat();

			articleView.setData(article, article.getContent(), stat);
			commentView.setData(article.getComment(), reDawList);
			// Runs after the three holders have their data; footer must already be assigned, which
			// init does before calling show.
			initFooter();
		} else {
			Toast.makeText(ArticleActivityBase.this, "加载文章数据失败",
					Toast.LENGTH_SHORT).show();
		}

	}

	public void onFontsizeClick(View v) {
		fontsizeDialog.show();
	}

	public void onFinishClick(View v) {
		finish();
	}

	public void onLinkClick(View v) {
		// Opens the article's own URL in the internal browser, using the card title as the page
		// title.
		InternalBrowserFactory.start(this, curAtom.getArticleTitle(), curAtom
				.getArticle().getUrl(), false, true, null);

	}

	@Override
	protected Article getArticle() {
		return curAtom.getArticle();
	}

	@Override
	protected LikeView getLikeView() {
		return footer.getLikeView();
	}

	@Override
	protected int getShareImageIndex() {
		return 0;
	}

	/**
	 * Request 3 with result 2 likes the article, auto-sharing if the application's autoShare
	 * setting is on. Request 1 with result 2 shares the article. Every other combination is
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3:
			switch (resultCode) {
			case 2:
				ZhiyueApplication application = (ZhiyueApplication) getApplication();
				boolean autoShare = application.autoShare();

				LikeViewController controller = new LikeViewController(this,
						getLikeView(), zhiyueModel);

				controller.like(curAtom.getArticle(), autoShare);
				break;
			}
			break;
		case 1:
			switch (resultCode) {
			case 2:
				onShare(getArticle());
				break;
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetches the images still listed in resetImageUrls, such as loads cancelled by onPause.
		// Before the first page finishes the set is null, so nothing happens.
		articleView.loadRestImage();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause(), cancel all image load task");
		// Pending image loads are cancelled and audio is released before the superclass pause
		// runs.
		imageLoader.cancelAll();
		players.recycle();
		commentView.resetState();
		super.onPause();
	}

	@Override
	public void finish() {
		Log.d(TAG, "finish()");
		super.finish();
	}

	@Override
	public void onDestroy() {
		// The WebView is torn down before super.onDestroy runs.
		if (articleView != null) {
			articleView.destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before init, because the holder classes look up views in their
		// field initializers.
		setContentView(R.layout.article_standard);
		super.initSlidingMenu();
		setTitleView(ArticleActivityFactory.getInputTitle(getIntent()));
		imageLoader = new ArticleImageLoader(imageFetcher);

		// umeng banner
		if (zhiyueApplication.showAd()) {
			UmengAdFetcher umengAdFetcher = zhiyueApplication
					.getUmengAdFetcher();
			umengAdView = new UmengAdView(this, umengAdFetcher, getResources(),
					imageFetcher);
			umengAdView.initAdView(umengAdFetcher.getNext());
		}

		// When curAtom is null, init returns false and builds no views or dialog.
		init(curAtom);
	}

	/**
	 * Preselects the dialog button that matches the stored font size string. Each button applies
	 * its size to the WebView, records a trace event and saves the FontsizeDialog string for index
	 * 2 (large), 1 (normal) or 0 (small).
	 */
	private void initFontsizeDialog() {
		FontsizeDialog.initFontSize(this);
		String articleFontSizeType = UserSettings.getInstance(zhiyueApplication)
				.getArticleFontSize();
		Log.d(TAG, "articleFontSizeScript = " + articleFontSizeType);
		int selectedBtn = FontsizeDialog.matchIndex(articleFontSizeType);
		Log.d(TAG, "selectedIndex = " + selectedBtn);
		fontsizeDialog = new FontsizeDialog.Builder(ArticleActivityBase.this)
				.setPositiveButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String fontSize = FontsizeDialog
								.getFontSize(2);
						articleView.setFontSize(WebSettings.TextSize.LARGER);
						ZhiyueEventTrace.setFontSize(ArticleActivityBase.this,
								"large");

						UserSettings.getInstance(zhiyueApplication)
								.setArticleFontSize(fontSize);
					}
				})
				.setNeutralButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String fontSize = FontsizeDialog
								.getFontSize(1);
						articleView.setFontSize(WebSettings.TextSize.NORMAL);
						ZhiyueEventTrace.setFontSize(ArticleActivityBase.this,
								"normal");

						UserSettings.getInstance(ArticleActivityBase.this
								.getApplicationContext()).setArticleFontSize(
								FontsizeDialog
										.getFontSize(1));
					}
				})
				.setNegativeButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String fontSize = FontsizeDialog
								.getFontSize(0);
						articleView.setFontSize(WebSettings.TextSize.SMALLER);
						ZhiyueEventTrace.setFontSize(ArticleActivityBase.this,
								"small");

						UserSettings.getInstance(ArticleActivityBase.this
								.getApplicationContext()).setArticleFontSize(
								FontsizeDialog
										.getFontSize(0));
					}

				}).setMarginTop(50).setSelectedBtn(selectedBtn).create();
	}

	protected boolean init(CardMetaAtom atom) {

		// This checks the inherited curAtom rather than the atom parameter.
		if (curAtom == null) {
			return false;
		}

		// The order matters: the dialog and the holders are built, then footer is assigned, and
		// only then does show fill them with data.
		initFontsizeDialog();

		bodyScrollView = (ScrollView) findViewById(R.id.body);

		noteView = new NoteView(zhiyueApplication.showNoteUser());

		articleView = new ArticleView();
		commentView = new CommentView();

		body = (ScrollView) findViewById(R.id.body);

		footer = new FooterView();

		show(curAtom, null, false);

		return true;
	}

	/**
	 * Passes the inherited needLikeAndShare flag to the base footer at construction.
	 */
	protected class FooterView extends FooterViewBase {
		FooterView() {
			setNeedLikeAndShare(needLikeAndShare);
		}
	}

}
