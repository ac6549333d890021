/*
 * Pairs a clip's metadata with a paging cursor and passes the metadata's id, name and image
 * through.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

public class Clip {
	ClipMeta meta;
	String next;

	public final static String USER_FEEDS_CLIP_ID = "user_feeds_clip_id";
	public final static String MY_LIKED_CLIP_ID = "my_liked_clip_id";

	public Clip() {

	}

	public Clip(ClipMeta clipMeta, String next) {
		this.meta = clipMeta;
		this.next = next;
	}

	public ClipMeta getMeta() {
		return meta;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public String getNext() {
		return next;
	}

	/**
	 * Compares the id with the fixed user-feeds id. Like the other delegating getters, this needs
	 * meta to be set, which the no-argument constructor does not do.
	 */
	public boolean isUserFeeds() {
		return meta.getId().equals(USER_FEEDS_CLIP_ID);
	}

	public String getId() {
		return meta.getId();
	}

	public String getName() {
		return meta.getName();
	}

	public String getImage() {
		return meta.getImage();
	}
}
