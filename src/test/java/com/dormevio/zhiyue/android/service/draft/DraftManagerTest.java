package com.dormevio.zhiyue.android.service.draft;

import static org.junit.Assert.*;

import android.app.Application;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The draft box: one entry per post_time, newest first, kept in the model's draft storage. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DraftManagerTest {

	ZhiyueModel model;
	DraftManager manager;

	@Before
	public void setUp() {
		Application context = RuntimeEnvironment.getApplication();
		model = new ZhiyueModel("app", "device", false, new SystemManagers(context), new HtmlParserImpl(100), 480,
				false);
		manager = new DraftManager(model);
	}

	/** Flushed drafts come back by type after a restart; one still sending then counts as failed. */
	@Test
	public void survivesRestart() {
		manager.addDraft(new TextCommentDraft(1000L, "a1", null, "nice", true, UploadStat.UPLOADING));
		manager.addDraft(new PostDraft(2000L, "11,", "hello", "/sdcard/p.jpg", 90, UploadStat.UPLOAD_FAILED));
		// Same post_time as the draft above, so addDraft replaces it instead of adding one; two
		// entries remain.
		manager.addDraft(new PostDraft(2000L, "11,", "hello again", null, 0, UploadStat.UPLOAD_FAILED));
		// Only flushed drafts reach the model's draft storage; without this the new manager below
		// would find none.
		manager.flush();

		// A second manager over the same model sees only what was stored, as after a restart.
		List<Draft> restored = new DraftManager(model).getViewDraftList();
		assertEquals(2, restored.size());
		PostDraft post = (PostDraft) restored.get(0); // newest first
		assertEquals("hello again", post.getPostText()); // the re-added draft replaced the first
		assertEquals("11,", post.getTargets());
		TextCommentDraft comment = (TextCommentDraft) restored.get(1);
		assertEquals("a1", comment.getArticleId());
		assertTrue(comment.isShare());
		// Stored while UPLOADING, read back as UPLOAD_FAILED: no upload goes on across a restart,
		// so the draft waits to be sent again.
		assertEquals(UploadStat.UPLOAD_FAILED, comment.getUploadStat());
	}

	/** The draft box screen edits its copy and settles it: only what it kept is stored. */
	@Test
	public void settleStoresTheScreensList() {
		manager.addDraft(new PostDraft(1000L, "", "one", null, 0, UploadStat.UPLOAD_FAILED));
		manager.addDraft(new PostDraft(2000L, "", "two", null, 0, UploadStat.UPLOAD_FAILED));
		List<Draft> shown = manager.getViewDraftList();
		// Removes the newest, post_time 2000, from the screen's copy only.
		shown.remove(0);
		assertNotNull(manager.getDraft(2000L)); // the screen's list is a copy
		// settle makes the screen's list the stored one, so the removed draft leaves both memory
		// and storage.
		manager.settle(shown);

		assertNull(manager.getDraft(2000L));
		DraftManager restored = new DraftManager(model);
		assertEquals(1, restored.getViewDraftList().size());
		assertEquals("one", restored.getDraft(1000L).getPostText());
	}
}
