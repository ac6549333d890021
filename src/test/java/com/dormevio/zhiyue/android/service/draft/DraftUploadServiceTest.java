/*
 * Sends an audio comment draft whose recording path does not exist through DraftUploadService.
 * start marks the draft as UPLOADING, registers it with the application's DraftManager and queues
 * the service intent. The test builds the service from that intent and waits for a notification.
 * It then checks the draft's failed status and reason, that both were stored, that a UI update was
 * broadcast and that the service stopped itself.
 */
package com.dormevio.zhiyue.android.service.draft;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** A draft that cannot be sent stays in the draft box as failed, with its reason, and the user is told. */
@RunWith(RobolectricTestRunner.class)
public class DraftUploadServiceTest {

	@Test
	public void failedUploadStaysInDraftBox() throws Exception {
		// There is no @Config here, so the application comes from the manifest, which the cast
		// expects to be a ZhiyueApplication.
		ZhiyueApplication app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
		AudioCommentDraft draft = new AudioCommentDraft(5000L, "a1", null, "", "amr", "/nowhere/voice.amr", "3",
				UploadStat.UN_PROCESS);
		DraftUploadService.start(app, draft, false);
		assertEquals(UploadStat.UPLOADING, draft.getUploadStat());
		assertSame(draft, app.getDraftManager().getDraft(5000L));

		// Robolectric only records the started service, so the test builds it from that intent and
		// starts it with flags 0 and start id 1.
		Intent intent = shadowOf(app).getNextStartedService();
		ServiceController<DraftUploadService> service = Robolectric.buildService(DraftUploadService.class, intent)
				.create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The failure arrives later, so the loop runs the main looper's pending work and sleeps
		// until a notification appears or 5 seconds pass.
		long end = System.currentTimeMillis() + 5000;
		while (shadowOf(notifications).size() == 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		assertEquals(1, shadowOf(notifications).size());
		assertEquals(UploadStat.UPLOAD_FAILED, draft.getUploadStat());
		assertEquals("录音文件不存在", draft.getReason());
		assertSame(draft, app.getDraftManager().getDraft(5000L));
		assertEquals(UploadStat.UPLOAD_FAILED,
				new DraftManager(app.getZhiyueModel()).getDraft(5000L).getUploadStat()); // stored
		boolean uiTold = false;
		// Passes if any broadcast sent by the application has the UI update action.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			uiTold |= DraftUploadService.ACTION_UI_UPDATE.equals(sent.getAction());
		}
		assertTrue(uiTold);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
