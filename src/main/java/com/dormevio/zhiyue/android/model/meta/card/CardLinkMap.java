/*
 * Keeps CardLinks keyed by their own id in a ConcurrentHashMap. grab returns the stored link or
 * creates, stores and returns an empty one for that id.
 */
package com.dormevio.zhiyue.android.model.meta.card;

import java.util.concurrent.ConcurrentHashMap;

public class CardLinkMap {

	ConcurrentHashMap<String, CardLink> data;

	public CardLinkMap(int sz) {
		data = new ConcurrentHashMap<String, CardLink>(sz);
	}

	public void put(CardLink clip) {
		// A link with the same id replaces the earlier entry.
		data.put(clip.getId(), clip);
	}

	public void remove(String clipId) {
		data.remove(clipId);
	}

	public CardLink get(String clipId) {
		return data.get(clipId);
	}

	public CardLink grab(String clipId) {
		CardLink link = data.get(clipId);
		if (link == null) {
			link = new CardLink(clipId);
			put(link);
		}
		return link;
	}

}
