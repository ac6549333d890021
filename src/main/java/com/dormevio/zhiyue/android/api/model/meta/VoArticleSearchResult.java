package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * Articles found by a search: count is the total, items the current page.
 */
public class VoArticleSearchResult {
	/**
	 * The total over all pages, so it can exceed items.size(), e.g. 45 found while 20 are in
	 * items.
	 */
	int count;
	List<FeedItemBvo> items;

	public VoArticleSearchResult() {
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<FeedItemBvo> getItems() {
		return items;
	}

	public void setItems(List<FeedItemBvo> items) {
		this.items = items;
	}
}
