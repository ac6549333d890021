/*
 * Shows a swipeable banner of headline images with a title line and a row of dot indicators, and
 * reports page clicks and scroll state to a Listerner. The constructor inflates the layout, sets
 * the pager height from the width and attaches the adapter and page listener. setData hands a card
 * link to the adapter and compares the old and new headline lists. Only when they differ does it
 * recycle old images and rebuild the dots and title. The pages themselves are rebuilt only when
 * notifyDataSetChanged is called.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.main.card.CardLinkWrapper;

import java.util.List;

public class MainListHeadLine {

	public static interface Listerner {
		void onPageScrollStateChanged(int state, int currentItemPosition);

		void onPageClick(CardMetaAtom card);
	}

	final static String TAG = "MainListHeadLine";

	/**
	 * Height over width (9/16), so a width of 720 px gives a pager height of 405.
	 */
	public final static float ratio = 0.5625f;

	final Listerner listerner;
	final Context context;
	final LayoutInflater inflater;
	final ZhiyueScopedImageFetcher imageFetcher;
	final RelativeLayout holder;
	final ViewPager pager;
	final TextView title;
	final LinearLayout nav;

	ImageView[] navImageViews;
	/**
	 * Root of the inflated layout, which getView hands to the caller to place.
	 */
	ViewGroup v;

	HeadLineAdapter headLineAdapter;

	private final int width;
	private final int height;

	public MainListHeadLine(Context context, int width,
			ZhiyueScopedImageFetcher imageFetcher, Listerner listerner) {
		this.listerner = listerner;
		this.context = context;
		this.imageFetcher = imageFetcher;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.width = width;
		this.height = (int) (width * ratio);
		v = (ViewGroup) inflater.inflate(R.layout.headline, null);
		holder = (RelativeLayout) v.findViewById(R.id.headline);
		pager = (ViewPager) v.findViewById(R.id.headline_pager);
		title = (TextView) v.findViewById(R.id.headline_title);
		nav = (LinearLayout) v.findViewById(R.id.headline_nav);
		pager.getLayoutParams().height = height;
		this.pager.setOnPageChangeListener(new HeadLineChangeListener());

		headLineAdapter = new HeadLineAdapter();
		pager.setAdapter(headLineAdapter);
	}

	/**
	 * True when exactly one list is null, the sizes differ, or any pair at the same index is not
	 * equal. For example, [A, B] against [A, C] returns true at index 1, and two nulls return
	 * false.
	 */
	private boolean diff(List<HeadLine> data1, List<HeadLine> data2) {
		if (data1 == null || data2 == null) {
			if (data1 == null && data2 == null)
				return false;
			else
				return true;
		}

		if (data1.size() != data2.size())
			return true;

		for (int i = 0; i < data1.size(); i++) {
			HeadLine h1 = data1.get(i);
			HeadLine h2 = data2.get(i);
			if (!h1.equals(h2)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The old list is read before setCardLink so both versions can be compared. Pages are not
	 * rebuilt here; the caller also has to call notifyDataSetChanged.
	 */
	public void setData(CardLink cardLink) {
		List<HeadLine> oldData = headLineAdapter
				.getHeadLines();
		headLineAdapter.setCardLink(cardLink);
		List<HeadLine> newData = headLineAdapter
				.getHeadLines();
		boolean needRefresh = diff(oldData, newData);
		Log.d(TAG, "needRefresh = " + needRefresh);
		if (needRefresh) {
			// Images are recycled only when old headlines were showing.
			if (oldData != null && oldData.size() > 0)
				destoryAllImage();
			resetIndicator();
		}
	}

	public void notifyDataSetChanged() {
		headLineAdapter.notifyDataSetChanged();
	}

	private void destoryAllImage() {
		Log.d(TAG, "ViewUtils.recycleImageViewChilds(pager)");
		ImageWorker.recycleImageViewChilds(pager);
		if (navImageViews != null) {
			for (int i = 0; i < navImageViews.length; i++) {
				ImageView image = navImageViews[i];
				if (image != null)
					ImageWorker.recycleImageViewChilds(image);
			}
		}
	}

	public ViewGroup getView() {
		return v;
	}

	/**
	 * Builds one dot per headline, each indicatorSize square with a left margin of indicatorEdge,
	 * and shows the first one focused. It then moves the pager to page 0 and shows the first
	 * headline's title. With no headlines, the dots are removed and the title keeps its text.
	 */
	private void resetIndicator() {
		int indicatorSize = context.getResources().getDimensionPixelSize(
				R.dimen.headline_pager_indicator_size);
		int indicatorEdge = context.getResources().getDimensionPixelSize(
				R.dimen.headline_pager_indicator_edge);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
		lp.setMargins(indicatorEdge, 0, 0, 0);

		nav.removeAllViews();
		if (headLineAdapter.getCount() > 0) {
			navImageViews = new ImageView[headLineAdapter.getCount()];
			for (int i = 0; i < headLineAdapter.getCount(); i++) {
				// This local nav shadows the field; this.nav below is the container that receives
				// the dots.
				ImageView nav = new ImageView(context);
				nav.setLayoutParams(lp);
				navImageViews[i] = nav;
				if (i == 0) {
					navImageViews[i]
							.setBackgroundResource(R.drawable.indicator_headline_pager_focus);
				} else {
					navImageViews[i]
							.setBackgroundResource(R.drawable.indicator_headline_pager_normal);
				}
				this.nav.addView(navImageViews[i]);
			}
			pager.setCurrentItem(0);
			List<HeadLine> headLines = headLineAdapter
					.getHeadLines();
			title.setText(headLines.get(0).getTitle());
		}
	}

	private class HeadLineChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			listerner.onPageScrollStateChanged(state, pager.getCurrentItem());
		}

		@Override
		public void onPageScrolled(int position, float pOffset,
				int pOffsetPixels) {
		}

		/**
		 * Keeps the title and dots in step with the page. It expects navImageViews to hold one
		 * entry per headline, as set up by resetIndicator.
		 */
		@Override
		public void onPageSelected(int position) {
			List<HeadLine> headLines = headLineAdapter
					.getCardLink().getHeadLines();
			title.setText(headLines.get(position).getTitle());
			for (int i = 0; i < navImageViews.length; i++) {
				navImageViews[position].setBackgroundResource(R.drawable.indicator_headline_pager_focus);
				if(position!=i){
					navImageViews[i].setBackgroundResource(R.drawable.indicator_headline_pager_normal);
				}
			}
		}

	}

	private class HeadLineAdapter extends PagerAdapter {

		/**
		 * Starts with no card link; setCardLink fills it later, and getCount reads the headline
		 * count from it.
		 */
		CardLinkWrapper cardLink = new CardLinkWrapper(null);
		
		public CardLink getCardLink() {
			return cardLink.getCardLink();
		}
		
		public void setCardLink(CardLink cardLink) {
			this.cardLink.setCardLink(cardLink);
		}

		public List<HeadLine> getHeadLines() {
			return cardLink.getHeadLines();
		}

		@Override
		public int getCount() {
			return cardLink.getHeadLineCount();
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view is also the key object returned to the pager, which is why
			// isViewFromObject compares identity.
			View view = inflater.inflate(R.layout.headline_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.img);

			// The image is loaded at the banner's width and computed height.
			imageFetcher.loadImage(cardLink.getHeadLines().get(position)
					.getImageId(), width, height, imageView);

			container.addView(view);

			// The card atom is looked up by the headline's item id. If there is none, the page
			// gets no click handler.
			final CardMetaAtom atom = cardLink.getCardLink().getAtom(cardLink.getHeadLines().get(position).getItemId());
            if (atom != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listerner.onPageClick(atom);
                    }
                });
            } else {
                view.setOnClickListener(null);
            }

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			// The page's image views go to ImageWorker for recycling before the page leaves the
			// container.
			ImageWorker.recycleImageViewChilds((View) view);
			container.removeView((View) view);
		}

		// Need this to trigger notifyDataSetChanged
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
