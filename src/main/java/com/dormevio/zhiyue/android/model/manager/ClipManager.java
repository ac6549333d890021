/*
 * Entry point for clip data. It builds one CardMetaBuilder, passing itself in, and one
 * ClipItemManagers registry that shares that builder. getClip and getData only look up managers
 * that already exist and return null otherwise. The load methods go through grab, so the first
 * load of a clip id creates its manager. Comment requests go to a new CommentManager on each call.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.exception.GetClipFailedException;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

public class ClipManager {
	final ZhiyueApi api;
	final ArticleManager articleManager;
	CardMetaBuilder cardMetaBuilder;
	ClipItemManagers clipItemManagers;

	public ClipManager(ZhiyueApi net, ArticleManager articleManager,
			ArticleAbstractTransform transform, HtmlParserImpl htmlParser,
			int maxWidthPixels) {
		this.api = net;
		this.articleManager = articleManager;
		// The builder receives this ClipManager before the registry exists, so it must not use the
		// registry while it is being constructed.
		cardMetaBuilder = new CardMetaBuilder(this.articleManager, this,
				transform, htmlParser, maxWidthPixels);
		// The registry starts with room for 10 clips but grows as needed.
		clipItemManagers = new ClipItemManagers(10, articleManager,
				cardMetaBuilder, net);
	}

	public Clip getClip(String clipId) {
		ClipItemManager manager = clipItemManagers.get(clipId);
		return (manager == null ? null : manager.getClip());
	}

	public List<ArticleComment> getArticleComment(final String articleId,
			final String lastId, int sourceFilter) throws DataParserException,
			HttpException {
		// Each call builds its own CommentManager, so that method's synchronization does not order
		// calls made through here.
		return new CommentManager(api, articleManager).getArticleComment(
				articleId, lastId, sourceFilter);
	}

	public CardLink getData(String clipId) {
		ClipItemManager manager = clipItemManagers.get(clipId);
		return (manager == null ? null : manager.getCardLink());
	}

	public CardLink getNew(String clipId, CardLink.ShowType type)
			throws GetClipFailedException, HttpException, DataParserException,
			NetworkUnusableException, IOException {
		// grab creates the clip's manager if none exists yet; the reload itself runs under that
		// manager's lock.
		return clipItemManagers.grab(clipId).getNew(type);
	}

	public CardLink getNewRemote(String clipId, CardLink.ShowType type)
			throws GetClipFailedException, HttpException, DataParserException,
			NetworkUnusableException, IOException {
		return clipItemManagers.grab(clipId).getNewRemote(type);
	}

	public int getMore(String clipId, CardLink.ShowType type)
			throws GetClipFailedException, HttpException, DataParserException,
			NetworkUnusableException, IOException {
		return clipItemManagers.grab(clipId).getMore(type);
	}
}
