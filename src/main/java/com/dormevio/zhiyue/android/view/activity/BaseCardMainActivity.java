/*
 * Builds, recycles and pre-fetches images for feed cards, and handles the base activity's load-new
 * and load-more hooks. onCreate creates a standard-mode card type decider. The card view factory
 * is created on first use by createView or releaseView. preFetchImage uses that decider and the
 * factory's draw info to pick the image URL, then loads it into local storage. The load-new hooks
 * show and hide the loading field and the empty-list message, and turn errors into user notices.
 * The load-more hooks set and clear the getting-more flag.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.os.Bundle;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.MessageUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.video.VideoPlayer;
import com.dormevio.zhiyue.android.view.activity.main.card.CardViewBuilder;
import com.dormevio.zhiyue.android.view.activity.main.card.CardViewFactory;

public abstract class BaseCardMainActivity extends BaseMainActivity implements
		FrameActivity.FrameHeader3btn {

	/** 聚合页布局类型信息构造类. */
	protected CardViewBuilder.CardTypeDecider cardTypeDecider;

	/** 卡片view构造工厂. */
	protected CardViewFactory cardViewFactory;

	/**
	 * Set to one third of the newest link count using integer division, so 10 links give 3. It
	 * keeps its old value when the result is empty.
	 */
	protected int minCards;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// cardTypeDecider is only created here, so preFetchImage and the shorter createView
		// overloads depend on onCreate having run.
		init();
	}

	private void init() {
		cardTypeDecider = new CardViewBuilder.CardTypeDecider(this,
				CardViewBuilder.CardTypeDecider.CardMode.STANDARD);
	}

	protected void preFetchImage(final CardMetaAtom article) {
		ImageInfo imageInfo = article.getArticle().getImageInfo(
				article.getArticle().getImageId());
		String url = null;
		// The decider picks a layout from the image info and whether the content holds video. Only
		// HALF_PIC and FULL_PIC produce a URL; any other type leaves url null, so nothing is
		// fetched.
		switch (cardTypeDecider.decideType(imageInfo, article.getArticle()
				.getContent().containsVideo())) {
		case HALF_PIC:
			ImageUtils.ImageDrawInfo drawInfo = cardViewFactory
					.getHalfPicDrawInfo(imageInfo);
			// The URL is built from the image id and the fetcher width in the half-picture draw
			// info.
			url = ZhiyueUrl.genImageUrl0(imageInfo.getImageId(),
					drawInfo.imageFetcherWidth, drawInfo.imageFetcherWidth);
			break;
		case FULL_PIC:
			drawInfo = cardViewFactory.getFullPicDrawInfo(imageInfo);
			url = ZhiyueUrl.genImageUrl0(imageInfo.getImageId(),
					drawInfo.imageFetcherWidth, drawInfo.imageFetcherWidth);
			break;
		}
		if (StringUtils.isNotBlank(url)) {
			Log.d("FrameActivity", "Pre fetch image : " + url);
			getImageFetcher().loadImageToLocal(url);
		}
	}

	@Override
	protected void beforeGetCardLinkNew() {
		ViewUtils.showLoadingField(this);
	}

	@Override
	protected void beforeGetCardLinkMore() {
		// Marks a load-more as in progress until afterGetCardLinkMore or the error path clears it.
		setGettingMore(true);
		ViewUtils.hideLoadingField(this);
	}

	@Override
	protected void afterGetCardLinkNew(CardLink cardLink, boolean needUpdate) {
		ViewUtils.hideLoadingField(this);

		// A null or empty result shows the no-items message. Any other result hides it.
		if (cardLink == null || cardLink.size() == 0) {
			findViewById(R.id.no_item_msg).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.no_item_msg).setVisibility(View.GONE);
			minCards = cardLink.size() / 3;
		}
	}

	@Override
	protected void afterGetCardLinkNewError(Exception e) {
		ViewUtils.hideLoadingField(this);

		// A network-unusable error gets its own notice. A message equal to "error type", ignoring
		// case, is shown as is. Other messages are prefixed with the failure text. A null
		// exception or null message gets the plain failure text.
		if (e != null) {
			if (e instanceof NetworkUnusableException) {
				MessageUtils.notifyNetWorkUnusable(BaseCardMainActivity.this);
			} else if (e.getMessage() != null) {
				if (e.getMessage().equalsIgnoreCase("error type")) {
					MessageUtils.notifyFailed(BaseCardMainActivity.this,
							"error type");
				} else {
					MessageUtils.notifyFailed(BaseCardMainActivity.this,
							"获取数据失败：" + e.getMessage());
				}
			} else {
				MessageUtils.notifyFailed(BaseCardMainActivity.this, "获取数据失败");
			}
		} else {
			MessageUtils.notifyFailed(BaseCardMainActivity.this, "获取数据失败");
		}
	}

	@Override
	protected void afterGetCardLinkMoreError(Exception e) {
		// Clears the flag without any user notice, so a later load-more can start.
		setGettingMore(false);
	}

	@Override
	protected void afterGetCardLinkMore(Integer addedItems) {
		setGettingMore(false);
	}

	/**
	 * Uses no recycled view, drawAlways false, no image callback and the activity's own decider.
	 */
	protected View createView(CardMetaAtom article) {
		return createView(null, article, false, null);
	}

	protected View createView(final View convertView,
			final CardMetaAtom article, boolean drawAlways,
			ImageWorker.ImageQuery.Callback imageFetchCb) {
		return createView(convertView, article, drawAlways, cardTypeDecider,
				imageFetchCb);
	}

	protected View createView(final View convertView,
			final CardMetaAtom article, boolean drawAlways,
			final CardViewBuilder.CardTypeDecider cardTypeDecider,
			ImageWorker.ImageQuery.Callback imageFetchCb) {
		if (cardViewFactory == null) {
			cardViewFactory = new CardViewFactory(this);
		}

		final View view = cardViewFactory.createView(convertView, article,
				drawAlways, cardTypeDecider, imageFetchCb);

		// Some layouts may have no feed_img. When it exists, tapping it plays the video if the
		// content has one and otherwise opens the article.
		View feedImage = view.findViewById(R.id.feed_img);
		if (feedImage != null) {
			feedImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (article.getArticle().getContent().containsVideo()) {
						VideoPlayer.startPlay(article, BaseCardMainActivity.this);
					} else {
						gotoArticle(article);
					}
				}
			});
		}

		// Listeners are set again on every call, so a reused convertView always opens the article
		// it now shows.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoArticle(article);
			}

		});

		return view;
	}

	protected void releaseView(View view) {
		// Created here too, so releasing a view works even before any createView call.
		if (cardViewFactory == null) {
			cardViewFactory = new CardViewFactory(this);
		}
		cardViewFactory.releaseView(view);
	}

}
