/*
 * One entry of a card block, pairing an atom id with an article and an optional clip. The article
 * getters forward to it, so article must be non-null; a null clip only yields an empty clip name.
 */
package com.dormevio.zhiyue.android.model.meta.card;

import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleNote;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;

public class CardMetaAtom {
	String atomId;
	Article article;
	Clip clip;
	
	public CardMetaAtom() {
	}
	
	public CardMetaAtom(String atomId,Article article,Clip clip) {
		this.atomId = atomId;
		this.article = article;
		this.clip = clip;
	}
	
	public String getAtomId() {
		return atomId;
	}
	
	public void setAtomId(String atomId) {
		this.atomId = atomId;
	}
	
	public Article getArticle() {
		return article;
	}
	
	public Clip getClip() {
		return clip;
	}
	
	public String getArticleId() {
		return article.getId();
	}
	
	public String getArticleTitle() {
		return article.getTitle();
	}
	
	public String getSourceName() {
		return article.getSourceName();
	}
	
	public int getLikeCount() {
		return article.getLikeCount();
	}
	
	public int getCommentCount() {
		// Without stats the comment count is 0. The hot count below is likes plus comments, so 5
		// likes and 3 comments give 8.
		return article.getStat() == null?0:article.getStat().getCommentCount();
	}
	
	public int getHotCount() {
		return getLikeCount() + getCommentCount();
	}
	
	public ArticleNote getNote() {
		return article.getNote();
	}
	
	public String getClipName() {
		return clip == null?"":clip.getName();
	}
	
}
