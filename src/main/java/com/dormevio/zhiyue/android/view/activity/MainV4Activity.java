/*
 * Shows the home cards in a FlipPageNewView driven by a BaseAdapter, using the same load and
 * page-more cycle as the pager version. A fresh load with cards replaces the adapter, and getView
 * asks for the next batch when the shown position nears the end. Each page view is built fresh
 * with createView, and a recycled view is handed back through releaseView.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.view.FlipPageNewView;

/**
 * 
 * 主页（3D版）
 * 
 */
public class MainV4Activity extends BaseCardMainActivity implements
		FrameActivity.FrameHeader3btn {

	private FlipPageNewView flipPageView;
	private ArticleAdapter articleAdapter;
	private static final int ARTICLE_STATUS_CHANGE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must come before super.onCreate and init, which then look up views in
		// main_v4.
		setContentView(R.layout.main_v4);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		flipPageView = (FlipPageNewView) findViewById(R.id.main_pic);
		getCardLinkNew(true, true);
	}

	@Override
	protected void beforeReloadPage() {
		// The null check covers a reload before init has found the flip view.
		if (flipPageView != null)
			flipPageView.setAdapter(null);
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

		// Unlike the pager version, a null or empty result leaves the previous adapter attached
		// and changes no menu touch mode.
		if (cardLink != null && cardLink.size() != 0) {
			articleAdapter = new ArticleAdapter(cardLink);
			flipPageView.setAdapter(articleAdapter);
			articleAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void afterGetCardLinkMore(Integer newCount) {
		super.afterGetCardLinkMore(newCount);
		// Zero or fewer new cards ends paging; otherwise the adapter redraws over the enlarged
		// CardLink.
		if (newCount <= 0)
			setHasMoreData(false);
		else
			articleAdapter.notifyDataSetChanged();
	}

	private class ArticleAdapter extends BaseAdapter {

		private CardLink cardData;

		public ArticleAdapter(CardLink cardData) {
			this.cardData = cardData;
		}

		@Override
		public int getCount() {
			return cardData.atomSize();
		}

		@Override
		public Object getItem(int position) {
			// Item and id are both just the position; getView looks the card up by position
			// itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// With 20 cards and minCards of 4, rendering position 16 leaves 4 and starts loading
			// more, unless a load is already running.
			if (isHasMoreData() && !isGettingMore()) {
				int itemsLeft = flipPageView.getAdapter().getCount() - position;
				if (itemsLeft <= minCards)
					getCardLinkMore();
			}

			// A recycled view is released, not reused; every call creates a new view for the
			// position.
			if (convertView != null)
				releaseView(convertView);

			CardMetaAtom article = cardData.getAtom(position);

			View view = createView(article);
			return view;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ARTICLE_STATUS_CHANGE && resultCode == ARTICLE_STATUS_CHANGE && articleAdapter != null)
			articleAdapter.notifyDataSetChanged();
	}

}
