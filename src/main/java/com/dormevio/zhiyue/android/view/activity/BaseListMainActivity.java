/*
 * An abstract Android activity that shows article cards in a pull-to-refresh list, with an
 * optional swipeable headline block in the first row. Creation computes pixel sizes from the
 * display metrics and starts the first load. The inherited fetch flow then calls the before/after
 * hooks here, which swap in a fresh adapter, manage the load-more footer and persist the
 * last-update label. The inner adapter lays out each CardMetaAtom row with three bottom images,
 * one right-side title image, or no image, and shrinks and splits titles that are too long.
 * Subclasses supply the row layout and the title-image size.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.MessageUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public abstract class BaseListMainActivity extends BaseMainActivity
		implements FrameActivity.FrameHeader3btn {

	private static final String TAG = "BaseListMainActivity";

	/** 每次读取文章的默认条数 */
	private static final int DEFAULT_PAGE_SIZE = 20;

	/**
	 * Bottom image frames are 3:4 (height:width); for example, a 336 px wide frame gets a height
	 * of (int)(336 * 0.75) = 252 px.
	 */
	private static final float FRAME_IMG_HEIGH_WIDTH_RATIO = 0.75f;

	/** 含标题图的标题长度阈值 */
	private float titleWidthWithPic = 0;
	
	/** 不含标题图的标题长度阈值 */
	private float titleWidthWithoutPic = 0;
	
	/** 作者头像尺寸 */
	private int avatarWidth = 0;
	private int avatarHeight = 0;

	/** 列表条目标题图片尺寸 */
	private int titleImgWidth = 0;
	private int titleImgHeight = 0;

	private LastUpdateTime lastUpdateTime;
	
	/** 每个图片的尺寸 */
	private int frameImgFrameWidth;
	private int frameImgFrameHeight;
	private int frameImgWidth;
	private int frameImgHeight;

	/** 图片周围框宽度 */
	private int frameImgFramePaddingOnX;
	private int frameImgFramePaddingOnY;

	private PullToRefreshListView articleListView;
	private ArticleAdapter articleAdapter;
	private View loadMoreView;

	/**
	 * While the headline pager reports any nonzero scroll state, the list's click and focus are
	 * turned off, so a horizontal swipe does not also count as a tap on the list row underneath.
	 */
	private MainListHeadLine.Listerner headlineEventListerner = new MainListHeadLine.Listerner() {
		private boolean isOnHeadLineTouch = false;

		/**
		 * 在头条被翻动时，取消列表的点击和焦点
		 */
		@Override
		public void onPageScrollStateChanged(int state,int position) {
			isOnHeadLineTouch = state != 0;
			articleListView.setClickable(!isOnHeadLineTouch);
			articleListView.setFocusable(!isOnHeadLineTouch);
		}

		@Override
		public void onPageClick(CardMetaAtom article) {
			// A tap on a headline page opens that page's article, just as a tap on a normal row
			// does.
			gotoArticle(article);
		}

	};

	// ****************************************
	// Activity & Lifetime
	// ****************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before the superclass onCreate runs, so R.layout.main is already in
		// place for it; init then looks up main_list in that layout.
		setContentView(R.layout.main);
		super.onCreate(savedInstanceState);

		// Init components
		init();
	}

	private void init() {
		menu.setTouchModeAbove(0);
		loadMoreView = getInflater().inflate(R.layout.in_load_more_item, null);
		// The 100 dp and 30 dp reserves are subtracted in pixels. For example, at 1080 px width
		// and density 3 this gives 1080 - 300 = 780 px with a title image and 1080 - 90 = 990 px
		// without one.
		titleWidthWithPic = displayMetrics.widthPixels
				- 100 * displayMetrics.density;
		titleWidthWithoutPic = displayMetrics.widthPixels
				- 30 * displayMetrics.density;
		avatarWidth = (int) (30 * displayMetrics.density);
		avatarHeight =  (int) (30 * displayMetrics.density);
		// These subclass hooks run here, after the layout exists, and their values are read once
		// per activity.
		titleImgWidth = initItemImageWidth();
		titleImgHeight = initItemImageHeight();
		
		// The row width, less both edge margins and one spacing, is split three ways with integer
		// division. For example, (1080 - 2*30 - 12) / 3 = 336 px per frame. The image size is the
		// frame size minus twice the frame padding on each axis, so a 4 px padding gives 328 x 244
		// px.
		frameImgFrameWidth = (displayMetrics.widthPixels
				- getResources().getDimensionPixelSize(
						R.dimen.article_item_edge_size_x) * 2 - getResources()
				.getDimensionPixelSize(R.dimen.article_item_frame_img_spacing)) / 3;
		frameImgFrameHeight = (int) (frameImgFrameWidth * FRAME_IMG_HEIGH_WIDTH_RATIO);
		frameImgFramePaddingOnX = getResources().getDimensionPixelSize(
				R.dimen.article_item_img_frame_padding) * 2;
		frameImgFramePaddingOnY = getResources().getDimensionPixelSize(
				R.dimen.article_item_img_frame_padding) * 2;
		frameImgWidth = frameImgFrameWidth - frameImgFramePaddingOnX;
		frameImgHeight = frameImgFrameHeight - frameImgFramePaddingOnY;
		
		// Add article list view listener
		articleListView = (PullToRefreshListView) findViewById(R.id.main_list);
		// A pull gesture reloads with both flags false, while the first load from init passes true
		// for both.
		articleListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						getCardLinkNew(false, false);
					}
				});

		// Get article
		getCardLinkNew(true, true);
	}

	/**
	 * Runs before a page reload. It stops any refresh spinner, drops the footer and the adapter,
	 * and hides the list. The null check covers a call that comes before init has found the list.
	 */
	@Override
	protected void beforeReloadPage() {
		// Clear data
		if (articleListView != null) {
			articleListView.onRefreshComplete();
			articleListView.getRefreshableView().removeFooterView(loadMoreView);
			articleListView.setAdapter(null);
			articleListView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void beforeGetCardLinkNew() {
		// The footer is removed here because afterGetCardLinkNew adds it again when a full page
		// arrives. Without this, a second refresh could attach it twice.
		if (articleListView != null) {
			articleListView.getRefreshableView().removeFooterView(loadMoreView);
		}
		findViewById(R.id.no_item_msg).setVisibility(View.GONE);
		ViewUtils.showLoadingField(this);

		// 恢复最后更新时间信息
		lastUpdateTime = ((ZhiyueApplication) getApplication())
				.grabClipLastUpdateTime(getPageTag());
		articleListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				lastUpdateTime.toString());
	}

	private String getPageTag() {
		// The tag joins data type and clip id with an underscore, so each list keeps its own
		// last-update time.
		return getDataType() + "_" + getClipId();
	}

	@Override
	protected void beforeGetCardLinkMore() {
		ViewUtils.hideLoadingField(this);
	}

	@Override
	protected void afterGetCardLinkNew(CardLink cardData, boolean isCache) {
		ViewUtils.hideLoadingField(this);
		// The refresh spinner is stopped on every result, so an empty result does not leave it
		// spinning.
		articleListView.onRefreshComplete();

		// A null or empty result shows the no-item message in place of the list and skips building
		// an adapter.
		if (cardData == null || cardData.size() == 0) {
			findViewById(R.id.no_item_msg).setVisibility(View.VISIBLE);
			articleListView.setVisibility(View.GONE);
			return;
		}

		articleListView.setVisibility(View.VISIBLE);
		findViewById(R.id.no_item_msg).setVisibility(View.GONE);

		final CardLink myCardData = cardData;

		// Cached data leaves the timestamp alone, so the label keeps showing when data last came
		// from the network.
		if (!isCache) {
			refreshLastUpdateTime();
		}

		// A new adapter is built on every new-data result. Its headline controller is created
		// lazily, so the old one is not reused.
		articleAdapter = new ArticleAdapter(cardData);
		// The footer is shown only when a full page of 20 or more arrived: 20 atoms add it, 19 do
		// not. It is added before setAdapter because older ListView versions accept footers only
		// before an adapter is set.
		if (myCardData.size() >= DEFAULT_PAGE_SIZE) {
			articleListView.getRefreshableView().addFooterView(loadMoreView);
		}
		articleListView.setAdapter(articleAdapter);
		articleListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A more-request starts only when no fetch is running and more data is reported.
				// The last-visible check uses the list's count, which includes header and footer
				// views, so it triggers when the footer itself scrolls into view.
				if (!isGettingMore() && isHasMoreData()) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						getCardLinkMore();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		articleListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// List positions count header views, so the header count is subtracted to
						// get the atom index. For example, with one header, position 3 opens atom
						// 2, and taps on the headers themselves do nothing.
						if (articleListView.getRefreshableView()
								.getHeaderViewsCount() <= position) {
							int adapterItemCount = myCardData.atomSize();
							// Positions past the last atom, such as the load-more footer, fall
							// outside this range and are ignored.
							if (adapterItemCount >= 0
									&& position < adapterItemCount
											+ articleListView
													.getRefreshableView()
											.getHeaderViewsCount()) {
								gotoArticle(myCardData.getAtom(position
										- articleListView
												.getRefreshableView()
												.getHeaderViewsCount()));
							}
						}
					}
				});
		// This goes through the overridden notifyDataSetChanged, which also passes the card data
		// to the headline controller when headlines exist.
		articleAdapter.notifyDataSetChanged();

	}

	/**
	 * Stamps the entry with the current time and stores it through the application. It then
	 * updates the pull label, so the next refresh shows this time.
	 */
	private void refreshLastUpdateTime() {
		lastUpdateTime.setName(getPageTag());
		lastUpdateTime.setTime(System.currentTimeMillis());
		// 持久化最后更新时间信息
		((ZhiyueApplication) getApplication())
				.restoreLastUpdateTimes(lastUpdateTime);

		// 刷新
		articleListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				lastUpdateTime.toString());
	}

	@Override
	protected void afterGetCardLinkMore(Integer getCount) {
		// A positive count redraws the rows with the appended atoms. Zero or a negative count
		// removes the footer, which ends further load-more attempts from it. The Integer is
		// unboxed, so it must not be null.
		if (getCount > 0) {
			articleAdapter.notifyDataSetChanged();
		} else {
			articleListView.getRefreshableView().removeFooterView(loadMoreView);
		}
	}

	@Override
	protected void afterGetCardLinkNewError(Exception e) {
		ViewUtils.hideLoadingField(this);
		articleListView.onRefreshComplete();

		// Network loss gets its own notice. A message equal to "error type", ignoring case, is
		// shown as is. Anything else is prefixed, and a null message is printed as the text
		// "null".
		if (e instanceof NetworkUnusableException)
			MessageUtils.notifyNetWorkUnusable(this);
		else if (e.getMessage() != null
				&& e.getMessage().equalsIgnoreCase("error type")) {
			MessageUtils.notifyFailed(this, "error type");
		} else {
			MessageUtils.notifyFailed(this, "获取数据失败：" + e.getMessage());
		}
	}

	@Override
	protected void afterGetCardLinkMoreError(Exception e) {
		// Uses the same message rules as the new-data error. The loading field and spinner are
		// left alone because beforeGetCardLinkMore already hid the loading field.
		if (e instanceof NetworkUnusableException)
			MessageUtils.notifyNetWorkUnusable(this);
		else if (e.getMessage() != null
				&& e.getMessage().equalsIgnoreCase("error type")) {
			MessageUtils.notifyFailed(this, "error type");
		} else {
			MessageUtils.notifyFailed(this, "获取数据失败：" + e.getMessage());
		}
	}

	/**
	 * 获取列表项布局资源ID。
	 */
	protected abstract int getListItemLayoutResourceId();

	/**
	 * 返回列表项图片宽度。与列表项布局有关。
	 */
	protected abstract int initItemImageWidth();
	
	/**
	 * 返回列表项图片高度。与列表项布局有关。
	 */
	protected abstract int initItemImageHeight();

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When an opened article returns request code ARTICLE_STATUS_CHANGE with result 1, the
		// rows are redrawn so they show the changed state.
		if (requestCode == ARTICLE_STATUS_CHANGE && resultCode == 1) {
			if (articleAdapter != null) {
				articleAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Its count equals the atom count. When headlines exist, row 0 shows the headline view in
	 * place of atom 0's row.
	 */
	private class ArticleAdapter extends BaseAdapter {
		private MainListHeadLine headLineController;
		private CardLink cardData;
		public ArticleAdapter(CardLink cardData) {
			this.cardData = cardData;
		}
		
		private static final int TYPE_HEADLINE = 1;
		private static final int TYPE_ITEM = 0;
		public int getItemViewType(int position) {
			// Only position 0 can be the headline type. Reporting two view types keeps the
			// recycler from handing the headline view to a normal row.
			if (position == 0&&cardData.getHeadLines() != null&&cardData.getHeadLines().size()>0)
				return TYPE_HEADLINE;
			else
				return TYPE_ITEM;
		}
		public int getViewTypeCount() {
			if (cardData.getHeadLines() != null&&cardData.getHeadLines().size()>0)
				return 2;
			else
				return 1;
		}


		@Override
		public int getCount() {
			return cardData.atomSize();
		}

		@Override
		public Object getItem(int position) {
			// Both the item and the id are the position itself, not the atom, so callers must look
			// atoms up through cardData.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			// Pushes the current card data to the headline controller before the list redraws, so
			// the headline pages and the rows stay in step.
			if (cardData.getHeadLines() != null&&cardData.getHeadLines().size()>0){
				getHeadLineController().setData(cardData);
				getHeadLineController().notifyDataSetChanged();
			}
			super.notifyDataSetChanged();
		}
		private class ViewHolder {
			// Basic field
			TextView articleId;
			TextView articleTitle;
			TextView articleHotCount;
			ImageView articleHotIcon;
			TextView articleTime;

			// Image on the right side
			ImageView articleTitleImage;
			FrameLayout articleTitleImageFrame;

			// Article images on the bottom
			LinearLayout articleImagesHolder;
			FrameLayout articleImageFrame1;
			FrameLayout articleImageFrame2;
			FrameLayout articleImageFrame3;
			ImageView articleImage1;
			ImageView articleImage2;
			ImageView articleImage3;

			// owner field
			View ownerField;
			TextView ownerMsg;
		}

		private MainListHeadLine getHeadLineController(){
			if (headLineController == null){
				// Created once per adapter, sized to the full screen width, and given the shared
				// listener that blocks list taps during swipes.
				headLineController = new MainListHeadLine(getBaseContext(), displayMetrics.widthPixels, getImageFetcher(), headlineEventListerner);
				headLineController.setData(cardData);
			}
			return headLineController;
		}

		
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == TYPE_HEADLINE){
				return getHeadLineController().getView();
			}else{
				CardMetaAtom article = cardData.getAtom(position);
				// A recycled view is rebound only when it cannot be matched to this article. That
				// happens when the view is new or untagged, the article has no id, or the holder's
				// hidden id text differs. A view already showing this article's id is returned
				// unchanged.
				if (convertView == null
					|| convertView.getTag() == null
					|| article.getArticleId() == null
					|| !article.getArticleId().equals(
							((ViewHolder) convertView.getTag()).articleId.getText())
							) {
			
				if (convertView == null) {
					convertView = getInflater().inflate(
							getListItemLayoutResourceId(), null);
	
					// Create View
					ViewHolder holder = new ViewHolder();
					holder.articleId = (TextView) convertView
							.findViewById(R.id.article_item_id);
					holder.articleTitle = (TextView) convertView
							.findViewById(R.id.article_item_title);
					holder.articleHotCount = (TextView) convertView
							.findViewById(R.id.hit_count_num);
					holder.articleHotIcon = (ImageView) convertView
							.findViewById(R.id.hit_count_ico);
					holder.articleTime = (TextView) convertView
							.findViewById(R.id.article_item_time);
	
					// Article image
					holder.articleTitleImage = (ImageView) convertView
							.findViewById(R.id.article_item_img);
					holder.articleTitleImageFrame = (FrameLayout) convertView
							.findViewById(R.id.img_frame);
	
					// Owner Field
					holder.ownerField = convertView
							.findViewById(R.id.owner_field);
					holder.ownerMsg = (TextView) convertView
							.findViewById(R.id.owner_msg);
	
					// Init extension part
					holder.articleImagesHolder = (LinearLayout) convertView
							.findViewById(R.id.article_images_holder);
					holder.articleImageFrame1 = (FrameLayout) convertView
							.findViewById(R.id.img_frame1);
					holder.articleImageFrame2 = (FrameLayout) convertView
							.findViewById(R.id.img_frame2);
					holder.articleImageFrame3 = (FrameLayout) convertView
							.findViewById(R.id.img_frame3);
					holder.articleImage1 = (ImageView) convertView
							.findViewById(R.id.article_item_img1);
					holder.articleImage2 = (ImageView) convertView
							.findViewById(R.id.article_item_img2);
					holder.articleImage3 = (ImageView) convertView
							.findViewById(R.id.article_item_img3);
	
					convertView.setTag(holder);
				} else {
					// Clear unused field's status
					resetView(convertView);
				}
	
				ViewHolder holder = (ViewHolder) convertView.getTag();
				// Title text
				TextView titleTextView = holder.articleTitle;
	
				// The title is measured at the normal title font size; setTitle compares this
				// width against the threshold for the chosen layout.
				float titleViewWidth = ViewUtils.getDesiredWidthOfTextView(
						getResources()
								.getDimension(R.dimen.font_size_title), article.getArticleTitle());
				
				holder.articleId.setText(article.getArticleId());
	
				// Hot count
				if (article.getHotCount() > 0) {
					holder.articleHotIcon.setVisibility(View.VISIBLE);
					holder.articleHotCount.setVisibility(View.VISIBLE);
					holder.articleHotCount.setText(String.valueOf(article
							.getHotCount()));
				} else {
					holder.articleHotIcon.setVisibility(View.INVISIBLE);
					holder.articleHotCount.setVisibility(View.INVISIBLE);
				}
	
				// Change format of date.
				holder.articleTime.setText(DateUtils.friendDate(article
						.getArticle().getArticleTime()));
				// Show owner message
				if (article.getArticle().getNote() != null) {
					String noteMsg = article.getArticle().getNote()
							.getNoteText();
					if (StringUtils.isNotBlank(noteMsg)) {
						holder.ownerField.setVisibility(View.VISIBLE);
						holder.ownerMsg.setText(noteMsg);
					} else
						holder.ownerField.setVisibility(View.GONE);
				} else
					holder.ownerField.setVisibility(View.GONE);
	
				// Different layout with different condition.
				// 1. At least 3 images and show type 1 : images on bottom
				// frames
				// 2. Otherwise with a title image : image on right frame
				// 3. Otherwise : no image
				int showType = article.getArticle().getShowType();
				List<ImageInfo> imageUrls = article.getArticle().getContent()
						.getImageInfos();
	
				// For example, three or more images with showType 1 go to the bottom frames. Four
				// images with showType 0 fall through to the right-side image if the article has a
				// non-blank image id, and to no image otherwise.
				boolean imagesOnBottom = (imageUrls != null
						&& imageUrls.size() >= 3 && showType == 1);
	
				if (imagesOnBottom) {
					holder.articleTitleImageFrame.setVisibility(View.GONE);
					setExtendList(holder, imageUrls);
					setTitle(titleTextView, titleViewWidth, article.getArticleTitle(),
						false);
				} else {
					// Article Image
					if (StringUtils.isNotBlank(article.getArticle().getImageId())) {
						setArticleTitleImage(holder, article);
						setTitle(titleTextView, titleViewWidth, article.getArticleTitle(),
							true);
					} else {
						holder.articleTitleImageFrame.setVisibility(View.GONE);
						setTitle(titleTextView, titleViewWidth, article.getArticleTitle(),
							false);
					}
				}
			}
				return convertView;
			}
		
		}

	
		/**
		 * Makes the right frame visible. When the image's size is known, ImageUtils works out the
		 * fetch size from the frame, its padding and the title-image size. When it is not known,
		 * the image is fetched at twice the title-image size in each direction.
		 */
		private void setArticleTitleImage(ViewHolder holder,
				CardMetaAtom article) {
			holder.articleTitleImageFrame.setVisibility(View.VISIBLE);
			// 按图片框尺寸计算图片加载尺寸

			ViewGroup.LayoutParams imgFrameLp = holder.articleTitleImageFrame
					.getLayoutParams();
			ViewGroup.LayoutParams imgLp = holder.articleTitleImage.getLayoutParams();
			
			ImageInfo imageInfo = article.getArticle().getImageInfo(
					article.getArticle().getImageId());
			
			if (imageInfo != null) {
				ImageUtils.ImageDrawInfo imageDrawInfo = ImageUtils.fixRectOptimizeDrawInfoForStart(
						imgFrameLp, frameImgFramePaddingOnX,
						frameImgFramePaddingOnY, imgLp, imageInfo.getWidth(),
						imageInfo.getHeight(), titleImgWidth, titleImgHeight);

				getImageFetcher().loadImage(article.getArticle().getImageId(),
						imageDrawInfo.imageFetcherWidth,
						imageDrawInfo.imageFetcherHeight, holder.articleTitleImage);
			} else {
				Log.d(TAG, "setArticleTitleImage, image not found, id = " + article.getArticle().getImageId());
				getImageFetcher().loadImage(article.getArticle().getImageId(),
						titleImgWidth * 2, titleImgHeight * 2,
						holder.articleTitleImage);
			}
		}

		/**
		 * Reads only the first three images; getView calls this only when there are at least
		 * three. The holder height is set back to the frame height worked out in init.
		 */
		private void setExtendList(ViewHolder holder,
				List<ImageInfo> imageUrls) {
			// Extended list part
			holder.articleTitleImageFrame.setVisibility(View.GONE);
			holder.articleImagesHolder.setVisibility(View.VISIBLE);
			holder.articleImagesHolder.getLayoutParams().height = frameImgFrameHeight;
			// Image 1
			setExtendListItem(holder.articleImage1, holder.articleImageFrame1,
					imageUrls.get(0));

			// Image 2
			setExtendListItem(holder.articleImage2, holder.articleImageFrame2,
					imageUrls.get(1));

			// Image 3
			setExtendListItem(holder.articleImage3, holder.articleImageFrame3,
					imageUrls.get(2));
		}

		/**
		 * Each of the three images is fitted to the frame size minus its padding, computed once in
		 * init, using the image's own width and height.
		 */
		private void setExtendListItem(ImageView imgView,
				FrameLayout imgFrame, ImageInfo imageInfo) {
			// 获取图片布局
			ViewGroup.LayoutParams imgLp = imgView.getLayoutParams();
			// 获取图片框布局
			ViewGroup.LayoutParams frameLp = imgFrame.getLayoutParams();

			ImageUtils.ImageDrawInfo imageDrawInfo = ImageUtils.fixRectOptimizeDrawInfoForStart(
					frameLp, frameImgFramePaddingOnX, frameImgFramePaddingOnY,
					imgLp, imageInfo.getWidth(), imageInfo.getHeight(),
					frameImgWidth, frameImgHeight);

			Log.d(TAG, "setExtendListItem, imageId = " + imageInfo.getImageId());
			Log.d(TAG, "setExtendListItem, imageDrawInfo.imageFetcherWidth = " + imageDrawInfo.imageFetcherWidth);
			Log.d(TAG, "setExtendListItem, imageDrawInfo.imageFetcherHeight = " + imageDrawInfo.imageFetcherHeight);
			
			getImageFetcher().loadImage(imageInfo.getImageId(),
					imageDrawInfo.imageFetcherWidth,
					imageDrawInfo.imageFetcherHeight, imgView);
		}

		private void setTitle(TextView titleTextView, float titleViewWidth, String title,
				boolean inTwoRows) {
			// A row with a right-side image has less room, so it uses the smaller threshold. If
			// the title is too wide, it switches to the small font and is split to fit a two-line
			// budget of threshold*2 - 3*smallFont. For example, 780*2 - 3*42 = 1434 px.
			float threshold = inTwoRows ? titleWidthWithPic : titleWidthWithoutPic;
			if (titleViewWidth > threshold) {
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimensionPixelSize(R.dimen.font_size_title_small));
				String splitedTitle = ViewUtils.getSplitedTitle(titleTextView, title,
						threshold * 2 - 3
								* getResources().getDimensionPixelSize(
										R.dimen.font_size_title_small));
				titleTextView.setText(splitedTitle);
			} else {
				// 恢复默认参数
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimensionPixelSize(R.dimen.font_size_title));
				titleTextView.setText(title);
			}
		}

		
		/**
		 * Puts the default drawable in the title image and hides the bottom image strip. It also
		 * clears all three bottom images with resource 0, so a reused row starts with no old
		 * pictures.
		 */
		private void resetView(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			// 缺省一张图片
			holder.articleTitleImage
					.setImageResource(R.drawable.default_avatar);
			holder.articleTitleImage.setVisibility(View.VISIBLE);
			// 清空列表项图片
			holder.articleImagesHolder.setVisibility(View.GONE);
			holder.articleImagesHolder.getLayoutParams().height = frameImgFrameHeight;
			holder.articleImage1.setImageResource(0);
			holder.articleImage2.setImageResource(0);
			holder.articleImage3.setImageResource(0);
		}

	}

}
