/*
 * Caches Article objects in an ArticleMap keyed by article id and updates the like state stored in
 * them. setUserLiked looks an article up in the cache and delegates to setUserLikedOnly, which
 * also works on articles held outside the cache.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleMap;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;

import java.util.Collection;

public class ArticleManager {

	final ZhiyueApi api;
	
	public ArticleManager(ZhiyueApi api) {
		this.api = api;
	}
			
	ArticleMap articles = new ArticleMap(100);
	
	public Article get(String articleId) {
		return articles.get(articleId);
	}

	public void remove(Collection<String> articleIds) {
		articles.remove(articleIds);
	}
	
	public void remove(String articleId) {
		articles.remove(articleId);
	}

	public Article put(Article article) {
		return articles.put(article);
	}
	
	public boolean setUserLiked(String articleId, int userLiked) {
		Article article = get(articleId);
		
		return setUserLikedOnly(article, userLiked);
	}
	
	/**
	 * Stores the new liked value, then adds 1 to the like count if the new value is 1 and
	 * subtracts 1 if the old value was 1. Count 10 going from 1 to 0 gives 9 and returns true, 0
	 * to 1 gives 11, and 1 to 1 keeps 10. Returns true only for a change from 1 to 0, and does
	 * nothing when the article, its stat or its user stat is null.
	 */
	public static boolean setUserLikedOnly(Article article, int userLiked) {
		boolean result = false;
		
		if (article != null) {
			
			UserStat userStat = article.getUserStat();
			ArticleStat stat = article.getStat();
			
			if (stat != null && userStat != null) {
				
				int oldUserLiked = userStat.getLiked();

				userStat.setLiked(userLiked);
				
				int likeCount = stat.getLikeCount();
				
				if (userLiked == 1) {
					likeCount = likeCount + 1;
				}
				
				if (oldUserLiked == 1)
				{
					likeCount = likeCount - 1;
					if (userLiked == 0) {
						result = true;
					}
				}
				stat.setLikeCount(likeCount);
			}
		}
		
		return result;
	}
}
