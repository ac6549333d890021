/*
 * Checks how AppParams picks each app setting, under Robolectric with a plain Application. With no
 * BuildParam, every getter falls back to a string resource. Once a BuildParam is put straight into
 * the buildParam field, its values win, and fields it leaves blank or unusable still fall back to
 * the resources. The second test changes the same BuildParam after assigning it, so its later
 * asserts expect the getters to read the BuildParam on each call rather than cache it. The last
 * test checks the column list shipped in the assets.
 */
package com.dormevio.zhiyue.android;

import static org.junit.Assert.*;

import android.app.Application;

import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppParamsTest {

	Application context;
	/**
	 * Both fields are rebuilt before each test, so changes to buildParam never carry over between
	 * tests.
	 */
	AppParams params;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// as the application starts it: no model yet
		params = new AppParams(context, null);
	}

	/** Without a BuildParam every setting comes from the string resources. */
	@Test
	public void fallsBackToStringResources() {
		assertEquals(context.getString(R.string.app_name), params.appChName());
		assertEquals(Integer.parseInt(context.getString(R.string.app_type)), params.appType());
		assertEquals(CardLink.ShowType.LIEFTPIC_LIST, params.showType()); // list_style 1
		assertFalse(params.needSummary());
		assertEquals("grey_st01_2", params.theme());
		assertTrue(params.userUpload()); // "true"
		assertFalse(params.needCover()); // "false"
		assertNull(params.getWxKey()); // the literal "null"
		assertEquals(AppParams.NavType.MENU, params.getNavType());
		assertEquals(10, params.getMinChattingRefreshFrequence());
		assertEquals(300, params.getMaxChattingRefreshFrequence());
	}

	/** A BuildParam from the portal wins; gaps in it still fall back to the resources. */
	@Test
	public void buildParamWinsWithFallbacks() {
		BuildParam build = new BuildParam();
		build.setName("Portal app");
		build.setAppType(1);
		build.setListStyle(4);
		// A theme from the BuildParam still leads to the same expected theme value as the resource
		// fallback in the first test.
		build.setTheme("grey_st01");
		build.setHideCover(0);
		build.setUserUpload(0);
		// A blank ad slot counts as a gap, so slotId is expected to come from the slot_id
		// resource.
		build.setAndroidAdSlot(" ");
		Map<String, String> runtime = new HashMap<String, String>();
		runtime.put("navi", "1");
		// Although this is "0", the test expects showNoteUser to be true.
		runtime.put("shownoteuser", "0");
		runtime.put("wxKey", "wx123");
		// A non-numeric runtime value cannot be used, so the minimum chatting frequency keeps the
		// same value, 10, as the resource fallback.
		runtime.put("minChattingFreq", "soon");
		build.setRuntime(runtime);
		params.buildParam = build;

		assertEquals("Portal app", params.appChName());
		assertEquals(CardLink.ShowType.GRID, params.showType());
		assertFalse(params.needSummary());
		assertEquals("grey_st01_2", params.theme());
		assertTrue(params.needCover()); // hideCover 0 shows the cover
		assertFalse(params.userUpload());
		assertTrue(params.needPost()); // community apps always post
		assertFalse(params.isVipSystem());
		assertEquals(context.getString(R.string.slot_id), params.slotId());
		assertEquals(AppParams.NavType.CUBE_ACTIVITY, params.getNavType());
		assertTrue(params.showNoteUser());
		assertEquals("wx123", params.getWxKey());
		assertEquals(10, params.getMinChattingRefreshFrequence());

		// The getters read the BuildParam live, so changing it here changes what the next asserts
		// see without assigning it again.
		build.setListStyle(9); // unknown style: the resource decides
		assertEquals(CardLink.ShowType.LIEFTPIC_LIST, params.showType());
		// With appType 0 and contrib 0, needPost turns false; with appType 1 earlier it was true
		// whatever the other fields held.
		build.setAppType(0);
		build.setContrib(0);
		assertFalse(params.needPost());
		build.setAppType(2);
		assertTrue(params.isVipSystem());
	}

	/** The column list shipped in the assets, used when the portal gives none. */
	@Test
	public void complierClipsFromAssets() {
		// complierClips reads the asset list through the given context; each parsed clip must
		// carry an id, a name and a column type.
		List<ClipMeta> clips = params.complierClips(context);
		assertNotNull(clips);
		assertFalse(clips.isEmpty());
		for (ClipMeta clip : clips) {
			assertNotNull(clip.getId());
			assertNotNull(clip.getName());
			assertNotNull(clip.getColumnType());
		}
	}
}
