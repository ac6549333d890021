package com.dormevio.zhiyue.android.view;

import static com.dormevio.zhiyue.android.AppLauncher.find;
import static com.dormevio.zhiyue.android.AppLauncher.next;
import static com.dormevio.zhiyue.android.AppLauncher.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dormevio.zhiyue.android.AppLauncher;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.view.activity.AllPostActivity;
import com.dormevio.zhiyue.android.view.activity.DraftActivity;
import com.dormevio.zhiyue.android.view.activity.PostNewV3Activity;
import com.dormevio.zhiyue.android.view.activity.admin.AdminPostActivity;
import com.dormevio.zhiyue.android.view.activity.community.CommunityActivity;

import portal.PortalServer;

/** The community jobs driven through the screens against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

	PortalServer portal;
	ZhiyueApplication app;

	@Before
	public void startPortal() throws Exception {
		portal = AppLauncher.startPortal();
		app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	/** The user's startup, as the splash's init task loads it. */
	void signIn(String user) throws Exception {
		portal.store().signInAs(user);
		app.getZhiyueModel().appStartup(app.appStartupArgs(), app.isNav());
	}

	Activity community(String user, boolean needMenu) throws Exception {
		signIn(user);
		Activity a = AppLauncher.start(new Intent(app, CommunityActivity.class).putExtra("needMenu", needMenu));
		run(1500);
		return a;
	}

	static View row(Activity community, int position) {
		ListView list = (ListView) community.findViewById(R.id.main_list).findViewById(android.R.id.list);
		return list.getAdapter().getView(position, null, list);
	}

	static void pick(int item) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
	}

	/** Runs the draft uploads the screens started. */
	void uploads() throws Exception {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; run(1000)) {
			Robolectric.buildService(DraftUploadService.class, i).create().startCommand(0, 1);
		}
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void post(Activity a) {
		a.findViewById(R.id.btn_header_right_0).performClick();
	}

	@Test
	public void menuContributionsClipListsPinnedFirst() throws Exception {
		List<Activity> opened = AppLauncher.launch(30);
		ListView menu = (ListView) opened.get(opened.size() - 1).getWindow().getDecorView().findViewById(R.id.menu_list);
		menu.getAdapter().getView(6, null, menu).performClick(); // 社区 (clip 7)
		Activity community = next();
		assertEquals(CommunityActivity.class, community.getClass());
		List<String> pinned = AppLauncher.texts(row(community, 0));
		assertTrue(pinned.contains("置顶") && pinned.contains("投稿须知"));
		assertTrue(AppLauncher.texts(row(community, 4)).contains("没有更多了"));
	}

	@Test
	public void likeAndCommentFromARow() throws Exception {
		Activity community = community("u1", false);
		View row = row(community, 2); // 203, 6 likes
		row.findViewById(R.id.btn_like).performClick();
		run(500);
		assertTrue(AppLauncher.texts(row(community, 2)).contains("7"));
		assertEquals(1, portal.store().likeState("203"));
		row.findViewById(R.id.btn_comment).performClick();
		Activity comments = next();
		type(comments, R.id.text, "周六早上就开了");
		comments.findViewById(R.id.post_comment).performClick();
		uploads();
		assertEquals("周六早上就开了", portal.store().commentTexts("203").get(0));
	}

	@Test
	public void postTextWithAPicture() throws Exception {
		Activity community = community("u1", false);
		post(community);
		PostNewV3Activity screen = (PostNewV3Activity) next();
		screen.btnSelectPicture(null);
		pick(0); // 拍照
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream out = new FileOutputStream(output.getPath());
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		type(screen, R.id.edit_share_comment, "傍晚的河堤");
		post(screen);
		uploads();
		assertEquals("投稿发送成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> contribs = portal.store().contribTexts();
		String id = (String) contribs.keySet().toArray()[contribs.size() - 1];
		assertEquals("傍晚的河堤", contribs.get(id));
		assertNotNull(portal.store().contribImage(id));
	}

	@Test
	public void failedPostIsKeptAsDraftAndResent() throws Exception {
		signIn("u1");
		Activity screen = AppLauncher.start(new Intent(app, app.getPostNewActivity()));
		type(screen, R.id.edit_share_comment, "桥头新开了一家面馆");
		int port = portal.port();
		portal.stop();
		post(screen);
		uploads();
		portal.start(port);
		Activity drafts = AppLauncher.start(new Intent(app, DraftActivity.class));
		run(500);
		assertTrue(AppLauncher.texts(drafts).containsAll(Arrays.asList("1条记录", "桥头新开了一家面馆", "网络连接失败")));
		ListView list = (ListView) drafts.findViewById(R.id.list);
		list.getAdapter().getView(0, null, list).performClick();
		pick(1); // 重试
		uploads();
		assertTrue(portal.store().contribTexts().containsValue("桥头新开了一家面馆"));
		assertTrue(app.getDraftManager().getViewDraftList().isEmpty());
	}

	@Test
	public void allPostsLikeAndUnlikeAndMyPosts() throws Exception {
		Activity community = community("u1", true);
		Activity all = AppLauncher.start(new Intent(app, AllPostActivity.class));
		run(1000);
		ListView list = (ListView) all.findViewById(R.id.list);
		for (int i = 0; i < 2; i++) {
			list.getAdapter().getView(1, null, list).findViewById(R.id.like_button).performClick(); // 204
			run(500);
			assertEquals(1 - i, portal.store().likeState("204"));
		}
		assertTrue(AppLauncher.texts(list.getAdapter().getView(1, null, list)).contains("1"));
		View myPosts = find(community.getWindow().getDecorView(), TextView.class, "我的发帖");
		((View) myPosts.getParent().getParent()).performClick(); // its MenuItemView
		run(1000);
		assertTrue(AppLauncher.texts(row(community, 0)).contains("读者小周"));
		assertTrue(AppLauncher.texts(row(community, 1)).contains("读者小周"));
		assertTrue(AppLauncher.texts(row(community, 2)).contains("没有更多了"));
	}

	@Test
	public void editorConfirmsAContributionIntoAClip() throws Exception {
		Activity community = community("u2", false);
		row(community, 3).findViewById(R.id.btn_more).performClick(); // 201
		pick(1); // 发布
		Activity admin = next();
		assertEquals(AdminPostActivity.class, admin.getClass());
		type(admin, R.id.post_title, "路灯修好了吗");
		post(admin);
		uploads();
		assertEquals("路灯修好了吗", portal.store().clipTitles("1").get(0));
	}

	@Test
	public void editorDeletesAPost() throws Exception {
		Activity community = community("u2", false);
		row(community, 3).findViewById(R.id.btn_more).performClick(); // 201
		pick(2); // 删除
		pick(0); // 删除 (confirm)
		run(1000);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(portal.store().contribTexts().containsKey("201"));
	}

	@Test
	public void shareGoesToTheWeiboNotTheMessenger() throws Exception {
		Activity community = community("u1", false);
		View row = row(community, 2); // 203
		row.findViewById(R.id.btn_share).performClick();
		pick(0); // 微信好友
		assertEquals("未检查到本机有安装微信", ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.btn_share).performClick();
		pick(2); // 分享到微博
		post(next());
		run(1000);
		assertEquals(1, portal.store().shares().size());
		assertEquals("[203, 11,,  湖边公园新修的栈道周末开放了。]", Arrays.toString(portal.store().shares().get(0)));
	}

	@Test
	public void headerRefreshShowsEachNewPost() throws Exception {
		Activity community = community("u1", false);
		for (String text : new String[] { "东门早市今天开张", "早市的豆浆很香" }) {
			app.getZhiyueModel().postContribute(text, null, null); // posted from elsewhere
			community.findViewById(R.id.btn_header_right_1).performClick();
			run(1500);
			assertTrue(AppLauncher.texts(row(community, 1)).contains(text));
		}
	}
}
