package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * A page of the user feed with its headlines; next is the cursor of the next page.
 */
public class VoUserFeeds {
	List<FeedItemBvo> items;
	/**
	 * headlines may be null on a page whose JSON omits them.
	 */
	List<HeadLine> headlines;
	/**
	 * null when the JSON has no next value; check before asking for another page.
	 */
	String next;

	public VoUserFeeds() {
	}

	public List<FeedItemBvo> getItems() {
		return items;
	}

	public void setItems(List<FeedItemBvo> items) {
		this.items = items;
	}

	public List<HeadLine> getHeadlines() {
		return headlines;
	}

	public void setHeadlines(List<HeadLine> headlines) {
		this.headlines = headlines;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
