/*
 * Feeds the article entries of a CardLink to an Android list, with an optional headline row at
 * position 0 that a lazily built MainListHeadLine draws. Callers set the picture style and the
 * headline, extended-image and video flags, then pass data through setData and
 * notifyDataSetChanged. The row count is cached and is recomputed only after one of those calls
 * resets it. getView either returns the headline's view or inflates or reuses an item row, keeps
 * its child views in a ViewHolder tag, and fills in title, hit count, time, note and pictures.
 * Pixel sizes for titles and pictures come from a MainListDrawInfo built once from the screen
 * metrics.
 */
package com.dormevio.zhiyue.android.view.activity.main.list;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.video.VideoPlayer;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.card.CardLinkWrapper;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;

import java.util.List;

/**
 * Holds no rows of its own: every lookup goes through cardData, so swapping the CardLink in
 * setData changes all rows at once.
 */
public class MainListAdapter extends BaseAdapter {

	static final String TAG = "MainListAdapter";

	final MainFrameContext context;
	final MainListDrawInfo drawInfo;

	/**
	 * View type ids must stay below getViewTypeCount, so TYPE_HEADLINE is returned only while that
	 * count is 2.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADLINE = 1;

	private CardLinkWrapper cardData; // 基础数据
	private MainListPicStyle listPicStyle; // 列表样式

	/**
	 * Stays null until getHeadLineController first needs it; notifyDataSetChanged relies on that
	 * null to skip refreshing a headline that was never built.
	 */
	private MainListHeadLine headLineController; // 头条控制器
	private boolean needExtendImgList; // 在标题下方需要显示列表
	private boolean needHeadline; // 需要头条
	private boolean supportVideo; // 支持视频
	// The rows the list was last told of, -1 until taken again: the feed's loader appends to the
	// CardLink on its own thread, so the list sees new rows only once notified.
	private int count = -1;

	/**
	 * Handed to the headline controller when it is built, and not used otherwise.
	 */
	final MainListHeadLine.Listerner headlineListerner;

	/**
	 * Receives the tap on a title image when that tap does not start video playback.
	 */
	IMainFrameEvent frameEvent;

	public MainListAdapter(MainFrameContext context, MainListHeadLine.Listerner headlineListerner, IMainFrameEvent frameEvent) {
		this.context = context;
		// All pixel sizes are fixed here from the metrics at construction time.
		this.drawInfo = new MainListDrawInfo(context.getContext(), context.getDisplayMetrics());
		// The wrapper object is kept for the adapter's life; setData only swaps the CardLink
		// inside it.
		this.cardData = new CardLinkWrapper(null);
		this.headlineListerner = headlineListerner;
		this.frameEvent = frameEvent;
	}

	/**
	 * No refresh is triggered, so the flag applies only to rows bound after it is set.
	 */
	public void setNeedExtendImgList(boolean needExtendImgList) {
		this.needExtendImgList = needExtendImgList;
	}

	public void setNeedHeadline(boolean needHeadline) {
		this.needHeadline = needHeadline;
		// needHeadline picks which count getCount reads, so the cached value must be recomputed.
		count = -1;
	}

	public void setSupportVideo(boolean supportVideo) {
		this.supportVideo = supportVideo;
	}

	public CardLink getCardData() {
		return cardData.getCardLink();
	}

	/**
	 * Must be set before the first item row is bound, because the layout and picture-size switches
	 * read it.
	 */
	public MainListAdapter setListPicStyle(MainListPicStyle listPicStyle) {
		this.listPicStyle = listPicStyle;
		return this;
	}

	@Override
	public int getItemViewType(int position) {
		// With a headline, position 0 is the headline and position 3 is an item row showing atom
		// 2; without one, every position is an item.
		return (position == 0 && hasHeadLine()) ? TYPE_HEADLINE : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// The answer depends on the current data as well as the flag, so it can change after
		// setData.
		return hasHeadLine() ? 2 : 1;
	}

	public int getCount() {
		// The count is cached until setData, setNeedHeadline or notifyDataSetChanged resets it to
		// -1. needHeadline chooses the wrapper's list count, and otherwise the atom count is used.
		if (count < 0)
			count = needHeadline ? cardData.getListCount() : cardData.getListAtomCount();
		return count;
	}

	public Object getItem(int position) {
		// The position itself serves as both item and id; rows are read from cardData by position
		// in getView.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public void notifyDataSetChanged() {
		// Reads the field rather than calling getHeadLineController, so a notify never creates a
		// controller that was not needed yet.
		if (headLineController != null) {
			getHeadLineController().setData(cardData.getCardLink());
			getHeadLineController().notifyDataSetChanged();
		}
		// Reset before super, so that the list's call back into getCount reads the new size.
		count = -1;
		super.notifyDataSetChanged();
	}

	public void clear() {
		// A null CardLink is passed through setData to the wrapper and to any headline controller.
		setData(null);
		notifyDataSetChanged();
	}

	public MainListAdapter setData(CardLink cardLink) {
		// The controller is updated both before and after the swap. hasHeadLine reads the old data
		// first and the new data second, so the controller gets the new link if either the old or
		// the new data has a headline.
		if (hasHeadLine()) {
			getHeadLineController().setData(cardLink);
		}
		this.cardData.setCardLink(cardLink);
		count = -1;
		if (hasHeadLine()) {
			getHeadLineController().setData(cardLink);
		}
		return this;
	}

	public boolean hasHeadLine() {
		return needHeadline && this.cardData.hasHeadLine();
	}

	private MainListHeadLine getHeadLineController() {
		if (headLineController == null) {
			// Built at full screen width with the shared image fetcher, then seeded with whatever
			// CardLink is current.
			headLineController = new MainListHeadLine(context.getContext(), context.getDisplayMetrics().widthPixels,
					context.getImageFetcher(), headlineListerner);
			headLineController.setData(cardData.getCardLink());
		}
		return headLineController;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		// The headline branch ignores convertView and always returns the controller's own single
		// view.
		if (getItemViewType(position) == TYPE_HEADLINE) {

			view = getHeadLineController().getView();

		} else {

			// Shifts past the headline row so the position indexes the CardLink's atoms.
			position = hasHeadLine() ? position - 1 : position;

			final CardMetaAtom article = cardData.getCardLink().getAtom(position);

			// Only views built by createView carry a ViewHolder tag. Any other view, such as a
			// recycled headline view, has its images recycled and is replaced by a new row.
			if (view == null || (view.getTag() == null)) {
				if (view != null) {
					ImageWorker.recycleImageViewChilds(view);
				}

				view = createView();
			} else {
				resetView(view);
			}

			final ViewHolder holder = (ViewHolder) view.getTag();
			// articleId is refreshed on every bind, so the holder always names the article it
			// currently shows.
			holder.articleId = article.getArticleId();

			// Measures the title as one line at the normal title font size; setTitle compares this
			// width against the width available.
			float titleViewWidth = ViewUtils.getDesiredWidthOfTextView(
					context.getSystemManagers().getDimensionPixelSize(R.dimen.font_size_title),
					article.getArticleTitle());

			if (article.getHotCount() > 0) {
				holder.articleHotIcon.setVisibility(View.VISIBLE);
				holder.articleHotCount.setVisibility(View.VISIBLE);
				holder.articleHotCount.setText(String.valueOf(article.getHotCount()));
			} else {
				// INVISIBLE rather than GONE keeps the hit-count space, so the time text does not
				// shift between rows.
				holder.articleHotIcon.setVisibility(View.INVISIBLE);
				holder.articleHotCount.setVisibility(View.INVISIBLE);
			}
			holder.articleTime.setText(DateUtils.friendDate(article.getArticle().getArticleTime()));

			if (article.getArticle().getNote() != null) {
				String note = article.getArticle().getNote().getNoteText();
				// The note area shows only for a non-blank note text; a missing note and a blank
				// one both hide it.
				if (StringUtils.isNotBlank(note)) {
					holder.ownerField.setVisibility(View.VISIBLE);
					holder.ownerMsg.setText(note);
				} else {
					holder.ownerField.setVisibility(View.GONE);
				}
			} else {
				holder.ownerField.setVisibility(View.GONE);
			}

			TextView titleTextView = holder.articleTitle;

			int showType = article.getArticle().getShowType();
			List<ImageInfo> imageInfos = article.getArticle().getContent().getImageInfos();
			
			// The three-picture strip needs the flag, showType 1 and at least three images; only
			// the first three are drawn. Example: five images with showType 1 show images 0 to 2,
			// while two images fall through to the single-picture or text-only branch.
			boolean enableExtendsList = needExtendImgList && imageInfos != null && imageInfos.size() >= 3
					&& showType == 1;
			if (enableExtendsList) {

				holder.articleTitleImageFrame.setVisibility(View.GONE);
				setExtendList(holder, imageInfos);
				setTitle(titleTextView, titleViewWidth, article.getArticleTitle(), false);

			} else if (StringUtils.isNotBlank(article.getArticle().getImageId())) {

				// A non-blank image id gives one title picture, which leaves the title the
				// narrower width.
				setArticleTitleImage(holder, article);
				setTitle(titleTextView, titleViewWidth, article.getArticleTitle(), true);

			} else {

				holder.articleTitleImageFrame.setVisibility(View.GONE);
				setTitle(titleTextView, titleViewWidth, article.getArticleTitle(), false);

			}

			// Only the PIC_TOPIC style shows or hides the video marker.
			if (listPicStyle == MainListPicStyle.PIC_TOPIC) {
				setArticleVideoImage(article, holder);
			}
		}

		return view;
	}

	/**
	 * The marker is null-checked because findViewById returns null when the inflated layout has no
	 * such view.
	 */
	public void setArticleVideoImage(CardMetaAtom article, ViewHolder holder) {
		if (article.getArticle().getContent().containsVideo()) {
			if (holder.videoIcon != null) {
				holder.videoIcon.setVisibility(View.VISIBLE);
			}
		} else {
			if (holder.videoIcon != null) {
				holder.videoIcon.setVisibility(View.GONE);
			}
		}
	}

	private void setArticleTitleImage(final ViewHolder holder, final CardMetaAtom atom) {
		holder.articleTitleImageFrame.setVisibility(View.VISIBLE);

		ViewGroup.LayoutParams imgFrameLp = holder.articleTitleImageFrame.getLayoutParams();
		ViewGroup.LayoutParams imgLp = holder.articleTitleImage.getLayoutParams();

		// The listener is replaced on every bind because the view is reused across articles, and
		// the anonymous class captures this row's atom.
		if (supportVideo && atom.getArticle().getContent().containsVideo()) {
			holder.articleTitleImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					VideoPlayer.startPlay(atom, context.context);
				}
			});
		} else {
			holder.articleTitleImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					frameEvent.gotoArticle(atom);
				}
			});
		}

		// With known image dimensions, the request size is computed from the frame and image
		// layout params, the frame padding and this style's slot size.
		ImageInfo imageInfo = atom.getArticle().getImageInfo(atom.getArticle().getImageId());

		if (imageInfo != null) {

			ImageUtils.ImageDrawInfo imageDrawInfo = ImageUtils.fixRectOptimizeDrawInfoForStart(imgFrameLp,
					drawInfo.getFrameImgFramePaddingOnX(), drawInfo.getFrameImgFramePaddingOnY(), imgLp,
					imageInfo.getWidth(), imageInfo.getHeight(), getTitleImgWidth(), getTitleImgHeight());

			context.getImageFetcher().loadImage(atom.getArticle().getImageId(), imageDrawInfo.imageFetcherWidth,
					imageDrawInfo.imageFetcherHeight, holder.articleTitleImage);
		} else {
			Log.d(TAG, "setArticleTitleImage, image not found, id = " + atom.getArticle().getImageId());
			// Without image dimensions, the picture is requested at twice the style's slot size.
			// Example: a 100×75 px slot asks for 200×150.
			context.getImageFetcher().loadImage(atom.getArticle().getImageId(), getTitleImgWidth() * 2,
					getTitleImgHeight() * 2, holder.articleTitleImage);
		}

		setImageCount(holder, atom);
	}

	private void setImageCount(ViewHolder holder, final CardMetaAtom atom) {
		// Only layouts that contain the count view show it.
		if (holder.imgCount != null) {
			List<ImageInfo> imageInfos = atom.getArticle().getContent().getImageInfos();
			if (imageInfos != null) {
				holder.imgCount.setVisibility(View.VISIBLE);
				// Shows the number of images in the content followed by 图. A null list hides the
				// count, while an empty list shows 0图.
				holder.imgCount.setText(imageInfos.size() + "图");
			} else {
				holder.imgCount.setVisibility(View.GONE);
			}
		}
	}

	private void setExtendList(ViewHolder holder, List<ImageInfo> imageInfos) {
		holder.articleTitleImageFrame.setVisibility(View.GONE);
		holder.articleImagesHolder.setVisibility(View.VISIBLE);
		// Every strip height is reset to the frame height, because resetView and setExtendList may
		// run on the same reused view.
		holder.articleImagesHolder.getLayoutParams().height = drawInfo.getFrameImgFrameHeight();
		setExtendListItem(holder.articleImage1, holder.articleImageFrame1, imageInfos.get(0));
		setExtendListItem(holder.articleImage2, holder.articleImageFrame2, imageInfos.get(1));
		setExtendListItem(holder.articleImage3, holder.articleImageFrame3, imageInfos.get(2));
	}

	private void setExtendListItem(ImageView imgView, FrameLayout imgFrame, ImageInfo imageInfo) {
		ViewGroup.LayoutParams imgLp = imgView.getLayoutParams();
		ViewGroup.LayoutParams frameLp = imgFrame.getLayoutParams();

		// Each of the three slots is sized to the frame-image size, which is the frame minus its
		// padding, whatever the list style.
		ImageUtils.ImageDrawInfo imageDrawInfo = ImageUtils.fixRectOptimizeDrawInfoForStart(frameLp,
				drawInfo.getFrameImgFramePaddingOnX(), drawInfo.getFrameImgFramePaddingOnY(), imgLp,
				imageInfo.getWidth(), imageInfo.getHeight(), drawInfo.getFrameImgWidth(), drawInfo.getFrameImgHeight());

		Log.d(TAG, "setExtendListItem, imageId = " + imageInfo.getImageId());

		Log.d(TAG, "setExtendListItem, imageDrawInfo.imageFetcherWidth = " + imageDrawInfo.imageFetcherWidth);
		Log.d(TAG, "setExtendListItem, imageDrawInfo.imageFetcherHeight = " + imageDrawInfo.imageFetcherHeight);

		context.getImageFetcher().loadImage(imageInfo.getImageId(), imageDrawInfo.imageFetcherWidth,
				imageDrawInfo.imageFetcherHeight, imgView);
	}

	private void setTitle(TextView titleTextView, float titleViewWidth, String title, boolean withPic) {
		float titleWidth = 0.0f;
		if (withPic) {
			titleWidth = drawInfo.getTitleWidthWithPic();
		} else {
			titleWidth = drawInfo.getTitleWidthWithoutPic();
		}

		// 大于一行就小字
		if (titleViewWidth > titleWidth) {
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					context.getResources().getDimensionPixelSize(R.dimen.font_size_title_small));
			// The split budget is two lines at the available width, less three small-font
			// characters. Example: a 600 px width with a 30 px small font gives 2*600 - 90 = 1110
			// px.
			String splitedTitle = ViewUtils.getSplitedTitle(titleTextView, title,
					2 * titleWidth
							- context.getResources().getDimensionPixelSize(R.dimen.font_size_title_small) * 3);
			titleTextView.setText(splitedTitle);
		} else {
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					context.getResources().getDimensionPixelSize(R.dimen.font_size_title));
			titleTextView.setText(title);
		}
	}

	/**
	 * Caches the child views of one row so a rebind skips findViewById. Views that the current
	 * layout lacks stay null.
	 */
	private class ViewHolder {
		String articleId;
		TextView articleTitle;

		FrameLayout articleTitleImageFrame;
		ImageView articleTitleImage;
		ImageView videoIcon;
		TextView imgCount;

		TextView articleHotCount;
		ImageView articleHotIcon;
		TextView articleTime;

		View ownerField;
		TextView ownerMsg;

		LinearLayout articleImagesHolder;
		FrameLayout articleImageFrame1;
		ImageView articleImage1;
		FrameLayout articleImageFrame2;
		ImageView articleImage2;
		FrameLayout articleImageFrame3;
		ImageView articleImage3;
	}

	private View createView() {

		// Inflates with no parent view; the chosen layout depends on listPicStyle.
		View v = context.getInflater().inflate(getListItemLayoutResourceId(), null);

		ViewHolder holder = new ViewHolder();
		holder.videoIcon = (ImageView) v.findViewById(R.id.video_icon);
		holder.articleTitle = (TextView) v.findViewById(R.id.article_item_title);
		holder.articleHotCount = (TextView) v.findViewById(R.id.hit_count_num);
		holder.articleHotIcon = (ImageView) v.findViewById(R.id.hit_count_ico);
		holder.articleTime = (TextView) v.findViewById(R.id.article_item_time);

		holder.articleTitleImage = (ImageView) v.findViewById(R.id.article_item_img);
		// articleTitleImage is used without a null check here and in resetView, so every item
		// layout must contain article_item_img.
		holder.articleTitleImage.setDrawingCacheEnabled(false);

		holder.articleTitleImageFrame = (FrameLayout) v.findViewById(R.id.img_frame);
		holder.ownerField = v.findViewById(R.id.owner_field);
		holder.ownerMsg = (TextView) v.findViewById(R.id.owner_msg);

		holder.imgCount = (TextView) v.findViewById(R.id.article_item_img_count);

		holder.articleImagesHolder = (LinearLayout) v.findViewById(R.id.article_images_holder);

		holder.articleImageFrame1 = (FrameLayout) v.findViewById(R.id.img_frame1);
		holder.articleImageFrame2 = (FrameLayout) v.findViewById(R.id.img_frame2);
		holder.articleImageFrame3 = (FrameLayout) v.findViewById(R.id.img_frame3);

		holder.articleImage1 = (ImageView) v.findViewById(R.id.article_item_img1);
		// The three strip images exist only in some layouts, so each one is checked before use.
		if (holder.articleImage1 != null) {
			holder.articleImage1.setDrawingCacheEnabled(false);
		}

		holder.articleImage2 = (ImageView) v.findViewById(R.id.article_item_img2);
		if (holder.articleImage2 != null) {
			holder.articleImage2.setDrawingCacheEnabled(false);
		}

		holder.articleImage3 = (ImageView) v.findViewById(R.id.article_item_img3);
		if (holder.articleImage3 != null) {
			holder.articleImage3.setDrawingCacheEnabled(false);
		}

		// The tag is what getView tests to decide whether a convertView can be reused.
		v.setTag(holder);
		return v;
	}

	/**
	 * Clears what the previous article left in a reused row. The title picture gets a placeholder
	 * and becomes visible again, and the strip is hidden; getView shows the strip again only when
	 * needed.
	 */
	private void resetView(View v) {
		ViewHolder holder = (ViewHolder) v.getTag();

		ImageWorker.recycleImageViewChilds(holder.articleTitleImage);
		holder.articleTitleImage.setImageResource(R.drawable.default_avatar);
		holder.articleTitleImage.setVisibility(View.VISIBLE);
		
		if (holder.articleImagesHolder != null) {
			holder.articleImagesHolder.setVisibility(View.GONE);
			holder.articleImagesHolder.getLayoutParams().height = drawInfo.getFrameImgFrameHeight();
		}

		ImageWorker.recycleImageViewChilds(holder.articleImage1);
		ImageWorker.recycleImageViewChilds(holder.articleImage2);
		ImageWorker.recycleImageViewChilds(holder.articleImage3);

		if (holder.articleImage1 != null) {
			// Resource id 0 clears the drawable, so a strip slot shows nothing until its new image
			// loads.
			holder.articleImage1.setImageResource(0);
		}

		if (holder.articleImage2 != null) {
			holder.articleImage2.setImageResource(0);
		}

		if (holder.articleImage3 != null) {
			holder.articleImage3.setImageResource(0);
		}
	}

	private int getTitleImgWidth() {
		int picWidth = 0;
		// A null listPicStyle makes this switch throw NullPointerException; any style not listed
		// gives 0.
		switch (listPicStyle) {
		case PIC_LEFT:
			picWidth = drawInfo.getTitleLeftImgWidth();
			break;
		case PIC_RIGHT:
			picWidth = drawInfo.getTitleRigthImgWidth();
			break;
		case PIC_TOPIC:
			picWidth = drawInfo.getTitleSpTopicImgWidth();
			break;
		default:
			break;
		}
		return picWidth;
	}

	private int getTitleImgHeight() {
		int picHeight = 0;
		switch (listPicStyle) {
		case PIC_LEFT:
			picHeight = drawInfo.getTitleLeftImgHeight();
			break;
		case PIC_RIGHT:
			picHeight = drawInfo.getTitleRigthImgHeight();
			break;
		case PIC_TOPIC:
			picHeight = drawInfo.getTitleSpTopicImgHeight();
			break;
		default:
			break;
		}
		return picHeight;
	}

	private int getListItemLayoutResourceId() {
		// Any style not listed leaves -1, which is not a valid layout id for the inflater.
		int layoutResId = -1;
		switch (listPicStyle) {
		case PIC_LEFT:
			layoutResId = R.layout.in_article_item;
			break;
		case PIC_RIGHT:
			layoutResId = R.layout.in_article_item_v2;
			break;
		case PIC_TOPIC:
			layoutResId = R.layout.in_article_item_sptopic;
			break;
		default:
			break;
		}

		return layoutResId;
	}

}
