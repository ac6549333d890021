/*
 * Builds card lists and clip pages from API feed and clip responses. Each article record goes
 * through ArticleBuilder.make with the HTML parser and maximum width given at construction; the
 * abstract transform is passed only when a summary is wanted. A record whose build throws is
 * reported to ZhiyueEventTrace and skipped. Clips come from the ClipManager cache when present and
 * are otherwise built with ClipBuilder. Each card holds exactly one atom that pairs an id, an
 * article and its clip.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ArticleWithNoteBvo;
import com.dormevio.zhiyue.android.api.model.meta.ClipInfo;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.FeedItemBvo;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

public class CardMetaBuilder {
	
	final static String TAG = "CardMetaBuilder";
	
	final ArticleManager articleManager;
	final ClipManager clipManager;
	
	final ArticleAbstractTransform articleAbstractTransform;
	final HtmlParserImpl htmlParserImpl;
		
	int maxWidthPixels;
		
	public CardMetaBuilder(ArticleManager articleManager, ClipManager clipManager, ArticleAbstractTransform articleAbstractTransform, HtmlParserImpl htmlParserImpl, int maxWidthPixels) {
		this.articleManager = articleManager;
		this.clipManager = clipManager;
	    this.articleAbstractTransform = articleAbstractTransform;
		this.htmlParserImpl = htmlParserImpl;
		this.maxWidthPixels = maxWidthPixels;
	}
	
	public ArrayList<CardMeta> buildCardMetaList(List<FeedItemBvo> feedItemList, boolean needSummary) {
		
		ArrayList<CardMeta> cardMetaList = new ArrayList<CardMeta>(feedItemList.size());
		for (FeedItemBvo feedItem : feedItemList) {
			
			ArticleWithNoteBvo articleWithNoteBvo = feedItem.getArticle();
			
			Article article;
			try {
				article = ArticleBuilder.make(articleWithNoteBvo, needSummary ? articleAbstractTransform : null, htmlParserImpl, maxWidthPixels);
				// Records of unsupported type make no article, and they are dropped without a
				// report.
				if (article == null) {
					continue;
				}
			} catch (Exception e) {
				if (articleWithNoteBvo != null) {
					ZhiyueEventTrace.foundArticleMakeException(articleWithNoteBvo.getId(), e);
				}
				continue;
			}

			ClipInfo clipInfo = feedItem.getClip();
			// A clip missing from the cache is built from the feed's own clip info, with a null
			// next value.
			Clip clipData = clipManager.getClip(clipInfo.getClipId());				
			if (clipData == null) {
				ClipMeta clipMeta = ClipBuilder.build(clipInfo);				
				clipData = new Clip(clipMeta, null);
			} 

			CardMeta cardMeta = new CardMeta(1);
			CardMetaAtom cardAtom = new CardMetaAtom(feedItem.getFeedId(), article, clipData);
			cardMeta.add(cardAtom);

			cardMetaList.add(cardMeta);
		}

		return cardMetaList;
	}
	

	/**
	 * Pairs every non-null article with the same clip in input order, using the article's item id
	 * as the card id.
	 */
	public ArrayList<CardMeta> buildCardMetaList(Clip clipData, ArrayList<Article> articles) throws DataParserException, HttpException {
		ArrayList<CardMeta> cardMetaList = new ArrayList<CardMeta>(articles.size());
		
		for (Article article : articles) {
			if (article != null) {
				CardMeta cardMeta = new CardMeta(1);
				CardMetaAtom cardAtom = new CardMetaAtom(article.getItemId(), article, clipData);
				cardMeta.add(cardAtom);
								
				cardMetaList.add(cardMeta);
			}
		}
		
		return cardMetaList;
	}
	
		
	/**
	 * Holds one page of a clip: the clip with its next-page value, the headlines and the built
	 * articles.
	 */
	public static class Result {
		final Clip clip;
		final List<HeadLine> headLines;
		final ArrayList<Article> articles;
		
		Result(Clip clip, ArrayList<String> articleIds, List<HeadLine> headLines, ArrayList<Article> articles) {
			this.clip = clip;
			this.headLines = headLines;
			this.articles = articles;			
		}
		
		public ArrayList<Article> getArticles() {
			return articles;
		}
		
		public List<HeadLine> getHeadLines() {
			return headLines;
		}
		
		public Clip getClip() {
			return clip;
		}
	}
	
	/**
	 * Takes the clip meta from the page's own clip info when present, else from the cached clip
	 * for clipId; when neither exists the meta stays null. The page's next value goes on a new
	 * Clip, not on the cached one.
	 */
	public Result buildClipAndArticles(ClipItemPage clipItemResult, String clipId, boolean needSummary) {
		
		ClipMeta clipMeta = null;			
		ClipInfo clipInfo = clipItemResult.getClip();
		
		if (clipInfo == null) {
			Clip clipData = clipManager.getClip(clipId);
			if (clipData != null) {
				clipMeta = clipData.getMeta();
			}
		} else {
			clipMeta = ClipBuilder.build(clipInfo);
		}
				
		String next = clipItemResult.getNext();
		Clip clipData = new Clip(clipMeta, next);
		
		// update Article
		List<VoArticleDetail> articles = clipItemResult.getArticles();
		ArrayList<String> articleIds = new ArrayList<String>(articles.size());
		ArrayList<Article> articleList = new ArrayList<Article>(articles.size());
		
		for (VoArticleDetail articleDetail : articles) {
			
			// Ids are collected before building, so they include records whose build fails.
			articleIds.add(articleDetail.getId());
			
			Article article;
			try {
				article = ArticleBuilder.make(articleDetail, needSummary ? articleAbstractTransform : null, htmlParserImpl, maxWidthPixels);
			} catch (Exception e) {
				if (articleDetail != null) {
					ZhiyueEventTrace.foundArticleMakeException(articleDetail.getId(), e);
				}
				continue;
			}
			// Unlike the feed overload, a null from make is still added, so this list can hold
			// nulls for unsupported types.
			articleList.add(article);
		}
		
		Result result = new Result(clipData, articleIds, clipItemResult.getHeadlines(), articleList);
		
		return result;
	}

}
