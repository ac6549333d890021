/*
 * Keeps the current user's liked articles as one paged CardLink, loading pages from
 * ZhiyueApi.getUserLiked and turning them into card metas through a CardMetaBuilder. getNew and
 * getNewRemote reload from the first page and replace the list, getMore appends the page after the
 * saved cursor, and likeArticle and cancelLikeArticle edit the list in place. Changes to the list
 * go through the write lock of one read-write lock, and getMoreMyLiked relies on its caller
 * holding it.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class MyLikedManager {

	/**
	 * Guards cardLink and myLikedNext; getData reads under the read lock, and the methods that
	 * change the list take the write lock.
	 */
	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
	final ZhiyueApi api;
	final ClipManager clipManager;
	final ArticleManager articleManager;
	boolean needSummary;
	CardMetaBuilder cardMetaBuilder;
	CardLink cardLink = null;

	/**
	 * Cursor for the next page: null until a page with articles has loaded, and "-1" makes getMore
	 * stop without a request.
	 */
	String myLikedNext = null;
	
	/**
	 * stdImgWidth and the transforms go only into the CardMetaBuilder; needSummary is passed on
	 * each page build.
	 */
	public MyLikedManager(ZhiyueApi api, ClipManager clipManager, ArticleManager articleManager, ArticleAbstractTransform articleAbstractTransform, HtmlParserImpl htmlParser, int stdImgWidth,
			boolean needSummary) {
		this.api = api;
		this.clipManager = clipManager;
		this.articleManager = articleManager;
		this.needSummary = needSummary;
		cardMetaBuilder = new CardMetaBuilder(this.articleManager,this.clipManager, articleAbstractTransform, htmlParser, stdImgWidth);
	}

	/**
	 * Creates the list lazily, so the methods that change it never see null; getData does not call
	 * this and returns null until something has created it.
	 */
	private CardLink grabCardLink() {
		if (this.cardLink == null)
			this.cardLink = new CardLink("my_liked_clip_id");
		return this.cardLink;
	}
	
	public CardLink getData()
	{
		try{
			rwLocker.readLock().lock();
			return cardLink;
		}
		finally{
			rwLocker.readLock().unlock();
		}
	}

	/**
	 * Reloads the first page with LOCAL_FIRST; getNewRemote does the same with REMOTE.
	 */
	public CardLink getNew() throws DataParserException, HttpException, NetworkUnusableException, IOException {
		return getNew(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
	}

	public CardLink getNewRemote() throws DataParserException, HttpException, NetworkUnusableException, IOException {
		return getNew(ContentProviderTemplateMethod.ExcuteType.REMOTE);
	}

	public CardLink getNew(ContentProviderTemplateMethod.ExcuteType type) throws DataParserException, HttpException, NetworkUnusableException, IOException {
		try {
			rwLocker.writeLock().lock();

			// Clearing the cursor makes getMoreMyLiked ask for the first page, and its false flag
			// replaces the list rather than appending.
			String oldNext = myLikedNext;
			myLikedNext = null;
			try {
				return getMoreMyLiked(false, type);
			} finally {
				// The list is kept when the first page fails or is empty, so its cursor is kept too.
				if (myLikedNext == null)
					myLikedNext = oldNext;
			}
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public int getMore() throws DataParserException, HttpException, NetworkUnusableException, IOException {
		try {
			rwLocker.writeLock().lock();

			// A "-1" cursor marks the end: return -1 without a request.
			if (myLikedNext != null && myLikedNext.equals("-1"))
				return -1;

			// Returns how much size() grew, e.g. 20 before and 35 after gives 15; it is 0 when the
			// page is null or has no articles.
			int oldSize = grabCardLink().size();
			getMoreMyLiked(true, ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY);
			int newSize = grabCardLink().size();
			return newSize - oldSize;
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public void likeArticle(Article article) throws HttpException, DataParserException, NetworkUnusableException, IOException {
		// With no cursor nothing has loaded yet, so a full LOCAL_FIRST reload runs instead of a
		// local insert.
		if (!(myLikedNext == null)) {
			try {
				rwLocker.writeLock().lock();

				if (article != null) {
					// An item id already in the list is skipped, so liking twice adds one card; a
					// new like goes before the head as a one-atom card.
					CardMetaAtom atom = grabCardLink().getAtom(article.getItemId());

					if (atom == null) {

						CardMeta cardMeta = new CardMeta(1);

						cardMeta.add(new CardMetaAtom(article.getItemId(), article, null));
						grabCardLink().addBeforeHead(java.util.Collections.singletonList(cardMeta));
					}
				}
			} finally {
				rwLocker.writeLock().unlock();
			}

		} else {
			getNew();
		}

	}

	public void cancelLikeArticle(String articleId) {
		try {
			rwLocker.writeLock().lock();
			// check() runs before and after the removal, as it does around every page load;
			// removal is skipped while the list has no atoms.
			checkCardLink();
			if (grabCardLink().atomSize() > 0) {
				grabCardLink().removeAtom(articleId);
			}
			checkCardLink();
		} finally {
			rwLocker.writeLock().unlock();
		}
	}
	
	public List<ArticleComment> getArticleComment(String articleId, String next) throws DataParserException, HttpException {
		// Not locked and not tied to the list: a new CommentManager per call, with 0 as the last
		// argument.
		CommentManager commentManager = new CommentManager(api, articleManager);
		return commentManager.getArticleComment(articleId, next, 0);
	}
	

	private CardLink getMoreMyLiked(boolean isMore, ContentProviderTemplateMethod.ExcuteType type) throws HttpException, DataParserException, NetworkUnusableException, IOException {
		checkCardLink();
		// The cursor is null for a reload, which asks for the first page.
		ClipItemPage clipItemPage = api.getUserLiked(myLikedNext, type);

		// A null page leaves the list and cursor as they were, apart from the list being created.
		if (clipItemPage != null) {
			CardMetaBuilder.Result result = cardMetaBuilder.buildClipAndArticles(clipItemPage, "my_liked_clip_id", needSummary);
			ArrayList<Article> articles = result.getArticles();

			// The cursor moves on only when the page has articles, so the next getMore asks for
			// the same page again after an empty one.
			if (articles != null && articles.size() > 0) {
				myLikedNext = clipItemPage.getNext();
				this.grabCardLink().setNext(myLikedNext);

				ArrayList<CardMeta> cardMetas = cardMetaBuilder.buildCardMetaList(null, articles);// 处理成列表metaList;

				if (isMore) {
					this.grabCardLink().append(cardMetas);
				} else {
					// A reload clears the list before putting the new cards at the head.
					this.grabCardLink().reset();
					this.grabCardLink().addBeforeHead(cardMetas);
				}
			}

			// Headlines are replaced on every reload that returns a page, even one with no
			// articles.
			if (!isMore) {
				this.grabCardLink().setHeadLines(result.getHeadLines());
			}

		}
		checkCardLink();
		return grabCardLink();
	}

	private void checkCardLink() {
		if (this.cardLink != null) {
			this.cardLink.check();
		}

	}

}
