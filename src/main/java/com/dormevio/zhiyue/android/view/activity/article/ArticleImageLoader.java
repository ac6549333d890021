package com.dormevio.zhiyue.android.view.activity.article;

import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.io.File;
import java.util.List;

/**
 * Downloads an article's images into the local image cache through the screen's fetcher and
 * reports each file as it arrives.
 */
public class ArticleImageLoader {

	public interface Callback {
		public void finished(boolean success, String imageUrl, File file);
	}

	final ZhiyueScopedImageFetcher imageFetcher;

	/**
	 * Raised by cancelAll(); results of loads started before it are dropped.
	 */
	int generation = 0;

	public ArticleImageLoader(ZhiyueScopedImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

	public void load(List<String> imageUrls, final Callback callback) {
		// Captured per call. A result is delivered only if cancelAll() has not raised the
		// generation since.
		final int loadGeneration = generation;
		for (final String imageUrl : imageUrls) {
			imageFetcher.loadImageToLocal(imageUrl,
					new ImageWorker.Download2LocalCallback() {

						@Override
						public void handle(boolean success, String url, File file) {
							if (loadGeneration == generation && callback != null) {
								// Reports the requested URL rather than the fetcher's, and counts
								// success only when a file exists.
								callback.finished(success && file != null, imageUrl, file);
							}
						}
					});
		}
	}

	public void cancelAll() {
		// Raised before cancelling the fetcher, so any callback arriving from here on is dropped.
		generation++;
		imageFetcher.cancelAll();
	}
}
