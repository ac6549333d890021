/*
 * Toggles an article's like state for the current user. The three-argument like first asks
 * VenderLoader whether an account is bound, and only then runs the two-argument like. That method
 * picks the target state from the article's UserStat and starts a LikeCommiter task. The task
 * calls the model off the main thread and maps exceptions to negative codes. onPostExecute turns
 * the code into a toast or, on 0, updates the LikeView from the article's stat.
 */
package com.dormevio.zhiyue.android.view.activity.article.likeview;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

import org.apache.http.HttpException;

public class LikeViewController {
	final Context context;
	final LikeView likeView;
	final ZhiyueModel zhiyueModel;

	public LikeViewController(Context context, LikeView likeView, ZhiyueModel zhiyueModel) {
		this.context = context;
		this.likeView = likeView;
		this.zhiyueModel = zhiyueModel;
	}

	public void like(final Article article, final boolean share, final VenderLoader.UserNotBindCallback notBindCallback) {
		VenderLoader.CheckCallbak callbak = new VenderLoader.CheckCallbak() {
			@Override
			public void onNotBinded(Object transit) {
				if(notBindCallback != null){
					notBindCallback.onNotBinded();
				}
			}
			@Override
			public void onBinded(Object transit) {
				LikeViewController.this.like(article, share);
			}
		};
		VenderLoader.check(zhiyueModel, ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, 1, callbak, null);
	}

	public void like(Article article, boolean share) {
		UserStat userStat = article.getUserStat();
		LikeCommiter commiter;
		// Liked 1 commits 0, which resets the like; 0 or -1 commits 1. Any other value starts no
		// task.
		switch (userStat.getLiked()) {
		case 1:
			commiter = new LikeCommiter(article, share, 0);
			commiter.execute();
			break;
		case 0:
		case -1:
			commiter = new LikeCommiter(article, share, 1);
			commiter.execute();
			break;
		}
	}

	private class LikeCommiter extends AsyncTask<Void, Void, Integer> {
		final Article article;
		final boolean share;
		final int like;

		public LikeCommiter(Article article, boolean share, int like) {
			this.article = article;
			this.share = share;
			this.like = like;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Returns the model's own result, -2 for a parse failure, -1 for an HTTP failure, and
			// -3 when this.like matches no case.
			try {
				switch (this.like) {
				case 1:
					return zhiyueModel.likeArticle(article, this.share);
				case -1:
					return zhiyueModel.dislikeArticle(article);
				case 0:
					return zhiyueModel.resetArticle(article);
				}
			} catch (DataParserException e) {
				e.printStackTrace();
				return -2;
			} catch (HttpException e) {
				e.printStackTrace();
				return -1;
			}
			return -3;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			// Only 0 counts as success; every other code shows a toast and records a failed-like
			// event. Example: liked 1 sends like 0, and a 0 result resets the icon and refreshes
			// the count from the article stat.
			switch (integer) {
			case -2:
				Toast.makeText(context, "数据错误", Toast.LENGTH_SHORT).show();
				ZhiyueEventTrace.commitLikeFailed(context);
				break;
			case -1:
				Toast.makeText(context, "网络不给力，提交失败", Toast.LENGTH_SHORT).show();
				ZhiyueEventTrace.commitLikeFailed(context);
				break;
			case 0:
				switch (like) {
				case 1:
					likeView.setLiked();
					ArticleStat stat = article.getStat();
					likeView.setLikeCount(stat.getLikeCount());
					break;
				case 0:
					likeView.reset();
					stat = article.getStat();
					likeView.setLikeCount(stat.getLikeCount());
					break;
				}
				break;
			default:
				Toast.makeText(context, "未知错误", Toast.LENGTH_SHORT).show();
				ZhiyueEventTrace.commitLikeFailed(context);
				break;
			}
		}
	}
}
