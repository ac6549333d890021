/*
 * Keeps the user's feed as one paged CardLink, built from ZhiyueApi.getUserFeeds items through a
 * CardMetaBuilder. The public getNew, getNewRemote and getMore take the write lock and go through
 * getUserFeed, which calls the API with the saved cursor and hands the result to appendUserFeeds;
 * ifNullThenSetUserFeed feeds already-fetched data into the same path while nothing is loaded. A
 * refresh replaces the cards and headlines, getMore appends, and the private methods assume the
 * caller holds the write lock.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.FeedItemBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class UserFeedManager {

	/**
	 * Guards cardLink and userFeedNext; getData reads under the read lock.
	 */
	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
	final ZhiyueApi api;
	final ClipManager clipManager;
	final ArticleManager articleManager;
	boolean needSummary;
	CardMetaBuilder cardMetaBuilder;
	CardLink cardLink = null;

	/**
	 * Cursor for the next request: set only from a response with items, and "-1" ends paging.
	 */
	String userFeedNext = null;
	
	public UserFeedManager(ZhiyueApi api, ClipManager clipManager, ArticleManager articleManager, ArticleAbstractTransform articleAbstractTransform, HtmlParserImpl htmlParser,
			int stdImgWidth, boolean needSummary) {
		this.api = api;
		this.clipManager = clipManager;
		this.articleManager = articleManager;
		this.needSummary = needSummary;
		cardMetaBuilder = new CardMetaBuilder(this.articleManager, this.clipManager, articleAbstractTransform, htmlParser, stdImgWidth);
	}

	private CardLink grabCardLink() {
		if (this.cardLink == null)
			this.cardLink = new CardLink("user_feeds_clip_id");
		return this.cardLink;
	}

	public CardLink getData() {
		try {
			rwLocker.readLock().lock();
			return cardLink;
		} finally {
			rwLocker.readLock().unlock();
		}
	}
	
	/**
	 * Seeds the feed from data fetched elsewhere only while no cursor is set and the list has no
	 * first card; grabCardLink creates the list if needed.
	 */
	public void ifNullThenSetUserFeed(VoUserFeeds userFeeds)
	{
		try {
			rwLocker.writeLock().lock();
			if(userFeedNext == null && grabCardLink().first()== null)
			{
				// false makes this a replace, so cards and headlines come from userFeeds.
				appendUserFeeds(userFeeds, false);
			}
			
		} finally {
			rwLocker.writeLock().unlock();
		}
		
	}

	public CardLink getNew() throws DataParserException, HttpException, NetworkUnusableException, IOException {
		try {
			rwLocker.writeLock().lock();

			// The private getNew expects this write lock to be held.
			return getNew(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public CardLink getNewRemote() throws DataParserException, HttpException, NetworkUnusableException, IOException {
		try {
			rwLocker.writeLock().lock();

			return getNew(ContentProviderTemplateMethod.ExcuteType.REMOTE);
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public int getMore() throws DataParserException, HttpException, NetworkUnusableException, IOException {
		try {
			rwLocker.writeLock().lock();

			if (userFeedNext != null && userFeedNext.equals("-1"))
				return -1;
			// Result is the growth of size(), e.g. 10 to 22 gives 12; a null response or empty
			// items gives 0.
			int oldSize = grabCardLink().size();

			getUserFeed(true, ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY);
			int newSize = grabCardLink().size();
			return newSize - oldSize;
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public List<ArticleComment> getArticleComment(String articleId, String next) throws DataParserException, HttpException {
		CommentManager commentManager = new CommentManager(api, articleManager);
		return commentManager.getArticleComment(articleId, next, 0);
	}

	/**
	 * Runs under the caller's write lock. Clearing the cursor asks for the first page; if the
	 * response sets no cursor, the old one is put back, while for a non-null response the card
	 * link's own next has already been set from it.
	 */
	private CardLink getNew(ContentProviderTemplateMethod.ExcuteType type) throws DataParserException, HttpException, NetworkUnusableException, IOException {

		String oldNext = userFeedNext;
		userFeedNext = null;
		try {
			return getUserFeed(false, type);
		} finally {
			if (userFeedNext == null)
				userFeedNext = oldNext;
		}
	}

	private CardLink getUserFeed(boolean isMore, ContentProviderTemplateMethod.ExcuteType type) throws HttpException, DataParserException, NetworkUnusableException, IOException {
		checkCardLink();

		// A "-1" cursor ends paging: the list gets it as its next and is returned with no request.
		if (userFeedNext != null && userFeedNext.equals("-1")) {
			grabCardLink().setNext(userFeedNext);
			return grabCardLink();
		}

		VoUserFeeds userFeeds = api.getUserFeeds(userFeedNext, type);
		appendUserFeeds(userFeeds, isMore);

		checkCardLink();
		return grabCardLink();
	}

	/**
	 * A null response changes nothing.
	 */
	private void appendUserFeeds(VoUserFeeds userFeeds, boolean isMore) {
		if (userFeeds != null) {
			List<FeedItemBvo> items = userFeeds.getItems();
			if (items != null && items.size() > 0) {

				// Items are present, so the cursor advances together with the data it belongs to.
				userFeedNext = userFeeds.getNext();// 滑动控制条件和数据维护成对出现;
				ArrayList<CardMeta> cardMetas = cardMetaBuilder.buildCardMetaList(items, needSummary);// 处理成列表metaList;

				if (isMore) {
					this.grabCardLink().append(cardMetas);
				} else {
					this.grabCardLink().articleIds();
					this.grabCardLink().reset();
					this.grabCardLink().addBeforeHead(cardMetas);
				}
			}
			// Headlines and the card link's next are set even when items is empty, so a refresh
			// with no items keeps the old cards but takes the new headlines.
			if (!isMore) {
				this.grabCardLink().setHeadLines(userFeeds.getHeadlines());
			}
			this.grabCardLink().setNext(userFeeds.getNext());

		}
	}

	private void checkCardLink() {
		if (this.cardLink != null) {
			this.cardLink.check();
		}

	}

}
