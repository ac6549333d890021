package com.dormevio.zhiyue.android.model.meta.article;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Articles keyed by id. Putting an article whose id is already held merges it into the held one,
 * so lists keep sharing one instance.
 */
public class ArticleMap {
	ConcurrentHashMap<String, Article> data;

	public ArticleMap(int size) {
		// ConcurrentHashMap takes no null keys, so an article with a null id cannot be put or
		// looked up.
		data = new ConcurrentHashMap<String, Article>(size);
	}

	public Article get(String id) {
		return data.get(id);
	}

	/**
	 * Returns the stored instance.
	 */
	public Article put(Article article) {
		Article held = data.get(article.getId());
		if (held != null) {
			// The held instance takes in the new data. The passed article is then not stored, and
			// callers must use the returned one.
			held.merger(article);
			return held;
		}
		data.put(article.getId(), article);
		return article;
	}

	public void remove(String id) {
		data.remove(id);
	}

	public void remove(Collection<String> ids) {
		// Ids that are not held are ignored.
		for (String id : ids) {
			data.remove(id);
		}
	}
}
