/*
 * Builds and recycles card views by forwarding to one CardViewBuilder created from the activity.
 * createView first picks or reuses a template view, then fills it through the ViewHolder stored as
 * that view's tag, setting video or image content before text.
 */
package com.dormevio.zhiyue.android.view.activity.main.card;

import android.app.Activity;
import android.view.View;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;

public class CardViewFactory {
	private final String TAG = "CardViewFactory";
	private CardViewBuilder cardViewBuilder;

	public CardViewFactory(Activity context) {
		this.cardViewBuilder = new CardViewBuilder(context);
	}

	public void releaseView(View view) {
		cardViewBuilder.releaseView(view);
	}

	public ImageUtils.ImageDrawInfo getFullPicDrawInfo(ImageInfo imageInfo) {
		return cardViewBuilder.getFullPicDrawInfo(imageInfo);
	}

	public ImageUtils.ImageDrawInfo getHalfPicDrawInfo(ImageInfo imageInfo) {
		return cardViewBuilder.getHalfPicDrawInfo(imageInfo);
	}

	/**
	 * 创建新的view
	 */
	public View createView(View convertView, CardMetaAtom article, boolean isHeadLine, CardViewBuilder.CardTypeDecider cardTypeDecider, ImageWorker.ImageQuery.Callback callback) {
		// The cast below assumes the chosen template carries a CardViewBuilder.ViewHolder as its
		// tag; any other tag would throw ClassCastException.
		View view = cardViewBuilder.selectViewTemplate(convertView, article, isHeadLine, cardTypeDecider, callback);
		CardViewBuilder.ViewHolder vh = (CardViewBuilder.ViewHolder) view.getTag();
		cardViewBuilder.setArticleVideoImage(article, vh);
		cardViewBuilder.setViewText(article, vh);
		return view;
	}
}
