/*
 * Turns CardMetaAtom articles into card pages built in code rather than from layouts. A caller
 * picks or reuses a page with selectViewTemplate, using a CardTypeDecider to choose the type. It
 * then fills the page with setViewText and setArticleVideoImage. The image size comes from
 * ImageUtils, bounded by the card width and a share of the screen height, and the image loads
 * through a scoped fetcher created per builder. releaseView recycles the image views of a page
 * leaving use.
 */
package com.dormevio.zhiyue.android.view.activity.main.card;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

/**
 * Builds the page of one card: a title, then the picture across the card (FULL_PIC), beside the
 * summary (HALF_PIC) or no picture (NO_PIC), then source and time. A page is reused for another
 * card of the same type.
 */
public class CardViewBuilder {

	/** Ordinals are used as adapter view types, so there must stay at most 3. */
	public enum CardType {
		NO_PIC, HALF_PIC, FULL_PIC
	}

	/**
	 * Chooses a card's type from its picture: none gives NO_PIC; a video or a wide landscape
	 * picture fills the card; any other picture takes half of it.
	 */
	public static class CardTypeDecider {

		public enum CardMode {
			STANDARD
		}

		final CardMode cardMode;
		final int minFullPicWidth;

		public CardTypeDecider(Activity activity, CardMode cardMode) {
			this.cardMode = cardMode;
			// Half the screen width in pixels. On a 1080-pixel-wide screen this is 540, so a
			// 600x400 picture is FULL_PIC, while 500x300 and 600x800 are HALF_PIC.
			this.minFullPicWidth = activity.getResources().getDisplayMetrics().widthPixels / 2;
		}

		public CardType decideType(ImageInfo imageInfo, boolean containsVideo) {
			// A missing info or a blank image id means no picture, even for a video.
			if (imageInfo == null || StringUtils.isBlank(imageInfo.getImageId())) {
				return CardType.NO_PIC;
			}
			// A video fills the card whatever the shape of its picture.
			if (containsVideo) {
				return CardType.FULL_PIC;
			}
			if (imageInfo.getWidth() >= imageInfo.getHeight()
					&& imageInfo.getWidth() >= minFullPicWidth) {
				return CardType.FULL_PIC;
			}
			return CardType.HALF_PIC;
		}
	}

	/** The views of one card page, kept as the page's tag. */
	public static class ViewHolder {
		CardType cardType;
		TextView title;
		ImageView image;
		ImageView videoIcon;
		TextView desc;
		TextView info;
		ImageWorker.ImageQuery.Callback callback;
	}

	static final int PADDING_DP = 12;

	final Activity activity;
	final ZhiyueScopedImageFetcher imageFetcher;
	final int padding;
	final int cardWidth;
	final int maxFullPicHeight;

	public CardViewBuilder(Activity activity) {
		this.activity = activity;
		this.imageFetcher = ((ZhiyueApplication) activity.getApplication())
				.createScopedImageFetcher();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Twelve dp in pixels; at density 2.0 this is 24.
		this.padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP,
				metrics);
		// Page width less both side paddings, for example 1080 - 2*24 = 1032 pixels.
		this.cardWidth = metrics.widthPixels - padding * 2;
		// A full picture may take at most half the screen height.
		this.maxFullPicHeight = metrics.heightPixels / 2;
	}

	public ImageUtils.ImageDrawInfo getFullPicDrawInfo(ImageInfo imageInfo) {
		return ImageUtils.fixRectOptimizeDrawInfoForStart(null, 0, 0, null, imageInfo.getWidth(),
				imageInfo.getHeight(), cardWidth, maxFullPicHeight);
	}

	public ImageUtils.ImageDrawInfo getHalfPicDrawInfo(ImageInfo imageInfo) {
		// Half the card wide and at most 4/3 of that high: with a 1032-pixel card, 516 wide and up
		// to 688 high.
		int width = cardWidth / 2;
		return ImageUtils.fixRectOptimizeDrawInfoForStart(null, 0, 0, null, imageInfo.getWidth(),
				imageInfo.getHeight(), width, width * 4 / 3);
	}

	public void releaseView(View view) {
		ImageWorker.recycleImageViewChilds(view);
	}

	/**
	 * Returns convertView when it is a page of the card's type, otherwise a new page.
	 */
	public View selectViewTemplate(View convertView, CardMetaAtom atom, boolean isHeadLine,
			CardTypeDecider cardTypeDecider, ImageWorker.ImageQuery.Callback callback) {
		Article article = atom.getArticle();
		CardType cardType = cardTypeDecider.decideType(article.getImageInfo(article.getImageId()),
				article.getContent().containsVideo());
		View view = convertView;
		// A page is reused only when its tag is a ViewHolder of the same type, since the types
		// differ in layout and in whether an image view exists.
		if (view == null || !(view.getTag() instanceof ViewHolder)
				|| ((ViewHolder) view.getTag()).cardType != cardType) {
			view = buildView(cardType);
		}
		ViewHolder vh = (ViewHolder) view.getTag();
		vh.callback = callback;
		// Set on each use, since a reused page may have been a headline before.
		vh.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, isHeadLine ? 24 : 20);
		return view;
	}

	/**
	 * Shows the card's picture (for a video, its still with the play mark).
	 */
	public void setArticleVideoImage(CardMetaAtom atom, ViewHolder vh) {
		Article article = atom.getArticle();
		boolean video = article.getContent().containsVideo();
		// Set before the null check, so a card without an image view still shows or hides its play
		// mark.
		vh.videoIcon.setVisibility(video ? View.VISIBLE : View.GONE);
		if (vh.image == null) {
			return;
		}
		ImageInfo imageInfo = article.getImageInfo(article.getImageId());
		ImageUtils.ImageDrawInfo drawInfo = vh.cardType == CardType.FULL_PIC ? getFullPicDrawInfo(imageInfo)
				: getHalfPicDrawInfo(imageInfo);
		// Replaces the placeholder size from buildView with the size computed for this picture.
		ViewGroup.LayoutParams lp = vh.image.getLayoutParams();
		lp.width = drawInfo.imageWidth;
		lp.height = drawInfo.imageHeight;
		vh.image.setLayoutParams(lp);
		// The same size the prefetch asks for, so the prefetched file is found.
		imageFetcher.loadImage(imageInfo.getImageId(), drawInfo.imageFetcherWidth,
				drawInfo.imageFetcherWidth, vh.image, vh.callback);
	}

	public void setViewText(CardMetaAtom atom, ViewHolder vh) {
		Article article = atom.getArticle();
		vh.title.setText(atom.getArticleTitle());
		String summary = article.getContent().getSummary();
		vh.desc.setText(summary != null ? summary : "");
		// A blank summary hides the view; a null one is shown as empty text to clear what a reused
		// page held.
		vh.desc.setVisibility(StringUtils.isNotBlank(summary) ? View.VISIBLE : View.GONE);
		String source = atom.getSourceName();
		// A time of zero or less shows no date. The info line is the source, two spaces, then the
		// date.
		String time = article.getArticleTime() > 0 ? DateUtils.friendDate(article.getArticleTime()) : "";
		vh.info.setText((source != null ? source + "  " : "") + time);
	}

	private View buildView(CardType cardType) {
		ViewHolder vh = new ViewHolder();
		vh.cardType = cardType;

		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setPadding(padding, padding, padding, padding);
		page.setBackgroundColor(Color.WHITE);

		vh.title = new TextView(activity);
		vh.title.setTextColor(Color.BLACK);
		vh.title.setPadding(0, 0, 0, padding);
		page.addView(vh.title);

		vh.desc = new TextView(activity);
		vh.desc.setTextColor(Color.DKGRAY);
		vh.desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		FrameLayout imageFrame = new FrameLayout(activity);
		vh.videoIcon = new ImageView(activity);
		vh.videoIcon.setId(R.id.video_icon);
		vh.videoIcon.setImageResource(android.R.drawable.ic_media_play);
		// Only picture types get an image view; the play mark is added to every frame.
		if (cardType != CardType.NO_PIC) {
			vh.image = new ImageView(activity);
			vh.image.setId(R.id.feed_img);
			vh.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Placeholder size until setArticleVideoImage sets the real one.
			imageFrame.addView(vh.image, new FrameLayout.LayoutParams(cardWidth, cardWidth / 2));
		}
		imageFrame.addView(vh.videoIcon, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));

		switch (cardType) {
		case FULL_PIC:
			page.addView(imageFrame);
			vh.desc.setPadding(0, padding, 0, 0);
			page.addView(vh.desc);
			break;
		case HALF_PIC:
			LinearLayout row = new LinearLayout(activity);
			row.addView(imageFrame);
			vh.desc.setPadding(padding, 0, 0, 0);
			// Width 0 with weight 1 lets the summary take the width left beside the picture.
			row.addView(vh.desc, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			page.addView(row);
			break;
		// NO_PIC still adds the frame, which then holds only the play mark.
		default:
			page.addView(imageFrame);
			page.addView(vh.desc);
			break;
		}

		vh.info = new TextView(activity);
		vh.info.setTextColor(Color.GRAY);
		vh.info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		vh.info.setPadding(0, padding, 0, 0);
		page.addView(vh.info);

		// selectViewTemplate reads this tag to decide whether the page can be reused.
		page.setTag(vh);
		return page;
	}
}
