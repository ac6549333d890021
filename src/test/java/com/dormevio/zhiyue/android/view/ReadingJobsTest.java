/*
 * Launches the app to its main screen before each test and drives reading tasks from there:
 * opening articles from the list and the headline pager, liking, commenting, changing font size,
 * following images, links and videos in the article body, searching, switching clips through the
 * side menu, the picture gallery, covers, pull-to-refresh and load-more paging. The activity each
 * tap starts is taken with next(), and results are checked both on screen and in the portal's
 * store. Helpers read the main list's card data, tap the feed's second item and pick menu entries
 * by name, scrolling the menu when an entry is not yet built.
 */
package com.dormevio.zhiyue.android.view;

import static com.dormevio.zhiyue.android.AppLauncher.find;
import static com.dormevio.zhiyue.android.AppLauncher.next;
import static com.dormevio.zhiyue.android.AppLauncher.run;
import static com.dormevio.zhiyue.android.AppLauncher.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.aphidmobile.flip.FlipViewController;
import com.dormevio.zhiyue.android.AppLauncher;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.view.activity.CommentActivity;
import com.dormevio.zhiyue.android.view.activity.CoverListActivity;
import com.dormevio.zhiyue.android.view.activity.ImgViewerActivity;
import com.dormevio.zhiyue.android.view.activity.InternalBrowser;
import com.dormevio.zhiyue.android.view.activity.SearchResultActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleGallaryActivity;
import com.dormevio.zhiyue.android.view.activity.main.list.MainListAdapter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import portal.PortalServer;

/** Reading jobs driven from the main screen against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReadingJobsTest {

	PortalServer portal;
	Activity main;

	@Before
	public void launch() throws Exception {
		portal = AppLauncher.startPortal();
		// launch returns the screens it opened in order; the last one is the main screen every
		// test starts from.
		List<Activity> opened = AppLauncher.launch(30);
		main = opened.get(opened.size() - 1);
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	/** The main list's items as its adapter holds them. */
	CardLink mainItems() {
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// The list wraps its adapter to add header and footer rows, so the card data comes from
		// the wrapped MainListAdapter.
		return ((MainListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getCardData();
	}

	/** Taps the second item of the feed (row 2, after the headline row): 晨雾中的古桥, article 106. */
	Activity article() throws Exception {
		ListView list = (ListView) main.findViewById(android.R.id.list);
		list.performItemClick(null, 2, 2);
		return next();
	}

	static ShadowWebView body(Activity article) {
		// The shadow of the article's body WebView exposes the HTML it was given and the URLs it
		// loaded.
		return shadowOf((WebView) article.findViewById(R.id.article_content_field));
	}

	/** Picks a side-menu item by its name. */
	void menu(String name) throws Exception {
		main.findViewById(R.id.btn_header_left).performClick();
		ListView menu = (ListView) main.getWindow().getDecorView().findViewById(R.id.menu_list);
		if (find(menu, TextView.class, name) == null) { // an item further down
			// Scrolling to the last row makes the list build its lower rows, so the name can be
			// found.
			menu.setSelection(menu.getCount() - 1);
			run(300);
		}
		((View) find(menu, TextView.class, name).getParent().getParent()).performClick();
		// Two seconds let the main list reload with the new clip.
		run(2000);
	}

	@Test
	public void listItemOrHeadlineOpensArticleWithItsBody() throws Exception {
		Activity a = article();
		assertEquals(ArticleActivity.class, a.getClass());
		assertTrue(texts(a).containsAll(Arrays.asList("晨雾中的古桥", "摄影部", "拍得真美。")));
		// The HTML handed to loadDataWithBaseURL; the paragraph and the image src must survive the
		// build.
		String html = body(a).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<p>清晨的薄雾笼罩着三百年的石拱桥。</p>"));
		assertTrue(html.contains("src=\"http://img1.app-portal.example/img/img-106/0\""));
		// Opening the article also records a view on the portal.
		assertTrue(portal.store().viewed().contains("c_2_106"));
		// the headline pager's first page opens the newest headline, its last page the last one
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.headline_pager);
		// Child 0 is the pager's first page, which opens the newest headline.
		pager.getChildAt(0).performClick();
		assertTrue(texts(next()).contains("新地铁线路今日开通"));
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		assertTrue(texts(next()).contains("晨雾中的古桥"));
	}

	@Test
	public void likeThenUnlikeFromTheReadingScreen() throws Exception {
		Activity a = article();
		TextView count = (TextView) a.findViewById(R.id.like_num);
		// The count goes from 30 to 31 and back, while the portal's like state goes from 1 to 0.
		assertEquals("30", count.getText().toString());
		a.findViewById(R.id.btn_article_like_image).performClick();
		run(1500);
		assertEquals("31", count.getText().toString());
		assertEquals(1, portal.store().likeState("106"));
		a.findViewById(R.id.btn_article_like_image).performClick();
		run(1500);
		assertEquals("30", count.getText().toString());
		assertEquals(0, portal.store().likeState("106"));
	}

	@Test
	public void commentScreenPostsTextThroughTheDraftService() throws Exception {
		article().findViewById(R.id.btn_article_comment_image).performClick();
		Activity c = next();
		assertEquals(CommentActivity.class, c.getClass());
		assertTrue(texts(c).contains("拍得真美。"));
		((EditText) c.findViewById(R.id.text)).setText("雾里的桥更好看");
		c.findViewById(R.id.post_comment).performClick();
		// Posting queues a draft and starts DraftUploadService; Robolectric does not run started
		// services, so the test builds the service from that intent and runs one command.
		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(DraftUploadService.class, upload).create().startCommand(0, 1);
		run(1500);
		assertEquals("雾里的桥更好看", portal.store().commentTexts("106").get(0));
		assertEquals("文字评论发送成功", ShadowToast.getTextOfLatestToast());
		// After a successful send the input field is emptied.
		assertEquals("", ((EditText) c.findViewById(R.id.text)).getText().toString());
		// two voice comments recorded one after the other each keep a recording of their own
		View record = c.findViewById(R.id.btn_record);
		for (int i = 0; i < 2; i++) {
			// Each press holds the record button for 1.5 seconds between down and up, and each
			// must leave its own draft with a distinct audio file.
			record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			run(1500);
			record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
		List<Draft> drafts = ((ZhiyueApplication) c.getApplication()).getDraftManager().getViewDraftList();
		assertEquals(2, drafts.size());
		assertFalse(((AudioCommentDraft) drafts.get(0)).getAudioFile().equals(((AudioCommentDraft) drafts.get(1)).getAudioFile()));
	}

	@Test
	public void fontSizeDialogSetsLargeOnThePageAndInSettings() throws Exception {
		Activity a = article();
		a.findViewById(R.id.btn_header_right_0).performClick();
		// The large-font button calls a script function on the page and stores "large" in the user
		// settings.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_fontsize_large).performClick();
		assertEquals("javascript:fontLarge();", body(a).getLastLoadedUrl());
		assertEquals("large", UserSettings.getInstance(a).getArticleFontSize());
		// the next page opened is set to the stored size when it has loaded
		Activity again = article();
		// onPageFinished is called by hand, since the WebView shadow loads no pages; the client
		// then applies the stored size.
		body(again).getWebViewClient().onPageFinished((WebView) again.findViewById(R.id.article_content_field), "");
		assertEquals("javascript:fontLarge();", body(again).getLastLoadedUrl());
	}

	@Test
	public void imageInTheBodyOpensTheViewer() throws Exception {
		Activity a = article();
		String html = body(a).getLastLoadDataWithBaseURL().data;
		// The first linked image's href is resolved against the base URL, as the WebView would
		// resolve it.
		Matcher link = Pattern.compile("<a href=\"([^\"]*)\"><img").matcher(html);
		assertTrue(link.find());
		String url = URI.create(body(a).getLastLoadDataWithBaseURL().baseUrl).resolve(link.group(1)).toString();
		WebView web = (WebView) a.findViewById(R.id.article_content_field);
		// A true return means the app handles the URL itself, here by opening the image viewer.
		assertTrue(body(a).getWebViewClient().shouldOverrideUrlLoading(web, url));
		Activity viewer = next();
		assertEquals(ImgViewerActivity.class, viewer.getClass());
		// The body holds one image, so the total reads 1.
		assertEquals("1", ((TextView) viewer.findViewById(R.id.num_total)).getText().toString());
		ImageView image = find(viewer.findViewById(R.id.pager_body), ImageView.class, null);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void linkInTheBodyOpensTheInternalBrowser() throws Exception {
		Activity a = article();
		WebView web = (WebView) a.findViewById(R.id.article_content_field);
		String link = "http://portal.example/c/http://weibo.example/reader";
		// The same full link must be loaded in the in-app browser.
		assertTrue(body(a).getWebViewClient().shouldOverrideUrlLoading(web, link));
		Activity browser = next();
		assertEquals(InternalBrowser.class, browser.getClass());
		assertEquals(link, shadowOf((WebView) browser.findViewById(R.id.inter_web)).getLastLoadedUrl());
	}

	@Test
	public void searchListsEveryMatchAndOpensOne() throws Exception {
		menu("搜索");
		Activity s = next();
		assertEquals(SearchResultActivity.class, s.getClass());
		((EditText) s.findViewById(R.id.search_text)).setText("的");
		s.findViewById(R.id.btn_header_right_0).performClick();
		run(2000);
		ListView results = (ListView) s.findViewById(R.id.list);
		assertEquals(8, results.getCount()); // one page of the app's 20 holds all eight
		results.performItemClick(null, 7, 7);
		Activity a = next();
		assertEquals(ArticleActivity.class, a.getClass());
		assertTrue(texts(a).contains("专题：一条河的四季"));
	}

	@Test
	public void menuClipReloadsTheListWithItsItems() throws Exception {
		menu("生活");
		// The header shows the chosen clip's name, and the list holds its two items.
		assertEquals("生活", ((TextView) main.findViewById(R.id.header_title)).getText().toString());
		CardLink items = mainItems();
		assertEquals(2, items.atomSize());
		assertEquals("周末去哪儿：五条城郊徒步路线", items.getAtom(0).getArticleTitle());
		assertEquals("家常菜谱：番茄炖牛腩", items.getAtom(1).getArticleTitle());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the save decodes the picture
	public void pictureClipOpensTheGallery() throws Exception {
		menu("图片");
		// The title view sits inside the cell, so parents are climbed until one has a click
		// listener.
		View cell = find(main.getWindow().getDecorView(), TextView.class, "夜市烟火");
		while (!cell.hasOnClickListeners()) {
			cell = (View) cell.getParent();
		}
		cell.performClick();
		Activity g = next();
		assertEquals(ArticleGallaryActivity.class, g.getClass());
		assertTrue(texts(g).containsAll(Arrays.asList("1 / 1", "夜市烟火", "热闹的夜市")));
		ImageView image = find(g.findViewById(R.id.gallary_pager), ImageView.class, null);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a storage card
		g.findViewById(R.id.footer_save).performClick();
		// Saving inserts into MediaStore with the display name made of the title and an index of
		// 0.
		ContentValues saved = shadowOf(g.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals("夜市烟火_0", saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
	}

	@Test
	public void pullToRefreshShowsNewItemsAndLoadMoreAppendsTheNextPage() throws Exception {
		ZhiyueApplication app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
		// Posts to clip "4" through the model before refreshing, so the refresh has a new item to
		// show.
		app.getZhiyueModel().postArticle("今晚七点开幕。", null, "4", "灯会开幕", null);
		LoadMoreListView pull = (LoadMoreListView) main.findViewById(android.R.id.list).getParent();
		long t = SystemClock.uptimeMillis();
		// A drag from y=50 down to y=400 in 30-pixel steps, then a release, triggers
		// pull-to-refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 70; y <= 400; y += 30) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
		run(2000);
		assertEquals("灯会开幕", mainItems().getAtom(0).getArticleTitle());
		// After the refresh the first page holds six items with the new article first; load more
		// appends the next six, making twelve with the last at index 11.
		assertEquals(6, mainItems().atomSize());
		ListView list = (ListView) main.findViewById(android.R.id.list);
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick(); // 点击加载更多
		run(2000);
		assertEquals(12, mainItems().atomSize());
		assertEquals("夜市烟火", mainItems().getAtom(11).getArticleTitle());
	}

	@Test
	public void menuMyLikedListsTheLikedArticle() throws Exception {
		// The article is liked first, so the liked list has something to show.
		article().findViewById(R.id.btn_article_like_image).performClick();
		run(1500);
		menu("我喜欢的");
		assertEquals("我喜欢的", ((TextView) main.findViewById(R.id.header_title)).getText().toString());
		assertEquals(1, mainItems().atomSize());
		assertEquals("晨雾中的古桥", mainItems().getAtom(0).getArticleTitle());
	}

	@Test
	public void videoInTheBodyShowsItsPosterWhoseTapReachesThePlayer() throws Exception {
		menu("专题"); // a card frame: the headline's card, then 109, 113 (专题：老城墙下晨练), 110
		FlipViewController flip = find(main.getWindow().getDecorView(), FlipViewController.class, null);
		// Position 2 is the card for item 113.
		flip.setSelection(2);
		run(300);
		flip.getChildAt(0).performClick();
		Activity a = next();
		String html = body(a).getLastLoadDataWithBaseURL().data;
		// The video becomes a poster image linked to a script call, with no video tag.
		assertTrue(html.contains("<div class=\"video\"><a href=\"javascript:video_play.start(&#39;http://app-portal.example/video/113.mp4&#39;)\"><img"));
		assertTrue(html.contains("src=\"http://img1.app-portal.example/img/img-113/2\""));
		assertFalse(html.contains("<video"));
		// Opening the asset throws if the poster's stylesheet is missing.
		a.getAssets().open("raw/video.css").close(); // the poster's style
		// the poster's link: a WebView lets the page call only the methods so marked
		Object video = body(a).getJavascriptInterface("video_play");
		java.lang.reflect.Method start = video.getClass().getMethod("start", String.class);
		// The start method must carry JavascriptInterface, or the page could not call it.
		assertTrue(start.isAnnotationPresent(android.webkit.JavascriptInterface.class));
		start.setAccessible(true);
		// Starting the video with no player present shows a toast instead.
		start.invoke(video, "http://app-portal.example/video/113.mp4");
		assertEquals("找不到视频播放器", ShadowToast.getTextOfLatestToast()); // no player here
	}

	@Test
	public void chosenCoverOpensItsClip() throws Exception {
		main.startActivity(new Intent(main, CoverListActivity.class));
		Activity covers = next();
		((ListView) covers.findViewById(R.id.cover_list)).performItemClick(null, 1, 1); // 秋日封面: clip 3
		run(2000);
		assertEquals("秋日封面", ((TextView) main.findViewById(R.id.header_title)).getText().toString());
		assertEquals("专题：城市里的百年老店", mainItems().getAtom(0).getArticleTitle());
	}

	@Test
	public void loadMoreAgainAndAgainAppendsEachPage() throws Exception {
		ZhiyueApplication app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
		for (int i = 1; i <= 12; i++) {
			// Twelve more posts give enough items for three more pages of six.
			app.getZhiyueModel().postArticle("第" + i + "站。", null, "4", "夜跑路线第" + i + "站", null);
		}
		ListView list = (ListView) main.findViewById(android.R.id.list);
		for (int page = 2; page <= 4; page++) {
			int rows = list.getCount();
			list.getAdapter().getView(rows - 1, null, list).performClick(); // 点击加载更多
			Thread.sleep(1500); // the page is loaded, its result not yet handed to the screen
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - page); // a layout pass meanwhile
			// Waits up to 5 seconds for the row count to change.
			for (int i = 0; i < 20 && list.getCount() == rows; i++) {
				run(250);
			}
			// Each page adds six items and six rows: page 2 gives 12 items, page 4 gives 24.
			assertEquals(page * 6, mainItems().atomSize());
			assertEquals(rows + 6, list.getCount());
		}
	}
}
