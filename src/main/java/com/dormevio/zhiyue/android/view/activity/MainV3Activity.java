/*
 * Shows the home cards as swipeable pages in a ViewPager, fed by the card loading cycle of
 * BaseCardMainActivity. After a fresh load, a new ArticleAdapter is built over the returned
 * CardLink and attached. When a page near the end is built, the next batch is requested, and
 * afterGetCardLinkMore then either stops paging or grows the pager. The menu's touch mode switches
 * with whether any pages are shown.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

/**
 * 
 * 主页（Pager版）
 * 
 */
public class MainV3Activity extends BaseCardMainActivity implements
		FrameActivity.FrameHeader3btn {

	private ViewPager viewPager;
	private ArticleAdapter articleAdapter;
	private static final int ARTICLE_STATUS_CHANGE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and init runs after it, so the findViewById
		// calls in init find views from main_v3.
		setContentView(R.layout.main_v3);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		viewPager = (ViewPager) findViewById(R.id.main_pic);
		getCardLinkNew(true, true);
	}

	@Override
	protected void beforeReloadPage() {
		// Detaching the adapter clears the old pages before a reload; the null check covers a call
		// before init has found the pager.
		if (viewPager != null)
			viewPager.setAdapter(null);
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

		// A null or empty result builds no adapter, so articleAdapter keeps whatever it held
		// before, or stays null on the first load.
		if (cardLink == null || cardLink.size() == 0) {
			// no pages: the menu can be dragged from anywhere
			menu.setTouchModeAbove(1);
		} else {
			// pages shown: the menu is dragged from the margin only
			menu.setTouchModeAbove(0);
			articleAdapter = new ArticleAdapter(cardLink);
			viewPager.setAdapter(articleAdapter);
			articleAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void afterGetCardLinkMore(Integer newCount) {
		super.afterGetCardLinkMore(newCount);
		// A count of zero or less ends paging for good; a positive count only needs a redraw,
		// because the adapter reads the same CardLink that grew.
		if (newCount <= 0)
			setHasMoreData(false);
		else
			articleAdapter.notifyDataSetChanged();
	}

	private class ArticleAdapter extends PagerAdapter {

		private CardLink cardData;

		public ArticleAdapter(CardLink cardData) {
			this.cardData = cardData;
		}

		@Override
		public int getCount() {
			return cardData.atomSize();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Paging trigger: if there are 10 pages and minCards is 3, building page 7 leaves 3,
			// so more cards are requested; isGettingMore stops repeat requests while one is
			// running.
			if (isHasMoreData() && !isGettingMore()) {
				int itemsLeft = viewPager.getAdapter().getCount() - position;
				if (itemsLeft <= minCards)
					getCardLinkMore();
			}

			CardMetaAtom article = cardData.getAtom(position);

			View view = createView(article);
			container.addView(view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page view is handed to releaseView; instantiateItem creates a fresh view for
			// each page rather than reusing this one.
			releaseView((View) object);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a child started with request code 1 that also returns result code 1 triggers a
		// redraw of the pages.
		if (requestCode == ARTICLE_STATUS_CHANGE && resultCode == ARTICLE_STATUS_CHANGE && articleAdapter != null)
			articleAdapter.notifyDataSetChanged();
	}
}
