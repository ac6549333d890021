/*
 * Carries the data for one share action: text, title, link, an optional bitmap and a list of
 * candidate images with an index that picks one of them. The eight-argument constructor sets every
 * field directly, while the three-argument constructor delegates to it with fixed values and then
 * marks the instance as an app share with its own image URL. The static builders produce the
 * ImageInfo lists that callers pass in as candidates. loadCurrentShareImageInfo later resolves the
 * chosen candidate to an image id plus a local file name through ArticleContentTransform.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.graphics.Bitmap;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareInfo {
	private String detail;
	private final String title, articleId, shareText, shareUrl;
	private final int shareImageIndex;
	/**
	 * May be null or empty, in which case loadCurrentShareImageInfo returns null instead of
	 * picking an image.
	 */
	private List<ImageInfo> candiateImages;
	private final Bitmap shareBitmap;

	/**
	 * Inner, non-static class, so each instance is tied to an enclosing ShareInfo; the
	 * package-private fields are read directly rather than through getters.
	 */
	public class ShareImageInfo {
		String imageId, imageLocalFileName;

		public ShareImageInfo(String imageId, String imageLocalFileName) {
			this.imageId = imageId;
			this.imageLocalFileName = imageLocalFileName;
		}

	}

	public ShareInfo(String detail, String title, String articleId, String shareText, int shareImageIndex,
			String shareUrl, List<ImageInfo> candiateImages, Bitmap shareBitmap) {
		this.detail = detail;
		this.title = title;
		this.articleId = articleId;
		this.shareImageIndex = shareImageIndex;
		this.shareText = shareText;
		this.shareUrl = shareUrl;
		this.candiateImages = candiateImages;
		this.shareBitmap = shareBitmap;
	}

	/**
	 * Only the three-argument constructor sets these two fields (imageUrl can also change through
	 * the setter); with the other constructor they keep false and null.
	 */
	private boolean shareApp = false;
	private String imageUrl;

	public ShareInfo(String shareText, String imageUrl, String shareUrl) {
		// Index 0 paired with a one-entry "qr" list keeps the index in range; detail and articleId
		// are empty and there is no bitmap.
		this("", "分享应用", "", shareText, 0, shareUrl, buildQrImageList(), null);
		this.imageUrl = imageUrl;
		this.shareApp = true;
	}

	public static List<ImageInfo> buildQrImageList() {
		return buildSingleImageList("qr");
	}

	/**
	 * Blank URLs are skipped, so the result can be shorter than the input: ["a", "", "b"] yields
	 * two entries, and later positions no longer match the input. A null list throws on size().
	 */
	public static List<ImageInfo> buildImageList(List<String> imageUrls) {
		List<ImageInfo> result = new ArrayList<ImageInfo>(imageUrls.size());
		for (String imageUrl : imageUrls) {

			if (!StringUtils.isBlank(imageUrl)) {
				ImageInfo imageInfo = new ImageInfo();
				// Only the id derived by getImageId is stored; the other ImageInfo fields stay at
				// their defaults.
				String imageId = ArticleContentTransform.getImageId(imageUrl);
				imageInfo.setImageId(imageId);
				result.add(imageInfo);
			}
		}
		return result;
	}

	public static List<ImageInfo> buildSingleImageList(String imageId) {
		ImageInfo imageInfo = new ImageInfo();
		imageInfo.setImageId(imageId);
		List<ImageInfo> result = new ArrayList<ImageInfo>(1);
		result.add(imageInfo);
		return result;
	}

	public String getDetail() {
		return detail;
	}

	public Bitmap getShareBitmap() {
		return shareBitmap;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getArticleId() {
		return articleId;
	}

	public String getShareText() {
		return shareText;
	}

	public boolean isShareApp() {
		return shareApp;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public List<ImageInfo> getCandiateImages() {
		return candiateImages;
	}

	public int getShareImageIndex() {
		return shareImageIndex;
	}

	/**
	 * The image id always comes from the selected candidate. The file name comes from imageUrl
	 * when this is an app share or imageUrl is non-blank, and otherwise from the ImageInfo itself.
	 * shareImageIndex must lie within the candidate list, because get is called without a range
	 * check.
	 */
	public ShareImageInfo loadCurrentShareImageInfo(ArticleContentTransform articleContentTransform) {
		if (candiateImages != null && !candiateImages.isEmpty()) {
			ImageInfo imageInfo = candiateImages.get(getShareImageIndex());
			if (imageInfo != null) {
				if (shareApp || !StringUtils.isBlank(imageUrl)) {
					return new ShareImageInfo(imageInfo.getImageId(),
							articleContentTransform.getLocalImageFileName(imageUrl));
				} else {
					return new ShareImageInfo(imageInfo.getImageId(),
							articleContentTransform.getLocalImageFileName(imageInfo));
				}
			}
		}
		return null;
	}
}
