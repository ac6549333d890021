package com.dormevio.zhiyue.android.api.model.meta;

import java.util.HashMap;
import java.util.List;

/**
 * A page of contribs with their creators keyed by user id; next is "-1" on the last page.
 */
public class ContribWithUserBvo {
	List<ContribBvo> contribs;
	/**
	 * Look up a contrib's author here by its creator value; get returns null for a key that is not
	 * in the map.
	 */
	HashMap<String, UserInfo> createrMap;
	/**
	 * Compare with "-1" as a string to spot the last page; null means the JSON sent no next.
	 */
	String next;
	/**
	 * null when the answer has no counts object.
	 */
	MyFeedback counts;

	public ContribWithUserBvo() {
	}

	public List<ContribBvo> getContribs() {
		return contribs;
	}

	public void setContribs(List<ContribBvo> contribs) {
		this.contribs = contribs;
	}

	public HashMap<String, UserInfo> getCreaterMap() {
		return createrMap;
	}

	public void setCreaterMap(HashMap<String, UserInfo> createrMap) {
		this.createrMap = createrMap;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public MyFeedback getCounts() {
		return counts;
	}

	public void setCounts(MyFeedback counts) {
		this.counts = counts;
	}
}
