/*
 * Computes, once per screen, the pixel sizes the main list needs. These are how wide a title may
 * run with or without a picture, the size of each of three side-by-side thumbnail frames and the
 * image inside them, and the title-picture size for each list style. The constructor does all the
 * arithmetic from the display width, the density and dimension resources; the getters only return
 * stored values.
 */
package com.dormevio.zhiyue.android.view.activity.main.list;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.R;

public class MainListDrawInfo {

	/**
	 * Thumbnail frame height as a fraction of its width; for example, 336 px wide gives 252 px
	 * high.
	 */
	private static final float FRAME_IMG_HEIGH_WIDTH_RATIO = 0.75f;

	private float titleWidthWithPic;
	private float titleWidthWithoutPic;

	private int frameImgFrameWidth;
	private int frameImgFrameHeight;

	private int frameImgFramePaddingOnX;
	private int frameImgFramePaddingOnY;

	private int frameImgWidth;
	private int frameImgHeight;

	private int titleLeftImgWidth;
	private int titleLeftImgHeight;

	private int titleRigthImgWidth;
	private int titleRigthImgHeight;

	private int titleSpTopicImgWidth;
	private int titleSpTopicImgHeight;

	public MainListDrawInfo(Context context, DisplayMetrics displayMetrics) {
		// Example: a screen 1080 px wide at density 3 leaves 780 px for a title beside a picture
		// and 990 px without one.
		titleWidthWithPic = displayMetrics.widthPixels - 100 * displayMetrics.density;
		titleWidthWithoutPic = displayMetrics.widthPixels - 30 * displayMetrics.density;

		Resources resources = context.getResources();

		// Screen width less both edges and one spacing, split three ways with integer division.
		// Example: (1080 - 2*30 - 12) / 3 = 336.
		this.frameImgFrameWidth = (displayMetrics.widthPixels -
				resources.getDimensionPixelSize(R.dimen.article_item_edge_size_x) * 2 -
				resources.getDimensionPixelSize(R.dimen.article_item_frame_img_spacing)) / 3;

		frameImgFrameHeight = (int) (frameImgFrameWidth * FRAME_IMG_HEIGH_WIDTH_RATIO);

		// The padding is doubled to cover both sides of the frame.
		frameImgFramePaddingOnX = resources.getDimensionPixelSize(R.dimen.article_item_img_frame_padding) * 2;
		frameImgFramePaddingOnY = resources.getDimensionPixelSize(R.dimen.article_item_img_frame_padding) * 2;

		// The image inside each frame is the frame less its padding, which is the size the strip
		// images are requested at.
		frameImgWidth = frameImgFrameWidth - frameImgFramePaddingOnX;
		frameImgHeight = frameImgFrameHeight - frameImgFramePaddingOnY;

		titleLeftImgWidth = resources.getDimensionPixelSize(R.dimen.article_item_v1_img_width);
		titleLeftImgHeight = resources.getDimensionPixelSize(R.dimen.article_item_v1_img_height);

		titleRigthImgWidth = resources.getDimensionPixelSize(R.dimen.article_item_v2_img_width);
		titleRigthImgHeight = resources.getDimensionPixelSize(R.dimen.article_item_v2_img_height);

		int itemLeftPadding = resources.getDimensionPixelSize(R.dimen.article_item_sptopic_item_padding_x);
		int listPaddingX = itemLeftPadding;
		int imgFramLeftPadding = frameImgFramePaddingOnX;

		// Full width less the item padding and the frame padding, both doubled; imgFramLeftPadding
		// already holds the doubled padding. Example: 1080 - (30 + 12)*2 = 996.
		titleSpTopicImgWidth = displayMetrics.widthPixels - (listPaddingX + imgFramLeftPadding) * 2;
		// A 16:9 height truncated to int; for example, 996 gives 560.
		titleSpTopicImgHeight = (int) (titleSpTopicImgWidth / 16f * 9);
		
	}

	public int getTitleSpTopicImgWidth() {
		return titleSpTopicImgWidth;
	}

	/**
	 * Does not recompute the height, so callers must set both values to keep the 16:9 shape.
	 */
	public void setTitleSpTopicImgWidth(int titleSpTopicImgWidth) {
		this.titleSpTopicImgWidth = titleSpTopicImgWidth;
	}

	public int getTitleSpTopicImgHeight() {
		return titleSpTopicImgHeight;
	}

	public void setTitleSpTopicImgHeight(int titleSpTopicImgHeight) {
		this.titleSpTopicImgHeight = titleSpTopicImgHeight;
	}

	public float getTitleWidthWithPic() {
		return titleWidthWithPic;
	}

	public float getTitleWidthWithoutPic() {
		return titleWidthWithoutPic;
	}

	public int getTitleLeftImgWidth() {
		return titleLeftImgWidth;
	}

	public int getTitleLeftImgHeight() {
		return titleLeftImgHeight;
	}

	public int getTitleRigthImgWidth() {
		return titleRigthImgWidth;
	}

	public int getTitleRigthImgHeight() {
		return titleRigthImgHeight;
	}

	public int getFrameImgWidth() {
		return frameImgWidth;
	}

	public int getFrameImgHeight() {
		return frameImgHeight;
	}

	public int getFrameImgFrameWidth() {
		return frameImgFrameWidth;
	}

	public int getFrameImgFrameHeight() {
		return frameImgFrameHeight;
	}

	public int getFrameImgFramePaddingOnX() {
		return frameImgFramePaddingOnX;
	}

	public int getFrameImgFramePaddingOnY() {
		return frameImgFramePaddingOnY;
	}
	
	public static float getFrameImgHeighWidthRatio() {
		return FRAME_IMG_HEIGH_WIDTH_RATIO;
	}
}
