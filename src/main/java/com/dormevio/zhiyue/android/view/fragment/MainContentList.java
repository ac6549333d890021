/*
 * Abstract list screen that sizes article thumbnails from the screen width and binds an adapter
 * over the inherited data list to its ListView. initView first asks the subclass for the row
 * layout and title image size, then derives a three-per-row image grid, then installs the adapter;
 * rows are inflated from that layout on demand. list must already be assigned when initView runs,
 * since it is dereferenced without a check.
 */
package com.dormevio.zhiyue.android.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

public abstract class MainContentList extends MainContent {
	
	private static final int HOLDER_LAYOUT_RES = R.layout.main_list;
	
	private static final String TAG = "MainContentListFragment";
	
	/**
	 * 图帖图片的宽高比例
	 */
	private static final float FRAME_IMG_HEIGH_WIDTH_RATIO = 0.75f;

	/**
	 * 默认满屏数量
	 */
	private static final int DEFAULT_PAGE_SIZE = 20;

	ListAdapter adapter;
	
	ListView list;
	
	/**
	 * Row layout id supplied by the subclass; it is 0 until initView runs, and getView inflates
	 * it, so rows must not be requested earlier.
	 */
	int listItemLayoutRes = 0;
	
	/**
	 * 图帖单张图片框的宽度（一行三张）
	 */
	private int frameImgFrameWidth;
	 
	/**
	 * 图帖单张图片框的高度
	 */
	private int frameImgFrameHeight;
	/**
	 * 图片x轴差异间隙
	 */
	private int frameImgFramePaddingOnX;
	/**
	 * 图片y轴差异间隙
	 */
	private int frameImgFramePaddingOnY;
	
	/**
	 * 实际缩略图的宽，排除边角的耗损
	 */
	private int frameImgWidth;
	
	/**
	 * 实际用于缩略图的高，排除边到的耗损
	 */
	private int frameImgHeight;
	
	private float titleWidthWithPic = 0;
	
	private float titleWidthWithoutPic =0; 
	
	private int titleImgWidth = 0;
	
	private int titleImgHeight = 0;
	
	
	public MainContentList(Activity act) {
		super(act);
	}
	
	
	@Override
	protected void initView() {
		listItemLayoutRes= getListItemLayoutResourceId();
		
		this.titleImgWidth = initTitleImageWidth();
		this.titleImgHeight = initTitleImageHeight();
		// Three frames share one row: screen width minus both edge insets and one spacing, divided
		// by 3 with integer division. Example: 720 px wide, 16 px edge, 8 px spacing gives (720 -
		// 32 - 8) / 3 = 226 px, and a height of (int)(226 * 0.75) = 169 px.
		frameImgFrameWidth = (displayMetrics.widthPixels
				- getResources().getDimensionPixelSize(R.dimen.article_item_edge_size_x) * 2
				- getResources().getDimensionPixelSize(
						R.dimen.article_item_frame_img_spacing)) / 3;
		frameImgFrameHeight = (int) (frameImgFrameWidth * FRAME_IMG_HEIGH_WIDTH_RATIO);
		// Padding is applied on both sides of each axis, hence the doubling; with 4 px padding the
		// 226 x 169 frame leaves a 218 x 161 image.
		frameImgFramePaddingOnX = getResources().getDimensionPixelSize(R.dimen.article_item_img_frame_padding) * 2;
		frameImgFramePaddingOnY = getResources().getDimensionPixelSize(R.dimen.article_item_img_frame_padding) * 2;
		
		frameImgWidth = frameImgFrameWidth - frameImgFramePaddingOnX;
		frameImgHeight = frameImgFrameHeight - frameImgFramePaddingOnY;
		
		adapter = new ListAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	/**
	 * Called once from initView before any size is derived; the result is kept in
	 * listItemLayoutRes and inflated for every new row.
	 */
	protected abstract int getListItemLayoutResourceId();

	protected abstract int initTitleImageHeight();

	protected abstract int initTitleImageWidth();

	/**
	 * Exposes the inherited data list by index; item ids are just positions, so they change when
	 * the list is reordered or trimmed.
	 */
	private class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layout;
			// Inflates a fresh row only when the ListView offers no recycled view; the root of the
			// row layout must be a LinearLayout or the cast throws ClassCastException.
			if (convertView == null) {
				LayoutInflater inflator = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layout = (LinearLayout) inflator.inflate(listItemLayoutRes,
						null);
			} else {
				layout = (LinearLayout) convertView;
			}
			new ViewHolder(layout);
			return layout;
		}

		/**
		 * Looks up each known child of a row by id; findViewById returns null for ids the subclass
		 * layout does not contain, so any of these fields may be null.
		 */
		private class ViewHolder {
			TextView articleId;
			TextView articleTitle;
			TextView articleHotCount;
			ImageView articleHotIcon;

			TextView articleTime;

			// for single title image
			View articleTitleImageFrame;
			ImageView articleTitleImage;

			// for owner info
			View ownerField;
			TextView ownerMsg;

			// for multiple images
			View articleImagesHolder;
			FrameLayout articleImageFrame1, articleImageFrame2,
					articleImageFrame3;
			ImageView articleImage1, articleImage2, articleImage3;

			ViewHolder(View view) {
				articleId = (TextView) view
						.findViewById(R.id.article_item_id);
				articleTitle = (TextView) view
						.findViewById(R.id.article_item_title);

				articleHotCount = (TextView) view
						.findViewById(R.id.hit_count_num);
				articleHotIcon = (ImageView) view.findViewById(R.id.hit_count_ico);

				articleTime = (TextView) view
						.findViewById(R.id.article_item_time);

				// for title image
				articleTitleImageFrame = view.findViewById(R.id.img_frame);
				articleTitleImage = (ImageView) view
						.findViewById(R.id.article_item_img);

				// for owners
				ownerField = view.findViewById(R.id.owner_field);
				ownerMsg = (TextView) view.findViewById(R.id.owner_msg);

				// for multiple images
				articleImagesHolder = view
						.findViewById(R.id.article_images_holder);
				articleImageFrame1 = (FrameLayout) view
						.findViewById(R.id.img_frame1);
				articleImageFrame2 = (FrameLayout) view
						.findViewById(R.id.img_frame2);
				articleImageFrame3 = (FrameLayout) view
						.findViewById(R.id.img_frame3);
				articleImage1 = (ImageView) view
						.findViewById(R.id.article_item_img1);
				articleImage2 = (ImageView) view
						.findViewById(R.id.article_item_img2);
				articleImage3 = (ImageView) view
						.findViewById(R.id.article_item_img3);
			}

		}
	}

}
