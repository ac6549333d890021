package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * A page of a clip's articles (also the user's liked articles), with the clip, its headlines and
 * next, the cursor of the following page.
 */
public class ClipItemPage {
	ClipInfo clip;
	/**
	 * articles and headlines stay null, not empty, when the JSON leaves them out, so check before
	 * iterating.
	 */
	List<VoArticleDetail> articles;
	List<HeadLine> headlines;
	/**
	 * null when the JSON has no next value; callers need that check before asking for another
	 * page.
	 */
	String next;

	/**
	 * How a clip is shown; SPTOPIC pages carry only articles with images.
	 */
	public enum ClipType {
		NORMAL, GRID, SPTOPIC
	}

	public ClipItemPage() {
	}

	public ClipInfo getClip() {
		return clip;
	}

	public void setClip(ClipInfo clip) {
		this.clip = clip;
	}

	public List<VoArticleDetail> getArticles() {
		return articles;
	}

	public void setArticles(List<VoArticleDetail> articles) {
		this.articles = articles;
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
