/*
 * Presents a card feed as flippable pages and keeps the flip view, its adapter and the parent
 * container in step. setData puts a CardLink into the single FlipAdapter, builds a fresh
 * FlipViewController, hooks page flips to refresh or load-more through IMainFrameEvent, attaches
 * the view to the parent and pre-fetches images. clear cancels image fetches and recycles the
 * image views in the flip view's leaked, buffered and released lists. The adapter is created once
 * and shared by every flip view that resetFlipView builds. Each page's card type, and so its
 * adapter view type, comes from CardTypeDecider applied to the article image and video flag.
 */
package com.dormevio.zhiyue.android.view.activity.main.card;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aphidmobile.flip.FlipViewController;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.video.VideoPlayer;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;

import java.util.LinkedList;

public class MainCardViewController {
	private static final String TAG = "MainCardViewController";

	final MainFrameContext context;
	final IMainFrameEvent frameEvent;
	final IMainFrameStatus frameStatus;

	final ViewGroup viewParent;
	final CardViewBuilder.CardTypeDecider cardTypeDecider;
	final CardViewFactory cardViewFactory;

	FlipViewController flipView;
	FlipAdapter flipAdapter;
	/**
	 * Handed to every flip view built in resetFlipView, so the images in any page the flip view
	 * releases are recycled.
	 */
	final FlipViewController.ReleaseViewListener releaseViewListener = new FlipViewController.ReleaseViewListener() {
		@Override
		public void releaseView(View v) {
			ImageWorker.recycleImageViewChilds(v);
		}
	};

	/**
	 * Load-more fires once a forward flip leaves this many pages or fewer; with 20 cards, reaching
	 * position 15 gives 20 - 15 = 5 and triggers it.
	 */
	static final int PRE_FETCH_MIN_REST_COUNT = 5;

	public MainCardViewController(MainFrameContext context,
			IMainFrameEvent frameEvent, IMainFrameStatus frameStatus,
			ViewGroup viewParent) {
		this.context = context;

		this.frameEvent = frameEvent;
		this.frameStatus = frameStatus;

		this.viewParent = viewParent;
		// Both builders take an Activity, so construction throws ClassCastException if the frame
		// context's Context is not one.
		cardTypeDecider = new CardViewBuilder.CardTypeDecider(((Activity) context.getContext()),
				CardViewBuilder.CardTypeDecider.CardMode.STANDARD);
		cardViewFactory = new CardViewFactory((Activity) context.getContext());

		// Starts with no data; later calls only swap the CardLink inside this same adapter.
		flipAdapter = new FlipAdapter(null);

		resetFlipView();
	}

	/**
	 * Replaces flipView with a new instance wired to the shared adapter and release listener;
	 * RGB_565 animation bitmaps take 2 bytes per pixel instead of the 4 of ARGB_8888.
	 */
	private void resetFlipView() {
		flipView = new FlipViewController(context.context);
		flipView.setAnimationBitmapFormat(Bitmap.Config.RGB_565);
		flipView.setReleaseViewListener(releaseViewListener);
		flipView.setAdapter(flipAdapter);
	}

	public void setData(final CardLink cardLink) {
		Log.d(TAG, "setData(final CardLink cardLink) " + cardLink);

		// The old flip view is detached before a new one is built, so the parent holds only one.
		viewParent.removeAllViews();
		viewParent.destroyDrawingCache();

		// Data is swapped before resetFlipView, so the new flip view reads the new CardLink when
		// setAdapter runs.
		flipAdapter.resetData(cardLink);
		flipAdapter.notifyDataSetChanged();

		resetFlipView();
		// Flipping back on the first page refreshes; nearing the end loads more.
		flipView.setOnViewFlipListener(new FlipViewController.ViewFlipListener() {

			// Position of the previous flip, -1 before any; refresh needs it to be 0 or less, so
			// moving back from page 1 to page 0 does not refresh, but a further backward flip
			// while on page 0 does.
			int oldPostion = -1;

			public void onViewFlipped(View view, int position, boolean top) {
				if (top && position == 0 && oldPostion <= 0) {
					// The flag check stops overlapping refreshes; onEndLoading clears it.
					if (frameStatus.ifNotRefreshingThenSetRefreshing()) {
						frameEvent.refresh(false);
					}
				} else if (!top
						&& !cardLink.noMore()
						&& flipView.getAdapter().getCount() - position <= PRE_FETCH_MIN_REST_COUNT) {
					frameEvent.loadMore();
				}
				oldPostion = position;
			}
		});

		Log.d(TAG, "in set begin removeAllViews() "
				+ viewParent.getChildCount());
		viewParent.addView(flipView, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
		Log.d(TAG, "in set after removeAllViews() "
				+ viewParent.getChildCount());

		// Runs after the adapter holds the new data.
		preFetchImages();
	}

	/**
	 * With sameShowType true the emptied flip view stays attached to the parent; otherwise the
	 * parent is emptied as well. Ends with an application-wide gc request.
	 */
	public void clear(boolean sameShowType) {
		Log.d(TAG, "clear(boolean sameShowType) " + sameShowType);
		
		// Pending downloads are stopped before the views they target are recycled.
		context.getImageFetcher().cancelAll();
		ImageWorker.recycleImageViewChilds(flipView);
		flipAdapter.resetData(null);
		flipAdapter.notifyDataSetChanged();

		LinkedList<View> views = flipView.getLeakedViews();
		
		Log.d(TAG, "leakedViews.size() = " + views.size());
		
		for (View v : views)
			ImageWorker.recycleImageViewChilds(v);
		
		views = flipView.getBufferedViews();
		
		Log.d(TAG, "bufferedViews.size() = " + views.size());
		
		for (View v : views)
			ImageWorker.recycleImageViewChilds(v);
		
		views = flipView.getReleasedViews();
		
		Log.d(TAG, "releasedViews.size() = " + views.size());
		
		for (View v : views)
			ImageWorker.recycleImageViewChilds(v);

		if (!sameShowType) {
			Log.d(TAG, "viewParent.removeAllViews()");
			
			viewParent.destroyDrawingCache();
			viewParent.removeAllViews();
			
		}

		ZhiyueApplication.gc();
	}

	/**
	 * Re-applies the adapter's current CardLink; null or empty data clears the pages instead.
	 */
	public void notifyDataSetChanged() {
		innerNotifyDataSetChanged(flipAdapter.getCardLink());
	}

	public void onBeginLoading() {
		context.onBeginLoading();
	}

	public void onEndLoading() {
		// Clearing the flag lets the next backward flip on page 0 start another refresh.
		frameStatus.setRefreshing(false);
		context.onEndLoading();
	}

	private void innerNotifyDataSetChanged(CardLink cardLink) {
		// Null or zero-atom data goes through clear(true), which keeps the flip view attached.
		if (cardLink == null || cardLink.atomSize() == 0)
			clear(true);
		else
			flipAdapter.notifyDataSetChanged();
	}

	public void notifyDataSetChanged(final CardLink cardLink, boolean goTop) {
		Log.d(TAG, "notifyDataSetChanged(CardLink cardLink, boolean goTop)");
		
		flipAdapter.resetData(cardLink);
		innerNotifyDataSetChanged(cardLink);
		// Jumps to the first page only when one exists; for empty data clear has already run.
		if (goTop && cardLink != null && cardLink.atomSize() > 0)
			flipView.setSelection(0);
	}

	private void preFetchImages() {
		// Starts at index 2, so the first two pages are not pre-fetched here.
		for (int i = 2; i < flipAdapter.getCount(); i++) {
			final CardMetaAtom ca = (CardMetaAtom) flipAdapter.getItem(i);
			preFetchImage(ca);
		}
	}

	/**
	 * Decides the card type the same way getItemViewType does; HALF_PIC and FULL_PIC cards
	 * download their image at the factory's draw size, and any other type fetches nothing.
	 */
	protected void preFetchImage(CardMetaAtom ca) {
		ImageInfo articleImage = ca.getArticle().getImageInfo(
				ca.getArticle().getImageId());
		CardViewBuilder.CardType cardType = cardTypeDecider.decideType(articleImage,
				ca.getArticle().getContent().containsVideo());

		String url = null;

		ImageUtils.ImageDrawInfo picDrowInfo;
		switch (cardType) {
		case HALF_PIC:
			picDrowInfo = cardViewFactory.getHalfPicDrawInfo(articleImage);
			url = ZhiyueUrl.genImageUrl0(articleImage.getImageId(),
					picDrowInfo.imageFetcherWidth, picDrowInfo.imageFetcherWidth);
			break;
		case FULL_PIC:
			picDrowInfo = cardViewFactory.getFullPicDrawInfo(articleImage);
			url = ZhiyueUrl.genImageUrl0(articleImage.getImageId(),
					picDrowInfo.imageFetcherWidth, picDrowInfo.imageFetcherWidth);
			break;
		default:
			break;
		}

		// url stays null for other card types, so the blank check skips the download.
		if (StringUtils.isNotBlank(url))
			context.getImageFetcher().loadImageToLocal(url);
	}

	/**
	 * Positions map to CardLinkWrapper atoms; each atom's isHeadLine flag goes to the view factory
	 * with the card.
	 */
	private class FlipAdapter extends BaseAdapter {

		private CardLinkWrapper cardLinkWrapper;

		FlipAdapter(CardLink cardLink) {
			cardLinkWrapper = new CardLinkWrapper(cardLink);
		}

		public void resetData(CardLink cardLink) {
			cardLinkWrapper.setCardLink(cardLink);
		}

		public CardLink getCardLink() {
			return cardLinkWrapper.getCardLink();
		}

		@Override
		public int getCount() {
			return cardLinkWrapper.getCardCount();
		}

		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}

		@Override
		public Object getItem(int position) {
			return cardLinkWrapper.getCardAtom(position).cardMetaAtom;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// BaseAdapter requires getItemViewType to lie in 0..2, so every CardType ordinal must
			// stay below 3.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// Recomputed on each call, so a convertView is only passed back for a page of the same
			// card type.
			CardMetaAtom ca = cardLinkWrapper.getCardAtom(position).cardMetaAtom;
			ImageInfo articleImage = ca.getArticle().getImageInfo(
					ca.getArticle().getImageId());
			CardViewBuilder.CardType cardType = cardTypeDecider.decideType(articleImage,
					ca.getArticle().getContent().containsVideo());

			return cardType.ordinal();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final CardLinkWrapper.AtomWrapper atomWrapper = cardLinkWrapper.getCardAtom(position);

			View view = createView(convertView, atomWrapper.cardMetaAtom,
					atomWrapper.isHeadLine, cardTypeDecider,
					new ImageWorker.ImageQuery.Callback() {

						@Override
						public void handle(ImageWorker.ImageQuery imageQuery,
								Bitmap bitmap) {
							// When an image for this page arrives, the flip view redraws the page
							// at this position.
							flipView.refreshPage(position);
						}
					});

			return view;
		}

		protected View createView(View convertView, final CardMetaAtom ca,
				boolean isHeadLine, CardViewBuilder.CardTypeDecider cardTypeDecider,
				ImageWorker.ImageQuery.Callback callback) {

			View view = cardViewFactory.createView(convertView, ca, isHeadLine,
					cardTypeDecider, callback);

			// A tap on the image plays video for video articles and opens the article otherwise; a
			// tap anywhere else on the card always opens the article.
			View imageView = view.findViewById(R.id.feed_img);
			if (imageView != null)
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ca.getArticle().getContent().containsVideo()) {
							VideoPlayer.startPlay(ca, context.getContext());
						} else {
							frameEvent.gotoArticle(ca);
						}
					}
				});

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					frameEvent.gotoArticle(ca);
				}

			});

			return view;
		}
	}

}
