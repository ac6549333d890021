/*
 * Loads clip "28" as a CardLink and then shows its atoms one at a time. init starts
 * CardLinkLoader. When the link arrives it is stored and an ArticleDataLoadTask shows the first
 * atom; each tap on the open-link button shows the next one, wrapping back to the start. Before
 * showing an atom, the task fetches its article's comments when the stat reports some but none are
 * loaded.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.exception.GetClipFailedException;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleNote;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

import java.io.IOException;

import org.apache.http.HttpException;

public class TestArticleActivity extends ArticleActivityBase {
	CardLink articleLink = null;

	/**
	 * Index of the next atom to show; getNextAtom advances it and resets it to 0.
	 */
	int position = 0;

	@Override
	protected boolean init(CardMetaAtom atom) {
		// If the base setup fails, the activity closes instead of loading anything.
		if (super.init(atom)) {
			// 加载卡片内容
			new CardLinkLoader().execute();
			return true;
		} else {
			this.finish();
			return false;
		}
	}

	
	public void btnActionOpenLink(View v) {
		new ArticleDataLoadTask().execute();
	}

	// 按顺序依次取出卡片中的atom并显示
	protected class ArticleDataLoadTask extends AsyncTask<Void, Void, CardMetaAtom> {

		Bitmap ownerImageBitMap = null;

		/**
		 * Returns the atom at position and advances. After the last atom, or on a null atom,
		 * position goes back to 0, so with 3 atoms successive calls return atoms 0, 1, 2, 0.
		 * Returns null while no link is loaded.
		 */
		public CardMetaAtom getNextAtom() {
			CardMetaAtom primaryAtom = null;
			if (articleLink != null) {
				// 取下一个atom，到末尾后从头开始
				primaryAtom = articleLink.getAtom(position++);
				if (position >= articleLink.atomSize() || primaryAtom == null) {
					position = 0;
				}
			}
			return primaryAtom;
		}

		@Override
		protected CardMetaAtom doInBackground(Void... arg0) {
			// 找到需要呈现的atom
			CardMetaAtom primaryAtom = getNextAtom();

			// A null atom skips all loading and is passed to show as null.
			if (primaryAtom != null) {

				ArticleNote note = primaryAtom.getNote();
				if (note != null) {
					note.getNoteUserImage();
				}

				Article article = primaryAtom.getArticle();

				ArticleStat stat = article.getStat();

				// 获取文章评论
				if (stat.getCommentCount() > 0 && (article.getComment() == null || article.getComment().size() == 0)) {
					try {
						zhiyueModel.getClipManager().getArticleComment(article.getId(), null, 0);
					} catch (HttpException e) {
						e.printStackTrace();
					} catch (DataParserException e) {
						e.printStackTrace();
					}
				}
			}

			return primaryAtom;
		}

		@Override
		protected void onPostExecute(final CardMetaAtom primaryAtom) {
			super.onPostExecute(primaryAtom);
			show(primaryAtom, ownerImageBitMap, true);
		}

	}

	private class CardLinkLoader extends AsyncTask<Void, Void, CardLink> {

		@Override
		protected CardLink doInBackground(Void... arg0) {

			// 加载测试用的卡片列表
			String clipId = "28";
			try {
				CardLink link = zhiyueModel.getClipManager().getNew(clipId, CardLink.ShowType.LIEFTPIC_LIST);
				return link;
			} catch (GetClipFailedException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (DataParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NetworkUnusableException e) {
				e.printStackTrace();
			}
			// Any of the caught exceptions ends up here, and onPostExecute then calls show with
			// null.
			return null;

		}

		@Override
		protected void onPostExecute(CardLink link) {
			super.onPostExecute(link);

			// Stored on the UI thread before the first atom task starts, so that task's
			// getNextAtom sees the link.
			articleLink = link;
			if (articleLink != null) {
				new ArticleDataLoadTask().execute();
			} else{
				show(null, null, true);
			}
			
		}

	}

}
