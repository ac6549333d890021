/*
 * Maps clip ids to ClipItemManager instances in a concurrent map. grab creates a missing manager
 * on demand; every manager it creates shares the registry's API, article manager and card meta
 * builder.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;

import java.util.concurrent.ConcurrentHashMap;

public class ClipItemManagers {
	ConcurrentHashMap<String, ClipItemManager> data;
	final ArticleManager articleManager;
	final ZhiyueApi api;;
	final CardMetaBuilder cardMetaBuilder;

	public ClipItemManagers(int num, ArticleManager articleManager,
			CardMetaBuilder cardMetaBuilder, ZhiyueApi api) {
		this.articleManager = articleManager;
		this.cardMetaBuilder = cardMetaBuilder;
		this.api = api;
		// num is only the map's initial capacity, not a limit on entries.
		data = new ConcurrentHashMap<String, ClipItemManager>(num);
	}

	public void put(ClipItemManager manager) {
		data.put(manager.getClipId(), manager);
	}

	public void remove(String clipId) {
		data.remove(clipId);
	}

	public ClipItemManager get(String clipId) {
		return data.get(clipId);
	}

	/**
	 * Synchronized so that two concurrent grabs of the same id cannot create two managers for it.
	 */
	public synchronized ClipItemManager grab(String clipId) {
		ClipItemManager manager = data.get(clipId);
		if (manager == null) {
			manager = new ClipItemManager(api, articleManager, cardMetaBuilder,
					clipId);
			put(manager);
		}
		return manager;
	}
}
