/*
 * Opens an article screen, choosing the gallery activity or the normal article activity, and
 * passes it the title, two flags and a card atom. The atom is not written into the intent; it is
 * stored in the ZhiyueBundle singleton under a long id, and only that id goes into the extras.
 * getInputAtom uses the id to take the atom back out. Both launch methods share buildIntent and
 * return false without launching when it refuses.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleGallaryActivity;

import java.util.List;

public class ArticleActivityFactory {

	/**
	 * These keys are shared by buildIntent, which writes the extras, and the getInput readers;
	 * both sides must keep the same names.
	 */
	private static final String KEY_ATOM = "atom";

	private static final String KEY_SHOW_LINK = "showLink";

	private static final String KEY_TITLE = "title";

	private static final String KEY_NEED_LIKE_AND_SHARE = "needLikeAndShare";

	/**
	 * Returns false when buildIntent gives null, which only happens in the gallery layout when the
	 * images are missing or unusable; otherwise it launches and applies the slide-in animation.
	 */
	public static boolean start(Activity packageContext, String title, CardMetaAtom atom, boolean needLikeAndShare,
			boolean showLink, boolean isImages) {
		Intent intent = buildIntent(packageContext, title, atom, needLikeAndShare, showLink, isImages);
		if (intent == null) {
			return false;
		}

		packageContext.startActivity(intent);
		// overridePendingTransition is called right after startActivity so that the animation
		// applies to this transition.
		packageContext.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);

		return true;
	}

	public static boolean startForResult(Activity packageContext, String title, CardMetaAtom atom,
			boolean needLikeAndShare, boolean showLink, boolean isImages, int requestCode) {
		Intent intent = buildIntent(packageContext, title, atom, needLikeAndShare, showLink, isImages);
		if (intent == null) {
			return false;
		}

		packageContext.startActivityForResult(intent, requestCode);
		packageContext.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);

		return true;
	}

	public static String getInputTitle(Intent intent) {
		return intent.getStringExtra(KEY_TITLE);
	}

	public static boolean getInputShowLink(Intent intent) {
		return intent.getBooleanExtra(KEY_SHOW_LINK, false);
	}

	public static boolean getInputNeedLikeAndShare(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_LIKE_AND_SHARE, false);
	}

	/**
	 * A missing extra yields id -1. The cast assumes the id refers to the CardMetaAtom that
	 * buildIntent stored.
	 */
	public static CardMetaAtom getInputAtom(Intent intent) {
		long atomId = intent.getLongExtra(KEY_ATOM, -1);
		return (CardMetaAtom) ZhiyueBundle.getInstance().take(atomId);
	}

	/**
	 * atom and atom.getArticle() must be non-null because both are dereferenced unconditionally.
	 * getContent() is dereferenced only in the gallery path.
	 */
	private static Intent buildIntent(Context packageContext, String title, CardMetaAtom atom, boolean needLikeAndShare,
			boolean showLink, boolean isImages) {
		if (atom.getArticle().getShowType() == 2) {// 强制切换图片集版式
			isImages = true;
		}
		if (isImages) {// 图片集版式下，没有图片或有图片ID为空时不打开
			List<ImageInfo> imageInfos = atom.getArticle().getContent().getImageInfos();
			if (imageInfos == null || imageInfos.size() == 0) {
				return null;
			} else {
				// A single blank id rejects the whole launch: with three images where the second
				// has a blank id, the result is null.
				for (ImageInfo imageInfo : imageInfos) {
					if (StringUtils.isBlank(imageInfo.getImageId())) {
						return null;
					}
				}
			}
		}
		// The target class is chosen only after validation, so the gallery activity is never
		// started with an empty or incomplete image list.
		Class<? extends Activity> clz = isImages ? ArticleGallaryActivity.class : ArticleActivity.class;

		Intent intent = new Intent(packageContext, clz);

		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_SHOW_LINK, showLink);
		intent.putExtra(KEY_NEED_LIKE_AND_SHARE, needLikeAndShare);

		// The returned id is the only link between the intent and the stored atom.
		long atomId = ZhiyueBundle.getInstance().put(atom);
		intent.putExtra(KEY_ATOM, atomId);
		return intent;
	}

}
