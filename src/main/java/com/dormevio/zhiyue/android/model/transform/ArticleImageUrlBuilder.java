/*
 * Computes image addresses for article rendering. Remote URLs come from ZhiyueUrl, with the width
 * capped at the configured maximum and the height scaled to keep the aspect ratio. Local cache
 * file names and file URLs are both built by hashing a remote URL with ImageCache.hashKeyForDisk,
 * and both return null when no local directory is configured. Static helpers build download URLs
 * for every image in a map.
 */
package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 构造缓存缩图地址地址
 * 
 */
public class ArticleImageUrlBuilder {

	/**
	 * Size limits for generated images; getImageUrl caps only the width, while the height limit is
	 * applied only through getImageHeigth.
	 */
	final int width, height;
	final String imageLocalDir;

	public ArticleImageUrlBuilder(int width, int height, String imageLocalDir) {
		this.width = width;
		this.height = height;
		this.imageLocalDir = imageLocalDir;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String imageUrlBase() {

		// Uses a file URL of the cache directory when one is set, otherwise a fixed web host.
		return imageLocalDir != null ? "file://" + imageLocalDir : "http://www.app.example";
	}

	public String getLocalImageFileName(String remoteUrl) {
		String localImageFileName = null;
		if (imageLocalDir != null) {
			// The same remote URL always hashes to the same key, so repeated lookups point at one
			// cached .jpg file.
			String cacheKey = ImageCache.hashKeyForDisk(remoteUrl);
			localImageFileName = imageLocalDir + File.separator + cacheKey + ".jpg";
		}
		return localImageFileName;
	}

	public String getLocalImageUrl(String remoteUrl) {
		String localImageUrl = null;
		if (imageLocalDir != null) {
			String cacheKey = ImageCache.hashKeyForDisk(remoteUrl);
			// Must build the same path as getLocalImageFileName plus the file scheme, or page URLs
			// would not match the files written to disk.
			localImageUrl = "file://" + imageLocalDir + File.separator + cacheKey + ".jpg";
		}
		return localImageUrl;
	}

	public String getImageLocalDir() {
		return imageLocalDir;
	}

	public int getImageHeigth(int height) {
		return Math.min(this.height, height);
	}

	public int getImageWidth(int width) {
		return Math.min(this.width, width);
	}

	public String getImageUrl(String imageId, ImageInfo originalImageInfo) {
		String imageUrl = null;
		if (StringUtils.isBlank(imageId)) {
			imageUrl = null;
		} else {
			if (originalImageInfo == null) {
				// Without size information the URL is requested with 0 for both dimensions.
				imageUrl = ZhiyueUrl.genImageUrl0(imageId, 0, 0);
			} else {
				// Width is min(limit, original) and height follows the same ratio. With limit 320,
				// a 640x480 image gives dim 0.5 and 320x240, while a 200x100 image stays 200x100.
				int needWidth = getImageWidth(originalImageInfo.getWidth());
				float dim = ((float) needWidth) / originalImageInfo.getWidth();
				int needHeight = (int) (originalImageInfo.getHeight() * dim);
				imageUrl = ZhiyueUrl.genImageUrl0(imageId, needWidth, needHeight);
			}
		}
		return imageUrl;
	}

	/**
	 * 获取图片的下载缓存地址
	 * 
	 * @param imageInfo
	 * @return
	 */
	public static String getRemoteImageUrl(ImageInfo imageInfo) {
		return ZhiyueUrl.genImageUrl0(imageInfo.getImageId(), "2");
	}

	public static List<String> getRemoteImageUrls(HashMap<String, ImageInfo> imageInfos) {
		// The list follows HashMap iteration order, not the order images appear in the article.
		ArrayList<String> imageUrls = new ArrayList<String>(imageInfos.size());
		Set<Map.Entry<String, ImageInfo>> entries = imageInfos.entrySet();
		for (Map.Entry<String, ImageInfo> entry : entries) {
			imageUrls.add(getRemoteImageUrl(entry.getValue()));
		}
		return imageUrls;
	}

}
