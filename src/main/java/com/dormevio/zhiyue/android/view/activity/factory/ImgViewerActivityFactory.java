/*
 * Launches ImgViewerActivity with a list of Image entries, each holding a type, a path string and
 * a rotation, serialized to JSON. Alongside the list it passes a starting offset, an optional
 * article id, title and share text, and a share flag. The public entry points either take Image
 * objects directly or turn URL strings into URL-typed images through transform before calling
 * buildIntent. On the receiving side the getInput readers parse the extras back, and blank
 * optional strings were never stored, so they read as null.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.ImgViewerActivity;

import java.util.ArrayList;
import java.util.List;

public class ImgViewerActivityFactory {
	/**
	 * Keys shared by buildIntent and the readers below; both sides must use the same names.
	 */
	private static final String KEY_IMAGE_URLS = "imgUrls";
	private static final String KEY_IMAGE_OFFSET = "imgOffset";
	private static final String KEY_TITLE = "title";
	private static final String KEY_ARTICLEID = "articleId";
	private static final String KEY_NEED_SHARE = "needShare";
	private static final String KEY_SHARE_TEXT = "shareText";

	/**
	 * 生成Intent
	 */
	private static Intent buildIntent(Context context, List<Image> urlList, int imgOffset, String articleId, String imgTitle,
			String shareText, boolean needShare) {
		// Returns null when JSON serialization fails, and every launcher then skips the launch.
		// imgOffset is stored as given, with no check against the list length.
		Intent intent = null;
		try {
			intent = new Intent(context, ImgViewerActivity.class);
			String jsonUrls = JsonWriter.writeValue(urlList);
			intent.putExtra(KEY_IMAGE_URLS, jsonUrls);
			intent.putExtra(KEY_IMAGE_OFFSET, imgOffset);
			// Blank values are left out, so an empty articleId reaches getInputArticleId as null
			// rather than "".
			if (StringUtils.isNotBlank(articleId)) {
				intent.putExtra(KEY_ARTICLEID, articleId);
			}
			if (StringUtils.isNotBlank(imgTitle)) {
				intent.putExtra(KEY_TITLE, imgTitle);
			}
			if(StringUtils.isNotBlank(shareText)){
				intent.putExtra(KEY_SHARE_TEXT, shareText);
			}
			// Written every time, unlike the optional strings above.
			intent.putExtra(KEY_NEED_SHARE, needShare);
		} catch (JsonFormaterException e) {
			e.printStackTrace();
			return null;
		}

		return intent;
	}

	/**
	 * Defaults to true if the extra is absent.
	 */
	public static boolean getNeedShare(Intent intent){
		return intent.getBooleanExtra(KEY_NEED_SHARE, true);
	}
	
	public static String getInputShareText(Intent intent){
		return intent.getStringExtra(KEY_SHARE_TEXT);
	}
	
	public static String getInputImgTitle(Intent intent) {
		return intent.getStringExtra(KEY_TITLE);
	}

	public static String getInputArticleId(Intent intent) {
		return intent.getStringExtra(KEY_ARTICLEID);
	}

	/**
	 * A parse failure is only printed and yields null, not an empty list as in
	 * CommentActivityFactory.getInputComments.
	 */
	public static List<Image> getInputImageUrls(Intent intent) {
		String jsonUrls = intent.getStringExtra(KEY_IMAGE_URLS);
		List<Image> imageList = null;
		try {
			imageList = JsonParser.getArrayEx(jsonUrls, Image.class);
		} catch (DataParserException e) {
			e.printStackTrace();
		}
		return imageList;
	}

	/**
	 * Defaults to 0, the first image, when the extra is absent.
	 */
	public static int getInputImageOffset(Intent intent) {
		return intent.getIntExtra(KEY_IMAGE_OFFSET, 0);
	}

	/**
	 * Tells the viewer whether img holds a file path or a URL.
	 */
	public enum ImageType {
		FILE, URL
	};

	/**
	 * Serialized by JsonWriter in buildIntent and rebuilt by JsonParser.getArrayEx in
	 * getInputImageUrls; type, img and rotate are the state carried across. toString returns only
	 * img.
	 */
	public static class Image {
		public ImageType type;
		public String img;
		public int rotate;

		public Image() {

		}

		public ImageType getType() {
			return type;
		}

		public int getRotate() {
			return rotate;
		}

		public void setRotate(int rotate) {
			this.rotate = rotate;
		}

		public void setType(ImageType type) {
			this.type = type;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		/**
		 * Rotation starts at 0; only setRotate changes it.
		 */
		public Image(ImageType type, String img) {
			super();
			this.type = type;
			this.img = img;
			this.rotate = 0;
		}

		public String toString() {
			return img;
		}
	}

	/**
	 * The caller supplies the Image list directly, so it can pass FILE images or rotations. The
	 * other start overloads always build URL images with needShare set to true.
	 */
	public static void supperStart(Context context, List<Image> urlList, int imgOffset, String articleId, String title,
			String shareText, boolean needShare) {
		Intent intent = buildIntent(context, urlList, imgOffset, articleId, title, shareText, needShare);
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	/**
	 * 一个大图URL view article
	 */
	public static void start(Context context, String imageUrl, String articleId, String imgTitle, String shareText) {
		// Wraps the single URL in a one-entry list and opens it at offset 0.
		List<String> imgUrls = new ArrayList<String>(1);
		imgUrls.add(imageUrl);
		start(context, imgUrls, 0, articleId, imgTitle, shareText);
	}

	/**
	 * deliver article
	 */
	public static void start(Context context, Article article, int imgOffset) {
		// Article content must be non-null. The article's id, title and share text go into the
		// intent, and sharing is always enabled.
		List<String> imgUrls = article.getContent().getImageUrls();
		Intent intent = buildIntent(context, toUrlList(imgUrls), imgOffset, article.getId(), article.getTitle(), article.getShareText(), true);
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	/**
	 * Private helper behind the single-URL overload; it converts the strings to URL images and
	 * enables sharing.
	 */
	private static void start(Context context, List<String> imgUrls, int imgOffset, String articleId, String articleTitle, String shareText) {
		Intent intent = buildIntent(context, toUrlList(imgUrls), imgOffset, articleId, articleTitle, shareText, true);
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	/**
	 * 图片路径转换为组
	 */
	private static List<Image> toUrlList(List<String> imgUrls) {
		return transform(imgUrls, ImageType.URL);
	}

	/**
	 * 图片路径转换为组
	 */
	private static List<Image> toFileList(List<String> imgUrls) {
		return transform(imgUrls, ImageType.FILE);
	}

	/**
	 * Produces one Image per string, in input order, including blank or null strings, unlike
	 * ShareInfo.buildImageList, which skips blanks. A null list throws.
	 */
	private static List<Image> transform(List<String> imgUrls, ImageType type) {
		List<Image> images = new ArrayList<Image>(imgUrls.size());
		for (String url : imgUrls) {
			images.add(new Image(type, url));
		}
		return images;
	}
}
