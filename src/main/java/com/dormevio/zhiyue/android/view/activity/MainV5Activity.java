/*
 * Shows the home cards with a FlipViewController built in code inside a holder frame, and rebuilds
 * that controller on every reload. ArticleAdapter reads positions through a CardLinkWrapper that
 * adds headline entries to the atoms, and picks one of three view types per card. Each flip checks
 * whether more cards are needed and prefetches the image two pages ahead. Each load, fresh or
 * more, also prefetches images for every item from index 2 on.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.aphidmobile.flip.FlipViewController;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.main.card.CardLinkWrapper;
import com.dormevio.zhiyue.android.view.activity.main.card.CardViewBuilder;

/**
 * 
 * 主页（3D版）
 * 
 */
public class MainV5Activity extends BaseCardMainActivity implements
		FrameActivity.FrameHeader3btn {

	private final static String TAG = "MainV5Activity";
	private FlipViewController flipView;
	private ArticleAdapter articleAdapter;
	private static final int ARTICLE_STATUS_CHANGE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_v5);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		initFlipView();
		getCardLinkNew(true, true);
	}

	private void initFlipView() {
		// Clearing the holder before adding a new controller means a reload replaces the old flip
		// view instead of stacking a second one.
		FrameLayout flipViewHolder = (FrameLayout) findViewById(R.id.main_pic);
		flipViewHolder.removeAllViews();
		flipView = new FlipViewController(this);
		flipViewHolder.addView(flipView);

		// RGB_565 uses two bytes per pixel against four for ARGB_8888, halving the memory of the
		// flip animation bitmaps at the cost of alpha.
		flipView.setAnimationBitmapFormat(Bitmap.Config.RGB_565);
		flipView.setOnViewFlipListener(new FlipViewController.ViewFlipListener() {

			@Override
			public void onViewFlipped(View view, int position, boolean up) {
				// Paging trigger: with 12 pages and minCards of 3, flipping to position 9 leaves 3
				// and requests more, unless a request is already running.
				if (isHasMoreData() && !isGettingMore()) {
					int itemsLeft = flipView.getAdapter().getCount()
							- position;
					if (itemsLeft <= minCards)
						getCardLinkMore();
				}

				// prefetch the image two pages ahead
				int x = position + 2;
				// Bounds check for the look-ahead: with 10 pages, a flip to position 7 prefetches
				// item 9, while at position 8 x is 10 and nothing is fetched.
				if (flipView.getAdapter().getCount() > x) {
					CardMetaAtom article = (CardMetaAtom) articleAdapter
							.getItem(x);
					preFetchImage(article);
				}
			}
		});
	}

	@Override
	protected void beforeReloadPage() {
		// A reload throws away the controller and its adapter by building a new one, rather than
		// detaching the adapter.
		initFlipView();
	}

	@Override
	protected void beforeGetCardLinkNew() {
		super.beforeGetCardLinkNew();
		// HIDE NO ITEM NOTICE
		findViewById(R.id.no_item_msg).setVisibility(View.GONE);
	}

	@Override
	protected void afterGetCardLinkNew(CardLink cardLink, boolean fromMemory) {
		super.afterGetCardLinkNew(cardLink, fromMemory);

		if (cardLink != null && cardLink.size() != 0) {
			articleAdapter = new ArticleAdapter(cardLink);
			flipView.setAdapter(articleAdapter);
			// Images are requested for items 2 onward; the flip listener covers later items as the
			// user moves.
			preFetchImages();
		}
	}

	private void preFetchImages() {
		// Indexes 0 and 1 are skipped; each call walks every item from 2 to the end, including
		// items reached on earlier calls.
		for (int i = 2; i < articleAdapter.getCount(); i++) {
			CardMetaAtom article = (CardMetaAtom) articleAdapter.getItem(i);
			preFetchImage(article);
		}
	}

	@Override
	protected void afterGetCardLinkMore(Integer newCount) {
		super.afterGetCardLinkMore(newCount);
		if (newCount <= 0)
			setHasMoreData(false);
		else {
			// Zero or fewer new cards ends paging; otherwise the adapter redraws and the prefetch
			// pass runs again over the larger list.
			articleAdapter.notifyDataSetChanged();
			preFetchImages();
		}
	}

	private class ArticleAdapter extends BaseAdapter {

		private CardLink cardData;

		/**
		 * Maps adapter positions to atoms plus headline flags; getCount adds its headline count to
		 * the atom count, and getView and getItemViewType resolve positions through it.
		 */
		private CardLinkWrapper cardLinkWrapper;

		public ArticleAdapter(CardLink cardData) {
			this.cardData = cardData;
			cardLinkWrapper = new CardLinkWrapper(cardData);
		}

		/**
		 * Points both the adapter and the wrapper at a new card link, then redraws, so the two
		 * stay in step.
		 */
		public void resetData(CardLink cardData) {
			this.cardData = cardData;
			cardLinkWrapper.setCardLink(cardData);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return cardData.atomSize() + cardLinkWrapper.getHeadLineCount();
		}

		@Override
		public Object getItem(int position) {
			return cardData.getAtom(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// BaseAdapter recycling needs every value from getItemViewType to fall in 0 to 2, so
			// this count must cover every CardType ordinal.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// The type depends on the article's main image info and on whether its content holds
			// video, so a convertView passed to getView was built for the same kind of card.
			CardMetaAtom article = cardLinkWrapper.getCardAtom(position).cardMetaAtom;
			ImageInfo imageInfo = article.getArticle().getImageInfo(
					article.getArticle().getImageId());
			CardViewBuilder.CardType cardType = cardTypeDecider.decideType(imageInfo, article
					.getArticle().getContent().containsVideo());
			return cardType.ordinal();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Log.d(TAG, "ArticleAdapter position = " + position);
			CardLinkWrapper.AtomWrapper atomWrapper = cardLinkWrapper.getCardAtom(position);
			// convertView goes to createView along with the headline flag; the image callback
			// makes the controller redraw this page once its bitmap arrives, using the position
			// captured here.
			View view = createView(convertView, atomWrapper.cardMetaAtom,
					atomWrapper.isHeadLine,
					new ImageWorker.ImageQuery.Callback() {
						@Override
						public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
							flipView.refreshPage(position);
						}
					});
			return view;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 returned with result code 1 causes a redraw; the null check covers a
		// result arriving before any cards loaded.
		if (requestCode == ARTICLE_STATUS_CHANGE
				&& resultCode == ARTICLE_STATUS_CHANGE && articleAdapter != null)
			articleAdapter.notifyDataSetChanged();
	}
}
