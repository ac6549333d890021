/*
 * Holds an article's optional detail parts (content, stats, note, user stats and comments) on top
 * of its ArticleMeta fields, each filled by setters or by merger. merger copies only the non-null
 * parts of another Article, so a partial update keeps what is already loaded. Image lookups go
 * through the content's image map and return null whenever the id, the content or the map is
 * absent.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Article extends ArticleMeta {
	ArticleContent content;
	ArticleStat stat;
	ArticleNote note;
	UserStat userStat;
	List<ArticleComment> comment;

	public Article() {
	}

	public Article(String id, String itemId, String title, long articleTime,
			String url, String digest, String sourceName, String mainImage,
			int showType, String contentUrl) {
		super(id, itemId, title, articleTime, url, digest, sourceName,
				mainImage, showType, contentUrl);
		// Only this constructor starts with an empty comment list; the no-arg constructor leaves
		// comment null until setComment or merger sets it.
		comment = new ArrayList<ArticleComment>(0);
	}

	public void setUserStat(UserStat userStat) {
		this.userStat = userStat;
	}

	public UserStat getUserStat() {
		return userStat;
	}

	public List<ArticleComment> getComment() {
		return comment;
	}

	/**
	 * 获取当前文章主图片信息 ,若无主图片信息返回null
	 * 
	 * @return
	 */
	public ImageInfo getMainImageInfo() {
		String imageId = getImageId();
		return getImageInfo(imageId);
	}

	/**
	 * Returns null for a null id, unloaded content or a content without an image map; otherwise it
	 * returns the map's entry, which is itself null for an unknown id.
	 */
	public ImageInfo getImageInfo(String imageId) {
		if (imageId == null)
			return null;
		if (content != null) {
			HashMap<String, ImageInfo> imageInfos = content.getImages();
			if (imageInfos != null)
				return imageInfos.get(imageId);
		}
		return null;
	}

	/**
	 * 对文章进行合并
	 * 
	 * @param article
	 */
	public void merger(Article article) {
		// The given article must be non-null because its id is logged first. Parts are taken by
		// reference, not copied, and an existing UserStat is combined through meger rather than
		// replaced.
		Log.d("Article", "merger article " + article.getId());
		if (article.getContent() != null) {
			content = article.getContent();
		}
		if (article.getStat() != null)
			stat = article.getStat();
		if (article.getNote() != null)
			note = article.getNote();
		if (article.getComment() != null)
			comment = article.getComment();
		if (article.getUserStat() != null) {
			if (userStat == null)
				setUserStat(article.getUserStat());
			else
				userStat.meger(article.getUserStat());
		}
	}

	public void setComment(List<ArticleComment> comment) {
		this.comment = comment;
	}

	public void setContent(ArticleContent content) {
		this.content = content;
	}

	public void setStat(ArticleStat stat) {
		this.stat = stat;
	}

	public void setNote(ArticleNote note) {
		this.note = note;
	}

	public int getLikeCount() {
		// An article without stats yet counts as zero likes.
		return stat == null ? 0 : stat.getLikeCount();
	}

	public ArticleContent getContent() {
		return content;
	}

	public ArticleStat getStat() {
		return stat;
	}

	public ArticleNote getNote() {
		return note;
	}

}
