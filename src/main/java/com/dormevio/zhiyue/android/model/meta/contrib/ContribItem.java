/*
 * Extends a contrib's base data with content, counts, the viewer's like state, comments, community
 * fields, a referred article and share data. ContribList builds items from server data, and
 * ContribItemMap folds repeats of the same id into one instance through merge. In a merge, a field
 * is replaced only by a non-null newer value. likeNegation flips the like state and adjusts the
 * like count in one step.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;

import java.util.List;

public class ContribItem extends ContribMeta {
	ContribContent content;
	ContribStat stat;
	UserStat userStat;
	List<ArticleComment> comments;
	Article article;
	String title;
	int type;
	boolean pin;
	long updateTime;
	String shareUrl;
	String shareText;

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	/**
	 * The placeholder is not stored, so each call made without an article builds a new one.
	 */
	public Article getArticle() {
		if (article != null)
			return article;
		// no referred article: build a placeholder carrying this contrib's id and stat
		Article a = new Article();
		a.setId(getId());
		a.setStat(getStat());
		return a;
	}

	public void setArticle(Article article) {
		this.article = article;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public ContribItem(String id, String createrName, String createrImageId, long createTime, String target) {
		super(id, createrName, createrImageId, createTime, target);
	}

	/**
	 * Returns false and changes nothing when the id differs. Otherwise each non-null part of ci
	 * replaces the current one. A non-null title replaces all four community fields together,
	 * including type, pin and update time.
	 */
	public boolean merge(ContribItem ci) {
		if (!getId().equals(ci.getId()))
			return false;
		if (ci.getContent() != null)
			setContent(ci.getContent());
		if (ci.getStat() != null) {
			setStat(ci.getStat());
			// The kept article shares the contrib's stat, as ContribList links them.
			if (article != null)
				article.setStat(getStat());
		}
		if (ci.getUserStat() != null)
			setUserStat(ci.getUserStat());
		if (ci.getComments() != null)
			setComments(ci.getComments());
		if (ci.getTitle() != null)
			setCommunityInfo(ci.getTitle(), ci.getType(), ci.isPin(), ci.getUpdateTime());
		return true;
	}

	public void setCommunityInfo(String title, int type, boolean pin, long updateTime) {
		this.title = title;
		this.type = type;
		this.pin = pin;
		this.updateTime = updateTime;
	}

	/**
	 * Toggles the viewer's like. Liked 0 becomes 1 and the count goes up, for example from 5 to 6;
	 * liked 1 becomes 0 and the count goes down. Any other liked value changes nothing. Both
	 * userStat and stat must be set.
	 */
	public void likeNegation() {
		UserStat userStat = getUserStat();
		ContribStat stat = getStat();
		switch (userStat.getLiked()) {
		case 0:
			stat.setLikeCount(stat.getLikeCount() + 1);
			userStat.setLiked(1);
			break;
		case 1:
			stat.setLikeCount(stat.getLikeCount() - 1);
			userStat.setLiked(0);
			break;
		}
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public boolean isPin() {
		return pin;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public ContribContent getContent() {
		return content;
	}

	public void setContent(ContribContent content) {
		this.content = content;
	}

	public ContribStat getStat() {
		return stat;
	}

	public void setStat(ContribStat stat) {
		this.stat = stat;
	}

	public UserStat getUserStat() {
		return userStat;
	}

	public void setUserStat(UserStat userStat) {
		this.userStat = userStat;
	}

	public List<ArticleComment> getComments() {
		return comments;
	}

	public void setComments(List<ArticleComment> comments) {
		this.comments = comments;
	}

}
