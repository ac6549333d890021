/*
 * Computes display and request sizes for an image from its original size and the space it gets.
 * Each method sets the display size first, and setFetcherSize then picks the request size. The
 * layout variants also write the result into the given LayoutParams. An unknown original size
 * yields a square or the full box.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.view.ViewGroup;

/**
 * 根据原图尺寸和可用空间计算图片的显示尺寸和向服务器请求的尺寸。
 * 原图尺寸未知（不大于0）时按可用空间显示。请求尺寸不超过原图，避免请求放大后的图片。
 */
public class ImageUtils {

	public static class ImageDrawInfo {
		/** 显示尺寸 */
		public int imageWidth;
		public int imageHeight;
		/** 向图片服务请求的尺寸 */
		public int imageFetcherWidth;
		public int imageFetcherHeight;
	}

	/**
	 * 宽度固定为 fixWidth，高度按原图比例；例如 800x600 的图片在 fixWidth 为 400 时显示为 400x300。
	 */
	public static ImageDrawInfo fixWidthOptimizeDrawInfoForStart(int width, int height, int fixWidth) {
		ImageDrawInfo info = new ImageDrawInfo();
		info.imageWidth = fixWidth;
		if (width <= 0 || height <= 0) {
			// An unknown size shows as a fixWidth square.
			info.imageHeight = fixWidth;
		} else {
			// Float math, then rounding: 1000x333 at a fixWidth of 400 gives 133.2, which becomes
			// 133.
			info.imageHeight = Math.round(height * (float) fixWidth / width);
		}
		setFetcherSize(info, width, height);
		return info;
	}

	/**
	 * 高度固定为 fixHeight，宽度按原图比例。
	 */
	public static ImageDrawInfo fixWidthOptimizeDrawInfoForStartInHeight(int width, int height, int fixHeight) {
		ImageDrawInfo info = new ImageDrawInfo();
		info.imageHeight = fixHeight;
		if (width <= 0 || height <= 0) {
			info.imageWidth = fixHeight;
		} else {
			info.imageWidth = Math.round(width * (float) fixHeight / height);
		}
		setFetcherSize(info, width, height);
		return info;
	}

	/**
	 * 图片宽度固定为 maxWidth、高度按比例，写入 imgLp；图片框的高度最多为 maxHeight 加上 frameEdge，
	 * 更高的图片在框内被截断（imgLp.height 大于 maxHeight）。
	 */
	public static ImageDrawInfo fixWidthOptimizeDrawInfoForStart(ViewGroup.LayoutParams frameLp, int frameEdge,
			ViewGroup.LayoutParams imgLp, int width, int height, int maxWidth, int maxHeight) {
		ImageDrawInfo info = fixWidthOptimizeDrawInfoForStart(width, height, maxWidth);
		if (imgLp != null) {
			imgLp.width = info.imageWidth;
			imgLp.height = info.imageHeight;
		}
		if (frameLp != null) {
			// The frame height is capped: a 400x900 image with maxHeight 600 and frameEdge 10
			// gives a frame of 610, while imgLp.height stays 900.
			frameLp.height = Math.min(info.imageHeight, maxHeight) + frameEdge;
		}
		return info;
	}

	/**
	 * 按比例缩放到 maxWidth x maxHeight 之内（至少一边贴边），写入 imgLp；图片框为图片尺寸加上两个方向的边距。
	 */
	public static ImageDrawInfo fixRectOptimizeDrawInfoForStart(ViewGroup.LayoutParams frameLp, int framePaddingX,
			int framePaddingY, ViewGroup.LayoutParams imgLp, int width, int height, int maxWidth, int maxHeight) {
		ImageDrawInfo info = new ImageDrawInfo();
		if (width <= 0 || height <= 0) {
			info.imageWidth = maxWidth;
			info.imageHeight = maxHeight;
		} else {
			// The smaller ratio makes one side meet its limit: 1000x500 in a 400x400 box scales by
			// 0.4 to 400x200.
			float scale = Math.min(maxWidth / (float) width, maxHeight / (float) height);
			info.imageWidth = Math.round(width * scale);
			info.imageHeight = Math.round(height * scale);
		}
		setFetcherSize(info, width, height);
		if (imgLp != null) {
			imgLp.width = info.imageWidth;
			imgLp.height = info.imageHeight;
		}
		if (frameLp != null) {
			frameLp.width = info.imageWidth + framePaddingX;
			frameLp.height = info.imageHeight + framePaddingY;
		}
		return info;
	}

	private static void setFetcherSize(ImageDrawInfo info, int width, int height) {
		// The original size is requested only when it is known and narrower than the display
		// width. For example, a 200x150 image shown at 400x300 is fetched at 200x150; otherwise
		// the display size is requested.
		if (width > 0 && height > 0 && width < info.imageWidth) {
			info.imageFetcherWidth = width;
			info.imageFetcherHeight = height;
		} else {
			info.imageFetcherWidth = info.imageWidth;
			info.imageFetcherHeight = info.imageHeight;
		}
	}
}
