/*
 * Calls the application's data model directly against a local portal server and checks what it
 * parses and stores. Setup starts the portal before the model is taken from the application, and
 * teardown stops the portal after each test. Most tests call a query or post method, then read the
 * data back, either through a second query or a fresh load, to confirm the write reached the
 * portal. Articles are built through one helper that loads the raw data and runs it through the
 * app's HTML parser. The last three tests check which exception type each kind of fault surfaces
 * as: an HTTP error, a parse error or an unusable network.
 */
package com.dormevio.zhiyue.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

import org.apache.http.HttpException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.dormevio.zhiyue.android.AppLauncher;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleSearchResult;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.manager.ClipManager;
import com.dormevio.zhiyue.android.model.manager.ContribManagers;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.service.ArticleInfoLoader;

import portal.PortalServer;

/** The model's data jobs against the portal stand-in, joined as the screens join them. */
@RunWith(RobolectricTestRunner.class)
public class ZhiyueModelTest {

	/**
	 * Server the model talks to; it is set up before each test and stopped after it.
	 */
	PortalServer portal;
	ZhiyueApplication app;
	ZhiyueModel model;

	@Before
	public void startPortal() throws Exception {
		portal = AppLauncher.startPortal();
		app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
		model = app.getZhiyueModel();
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	/** An article by id, as a push's attached article is opened (AttachedEventProcess). */
	Article article(String id) throws Exception {
		// Loads the article data by id, then builds the Article with null as the second argument,
		// the app's HTML parser and the model's maximum image width, so the content is parsed as
		// it is for display.
		return ArticleBuilder.make(new ArticleInfoLoader(model).loadArticle(id), null, app.getHtmlParserImpl(),
				model.getMaxWidthPixels());
	}

	@Test
	public void appClipsAreKeptOnDiskForTheNextStart() throws Exception {
		// The REMOTE type fetches from the portal, and the clip list that comes back is the one
		// the LOCAL read below must find again.
		ClipMetaList clips = model.queryAppClips(ExcuteType.REMOTE, false);
		assertEquals(10, clips.size());
		assertEquals("要闻", clips.get(0).getName());
		// Stopping the portal first means the second read cannot come from the network, only from
		// what the first query stored.
		portal.stop();
		// A new model with the same app id and the application's system manager plays the part of
		// the next app start.
		ZhiyueModel restarted = new ZhiyueModel(app.getAppId(), "", false, app.getSystemManager(),
				app.getHtmlParserImpl(), model.getMaxWidthPixels(), false);
		// Equality needs the same ten clips in the same order as the remote result.
		assertEquals(clips, restarted.queryAppClips(ExcuteType.LOCAL, false));
	}

	@Test
	public void clipItemsPageOnUntilNoMore() throws Exception {
		ClipManager clips = model.getClipManager();
		// The first page of clip 1 holds four items and two headlines, and more pages remain.
		CardLink link = clips.getNew("1", CardLink.ShowType.LIEFTPIC_LIST);
		assertEquals(4, link.atomSize());
		assertEquals("新地铁线路今日开通", link.getAtom(0).getArticleTitle());
		assertEquals(2, link.getHeadLines().size());
		assertFalse(link.noMore());
		// A positive return means a page was appended: the second page adds one item, making five,
		// and sets noMore.
		assertTrue(clips.getMore("1", CardLink.ShowType.LIEFTPIC_LIST) > 0);
		assertEquals(5, link.atomSize());
		assertEquals("社区医院推出夜间门诊", link.getAtom(4).getArticleTitle());
		assertTrue(link.noMore());
		// With noMore set, getMore returns -1.
		assertEquals(-1, clips.getMore("1", CardLink.ShowType.LIEFTPIC_LIST));
	}

	@Test
	public void articleDetailAndComments() throws Exception {
		Article article = article("101");
		assertEquals("新地铁线路今日开通", article.getTitle());
		assertTrue(article.getContent().getHtmlContent().contains("首班车"));
		assertEquals(2, article.getStat().getCommentCount());
		// Comments come from the clip manager, not from the article; their count of two matches
		// the article's stats.
		List<ArticleComment> comments = model.getClipManager().getArticleComment("101", null, 0);
		assertEquals(2, comments.size());
		assertEquals("首周客流情况我们会持续报道。", comments.get(0).getText());
		assertEquals("编辑老林", comments.get(0).getUserName());
		assertTrue(comments.get(0).getCreateTime() > comments.get(1).getCreateTime()); // newest first
	}

	@Test
	public void postedCommentIsReadBack() throws Exception {
		// A code of 0 means success, and the message field carries the new comment's id, which the
		// newest comment read back must have.
		ActionMessage posted = model.commentArticle("102", null, "雨具带好了", false);
		assertEquals(0, posted.getCode());
		ArticleComment newest = model.getClipManager().getArticleComment("102", null, 0).get(0);
		assertEquals(posted.getMessage(), newest.getId());
		assertEquals("雨具带好了", newest.getText());
		// A fresh load shows the user's commented flag set by the portal.
		assertTrue(article("102").getUserStat().isCommented());
	}

	@Test
	public void likeThenResetMovesStateAndCount() throws Exception {
		Article article = article("102");
		// A return of 0 means success, and the passed-in Article is updated in place: liked goes
		// to 1 and the like count from 2 to 3.
		assertEquals(0, model.likeArticle(article, false));
		assertEquals(1, article.getUserStat().getLiked());
		assertEquals(3, article.getStat().getLikeCount());
		// A fresh load confirms the portal kept the new count.
		assertEquals(3, article("102").getStat().getLikeCount());
		// Reset undoes the like: liked goes back to 0 and the count back to 2, both on the same
		// object and on a reload.
		assertEquals(0, model.resetArticle(article));
		assertEquals(0, article.getUserStat().getLiked());
		assertEquals(2, article.getStat().getLikeCount());
		assertEquals(0, article("102").getUserStat().getLiked());
	}

	@Test
	public void searchFindsArticlesByKeyword() throws Exception {
		// A search starting at offset "0"; exactly one article, 104, matches the keyword.
		VoArticleSearchResult found = model.searchMoreArticles("老街", "0").getArticle();
		assertEquals(1, found.getCount());
		assertEquals("104", found.getItems().get(0).getArticle().getId());
	}

	@Test
	public void contributionsListAndPost() throws Exception {
		ContribManagers contribs = model.getContribManagers();
		// Page size "20" from offset "0"; the pinned contribution 202 stays at the top.
		ContribList list = contribs.queryNewContribList(ExcuteType.REMOTE_FIRST, ContribType.ALL, "20", "0");
		assertEquals(4, list.size());
		assertEquals("202", list.get(0).getId()); // pinned
		// On success the message field carries the new contribution's id.
		ActionMessage posted = model.postContribute("新开的书店很安静", null, "");
		assertEquals(0, posted.getCode());
		// REMOTE forces a refetch, so the new post appears: five items, the new one right after
		// the pinned one.
		list = contribs.queryNewContribList(ExcuteType.REMOTE, ContribType.ALL, "20", "0");
		assertEquals(5, list.size());
		assertEquals(posted.getMessage(), list.get(1).getId());
		// a reloaded notice and the article it refers to still count its likes together
		for (ContribItem item : list) {
			// assertSame rather than assertEquals: each item and its article must share one stat
			// object, so a like counted on one shows on the other.
			assertSame(item.getStat(), item.getArticle().getStat());
		}
	}

	@Test
	public void chatMessagesListAndPost() throws Exception {
		ChattingMessageManager chat = model.getChattingMessageManager();
		// Returns how many messages were loaded for user u1, at most 20: three here.
		assertEquals(3, chat.queryStartup(20, "u1", null));
		List<ChattingMessage> messages = chat.getChattingMessages().getMessages();
		assertEquals("一般一个工作日内审核完毕。", messages.get(2).getMessage());
		// The sent message comes back, and its id must show up in the list later.
		ChattingMessage sent = chat.uploadMpText("谢谢");
		assertEquals("谢谢", sent.getMessage());
		// Querying after message "3" finds one new message; it lands at index 3 of the same list
		// read before.
		assertEquals(1, chat.queryChattingMessageList(ExcuteType.REMOTE_ONLY, null, "3", 100, "u1"));
		assertEquals(sent.getId(), messages.get(3).getId());
	}

	@Test
	public void unknownArticleOrStoppedPortalGivesHttpException() throws Exception {
		try {
			// An unknown id makes the portal answer 404, which surfaces as HttpException.
			model.getArticleDetailJSONFromId("999");
			fail("404 not raised");
		} catch (HttpException expected) {
		}
		// With the portal stopped, a write fails with HttpException as well.
		portal.stop();
		try {
			model.commentArticle("101", null, "还在吗", false);
			fail("no connection not raised");
		} catch (HttpException expected) {
		}
	}

	@Test(expected = DataParserException.class)
	public void malformedArticleJsonGivesDataParserException() throws Exception {
		// The argument is cut-off JSON text, so the load fails while parsing.
		new ArticleInfoLoader(model).loadArticle("{\"id\": \"101\", \"title\": ");
	}

	@Test(expected = NetworkUnusableException.class)
	public void noNetworkGivesNetworkUnusableException() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The ConnectivityManager shadow now reports a disconnected Wi-Fi network as active, so
		// the upload fails with NetworkUnusableException even though the portal is still running.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		model.getChattingMessageManager().uploadMpText("在吗");
	}
}
