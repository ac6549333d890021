/*
 * Fetches one page of an article's comments from the API and converts it with
 * ArticleBuilder.transform.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;

import java.util.List;

import org.apache.http.HttpException;

public class CommentManager {
	final ZhiyueApi api;
	final ArticleManager articleManager;

	public CommentManager(ZhiyueApi net, ArticleManager articleManager) {
		this.api = net;
		this.articleManager = articleManager;
	}

	/**
	 * lastId and sourceFilter go to the API unchanged. A null API result returns null, not an
	 * empty list, and synchronization is per CommentManager instance.
	 */
	public synchronized List<ArticleComment> getArticleComment(
			final String articleId, final String lastId, int sourceFilter)
			throws DataParserException, HttpException {
		List<CommentBvo> comments = api.getArticleComment(articleId, lastId,
				sourceFilter);
		if (comments == null)
			return null;

		return ArticleBuilder.transform(comments);
	}
}
