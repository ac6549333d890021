/*
 * Keeps an in-memory list of drafts of every DraftType, loaded lazily from ZhiyueModel on the
 * first call to any public method and written back per type by flush. Every public method is
 * synchronized on the manager, and ensureLoaded relies on running under that lock. addDraft,
 * removeDraft and getDraft change only memory until flush runs, while settle replaces the whole
 * list and flushes.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 草稿箱：未发送成功的草稿（保存的、发送中的、发送失败的），按类型通过 ZhiyueModel 存取。
 * 第一次使用时读入；修改只在内存中，flush 时写回。草稿以 post_time 区分。
 */
public class DraftManager {

	final ZhiyueModel zhiyueModel;

	private List<Draft> drafts;

	public DraftManager(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * Called only from synchronized methods. A type whose stored history is null is skipped, so an
	 * empty store gives an empty list.
	 */
	private void ensureLoaded() {
		if (drafts != null) {
			return;
		}
		drafts = new ArrayList<Draft>();
		for (DraftType type : DraftType.values()) {
			List<Draft> stored = zhiyueModel.getDraftHistory(type);
			if (stored == null) {
				continue;
			}
			for (Draft draft : stored) {
				// 存储时还在发送中的草稿没有发完（应用被关闭）
				if (draft.getUploadStat() == UploadStat.UPLOADING) {
					draft.setUploadStat(UploadStat.UPLOAD_FAILED);
				}
				drafts.add(draft);
			}
		}
	}

	/**
	 * 加入草稿，已有同一草稿时替换。
	 */
	public synchronized void addDraft(Draft draft) {
		ensureLoaded();
		// indexOf compares with Draft.equals, so a replaced draft keeps its original position in
		// the list.
		int index = drafts.indexOf(draft);
		if (index >= 0) {
			drafts.set(index, draft);
		} else {
			drafts.add(draft);
		}
	}

	public synchronized void removeDraft(Draft draft) {
		ensureLoaded();
		drafts.remove(draft);
	}

	/**
	 * post_time 为 postTime 的草稿，没有时返回 null。
	 */
	public synchronized Draft getDraft(long postTime) {
		ensureLoaded();
		for (Draft draft : drafts) {
			if (draft.getPost_time() == postTime) {
				return draft;
			}
		}
		return null;
	}

	/**
	 * 写回存储，每种类型一份。
	 */
	public synchronized void flush() {
		ensureLoaded();
		for (DraftType type : DraftType.values()) {
			// storeDraft is called for every type, even with an empty list when no draft of that
			// type remains.
			List<Draft> ofType = new ArrayList<Draft>();
			for (Draft draft : drafts) {
				if (draft.type() == type) {
					ofType.add(draft);
				}
			}
			zhiyueModel.storeDraft(ofType, type);
		}
	}

	/**
	 * 草稿箱中显示的列表（副本），新的在前。
	 */
	public synchronized List<Draft> getViewDraftList() {
		ensureLoaded();
		List<Draft> list = new ArrayList<Draft>(drafts);
		Collections.sort(list, new Comparator<Draft>() {
			@Override
			public int compare(Draft a, Draft b) {
				// Sorts descending by post_time. With a at 100 and b at 200, d is 100 and compare
				// returns 1, so b comes first.
				long d = b.getPost_time() - a.getPost_time();
				return d < 0 ? -1 : (d > 0 ? 1 : 0);
			}
		});
		return list;
	}

	/**
	 * 用 drafts 替换草稿箱的全部内容并写回（草稿箱中删除、清空后）。
	 */
	public synchronized void settle(List<Draft> drafts) {
		// Copies the argument so that later changes by the caller do not alter the manager's list.
		this.drafts = drafts != null ? new ArrayList<Draft>(drafts) : new ArrayList<Draft>();
		flush();
	}
}
