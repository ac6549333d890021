/*
 * Loads images for one screen. Each request becomes an ImageQuery, which a LoadTask runs on a
 * shared pool of 4 threads. The task finds or downloads the file into the disk cache, decodes it
 * sampled to the requested size and rotates it. For callback-less queries it also stores the
 * result in a process-wide LRU memory cache keyed by cacheKey. viewTasks ties each ImageView to
 * its latest task so a reused view drops stale results, and tasks tracks unfinished work for
 * cancelAll. exitTasksEarly stops work and display while a screen is paused, and flushCache trims
 * the disk cache by age.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;


/**
 * 一个界面的图片加载器：按图片 id 或地址通过 ZhiyueModel 下载到磁盘缓存（diskCacheDir 下
 * hashKeyForDisk(url).jpg），按需要的尺寸解码后放进图片控件。不带回调的加载结果放进所有界面共享的
 * 内存缓存；带回调的加载每次解码新图片，图片归控件和回调所有。
 * 加载方法都在主线程调用，回调也在主线程执行。
 */
public class ZhiyueScopedImageFetcher {

	private static final String TAG = "ZhiyueScopedImageFetcher";

	/** 磁盘缓存上限，flushCache 时超出部分从最久未用的文件开始删除 */
	private static final long MAX_DISK_CACHE_SIZE = 30L * 1024 * 1024;

	/**
	 * Created on first use and shared by every instance; it is sized as a byte budget.
	 */
	private static LruCache<String, Bitmap> memoryCache;

	/** 图片加载用的线程，所有界面共用 */
	private static final Executor IMAGE_EXECUTOR = AsyncTask.newExecutor(4, "ImageFetcher");

	final ZhiyueModel zhiyueModel;
	final File diskCacheDir;

	/**
	 * volatile because pool threads read it while the main thread sets it.
	 */
	private volatile boolean exitTasksEarly = false;

	/** 每个控件当前的加载任务，控件被复用时之前的任务作废 */
	private final Map<ImageView, LoadTask> viewTasks = new WeakHashMap<ImageView, LoadTask>();
	/**
	 * Tasks started by this fetcher that have not yet finished or been cancelled; added and
	 * removed on the main thread.
	 */
	private final Set<AsyncTask<Void, Void, ?>> tasks = new HashSet<AsyncTask<Void, Void, ?>>();

	public ZhiyueScopedImageFetcher(ZhiyueModel zhiyueModel, File diskCacheDir) {
		this.zhiyueModel = zhiyueModel;
		this.diskCacheDir = diskCacheDir;
	}

	private static synchronized LruCache<String, Bitmap> getMemoryCache() {
		if (memoryCache == null) {
			// An eighth of the maximum heap in bytes, with min guarding the int cast; for example,
			// a 256 MB heap gives 32 MB.
			int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
			memoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Sizing entries by byte count makes the LRU limit a memory budget rather than
					// an entry count.
					return bitmap.getByteCount();
				}
			};
		}
		return memoryCache;
	}

	private static Bitmap getBitmapFromMemCache(String key) {
		Bitmap bitmap = getMemoryCache().get(key);
		// A bitmap recycled elsewhere is dropped and treated as a miss, so it gets decoded again.
		if (bitmap != null && bitmap.isRecycled()) {
			getMemoryCache().remove(key);
			bitmap = null;
		}
		return bitmap;
	}

	public void loadImage(String imageId, ImageView imageView) {
		loadImage(imageId, 0, 0, imageView, (ImageWorker.ImageQuery.Callback) null);
	}

	public void loadImage(String imageId, int width, int height, ImageView imageView) {
		loadImage(imageId, width, height, imageView, (ImageWorker.ImageQuery.Callback) null);
	}

	public void loadImage(String imageId, int width, int height, ImageView imageView,
			ImageWorker.ImageQuery.Callback callback) {
		if (StringUtils.isBlank(imageId)) {
			return;
		}
		// The same width and height shape the URL, the decode size and the cache key.
		load(new ImageWorker.ImageQuery(imageUrl(imageId, width, height), null, width, height, 0, callback),
				imageView, null);
	}

	/**
	 * loadingBitmap 在图片加载完成前显示。
	 */
	public void loadImage(String imageId, int width, int height, ImageView imageView, Bitmap loadingBitmap) {
		if (StringUtils.isBlank(imageId)) {
			return;
		}
		load(new ImageWorker.ImageQuery(imageUrl(imageId, width, height), null, width, height, 0, null),
				imageView, loadingBitmap);
	}

	public void loadImageByUrl(CharSequence url, ImageView imageView, ImageWorker.ImageQuery.Callback callback) {
		if (StringUtils.isBlank(url)) {
			return;
		}
		// A 0x0 size decodes at full size, or at screen size when callback is a DefaultCallback.
		load(new ImageWorker.ImageQuery(url.toString(), null, 0, 0, 0, callback), imageView, null);
	}

	public void loadImageByUrl(String url, int width, int height, ImageView imageView,
			ImageWorker.ImageQuery.Callback callback) {
		if (StringUtils.isBlank(url)) {
			return;
		}
		load(new ImageWorker.ImageQuery(url, null, width, height, 0, callback), imageView, null);
	}

	public void loadLocalImage(String path, int width, int height, ImageView imageView,
			ImageWorker.ImageQuery.Callback callback) {
		loadLocalImage(path, width, height, 0, imageView, callback);
	}

	public void loadLocalImage(String path, int width, int height, int rotate, ImageView imageView,
			ImageWorker.ImageQuery.Callback callback) {
		if (StringUtils.isBlank(path)) {
			return;
		}
		load(new ImageWorker.ImageQuery(null, path, width, height, rotate, callback), imageView, null);
	}

	public void loadImageToLocal(String url) {
		loadImageToLocal(url, null);
	}

	/**
	 * 只下载到磁盘缓存（已有则不再下载），不解码。
	 */
	public void loadImageToLocal(final String url, final ImageWorker.Download2LocalCallback callback) {
		if (StringUtils.isBlank(url)) {
			return;
		}
		AsyncTask<Void, Void, File> task = new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				// Runs on the shared image pool; the result is null when the download fails.
				return downloadToDisk(url);
			}

			@Override
			protected void onPostExecute(File file) {
				// Removes itself so tasks holds only unfinished work.
				tasks.remove(this);
				if (callback != null) {
					callback.handle(file != null, url, file);
				}
			}

			@Override
			protected void onCancelled() {
				tasks.remove(this);
			}
		};
		tasks.add(task);
		task.executeOnExecutor(IMAGE_EXECUTOR);
	}

	/**
	 * 为 true 时未完成的加载尽早结束且不再放进控件（界面暂停时），为 false 时恢复。
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}

	public void cancelAll() {
		// Each task is marked cancelled. Tasks not yet started report through onCancelled, and
		// running ones stop at their next isCancelled check.
		for (AsyncTask<Void, Void, ?> task : tasks) {
			task.cancel(true);
		}
		tasks.clear();
		// Both maps are emptied. Cancelled tasks report through onCancelled, which only removes
		// them from tasks.
		viewTasks.clear();
	}

	/**
	 * 在后台把磁盘缓存整理到上限之内。
	 */
	public void flushCache() {
		// Runs on the general AsyncTask pool and is not added to tasks, so cancelAll does not stop
		// it.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				trimDiskCache();
				return null;
			}
		}.execute();
	}

	/**
	 * 清空内存缓存和磁盘缓存，可在后台线程调用。
	 */
	public void clearCacheDirectly() {
		// evictAll empties the cache shared by every fetcher, not just this one's entries.
		getMemoryCache().evictAll();
		if (diskCacheDir != null) {
			FileUtils.cleanDirectory(diskCacheDir, null);
		}
	}

	private static String imageUrl(String imageId, int width, int height) {
		// Full URLs pass through unchanged; anything else is treated as an image id and turned
		// into a sized URL by ZhiyueUrl.
		if (imageId.startsWith("http://") || imageId.startsWith("https://")) {
			return imageId;
		}
		return ZhiyueUrl.genImageUrl0(imageId, width, height);
	}

	private void load(ImageWorker.ImageQuery query, ImageView imageView, Bitmap loadingBitmap) {
		if (imageView != null) {
			LoadTask previous = viewTasks.get(imageView);
			if (previous != null) {
				// A repeat request with the same key and no callbacks on either side keeps the
				// running task instead of restarting it.
				if (query.callback == null && previous.query.callback == null
						&& previous.query.cacheKey().equals(query.cacheKey())) {
					// 同一张图片已经在加载
					return;
				}
				// Otherwise the old task is cancelled so its result cannot land in a view that now
				// shows another image.
				viewTasks.remove(imageView);
				previous.cancel(true);
				tasks.remove(previous);
			}
		}

		// Only callback-less loads use the memory cache; loads with a callback always decode a
		// fresh bitmap that the view owns.
		if (query.callback == null) {
			Bitmap cached = getBitmapFromMemCache(query.cacheKey());
			if (cached != null) {
				if (imageView != null) {
					// false marks the cached bitmap as shared, so recycleImageViewChilds detaches
					// it without recycling.
					ImageWorker.setImageBitmap(imageView, cached, false);
				}
				return;
			}
		}

		if (imageView != null && loadingBitmap != null) {
			// Set directly rather than through ImageWorker, so it is not tracked and
			// recycleImageViewChilds leaves it alone.
			imageView.setImageBitmap(loadingBitmap);
		}

		LoadTask task = new LoadTask(query, imageView);
		if (imageView != null) {
			// Registered before executing so onPostExecute can confirm it is still the view's
			// latest task.
			viewTasks.put(imageView, task);
		}
		tasks.add(task);
		task.executeOnExecutor(IMAGE_EXECUTOR);
	}

	/**
	 * 下载（或读本地文件）并解码一张图片。不带回调的结果放进内存缓存。
	 */
	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		final ImageWorker.ImageQuery query;
		final ImageView imageView;

		LoadTask(ImageWorker.ImageQuery query, ImageView imageView) {
			this.query = query;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Checking both before and after the download lets a paused screen or a cancel skip
			// the costly steps.
			if (exitTasksEarly || isCancelled()) {
				return null;
			}
			File file = query.localPath != null ? new File(query.localPath) : downloadToDisk(query.url);
			if (file == null || !file.exists() || exitTasksEarly || isCancelled()) {
				return null;
			}
			int reqWidth = query.width;
			int reqHeight = query.height;
			// Without an explicit size, a DefaultCallback's screen metrics bound the decode.
			if ((reqWidth <= 0 || reqHeight <= 0) && query.callback instanceof ImageWorker.ImageQuery.DefaultCallback) {
				ImageWorker.ImageQuery.DefaultCallback defaultCallback = (ImageWorker.ImageQuery.DefaultCallback) query.callback;
				if (defaultCallback.displayMetrics != null) {
					reqWidth = defaultCallback.displayMetrics.widthPixels;
					reqHeight = defaultCallback.displayMetrics.heightPixels;
				}
			}
			Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(file.getAbsolutePath(), reqWidth, reqHeight);
			if (bitmap != null && query.rotate % 360 != 0) {
				Bitmap rotated = ImageResizer.rotateBitmap(bitmap, query.rotate);
				if (rotated != bitmap) {
					// The unrotated bitmap is freed only when rotation produced a new one. On out
					// of memory the same bitmap comes back and is kept.
					bitmap.recycle();
				}
				bitmap = rotated;
			}
			if (bitmap != null && query.callback == null) {
				// Cached under the key that includes size and rotation, so a later identical
				// callback-less load hits it in load.
				getMemoryCache().put(query.cacheKey(), bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			tasks.remove(this);
			if (imageView != null) {
				// A later load on the same view replaced this task, so the result is dropped here.
				// A callback-less result stays in the memory cache.
				if (viewTasks.get(imageView) != this) {
					// 控件已经用于别的图片
					return;
				}
				viewTasks.remove(imageView);
			}
			// A paused screen neither shows the bitmap nor calls the callback.
			if (exitTasksEarly) {
				return;
			}
			if (imageView != null) {
				if (bitmap != null) {
					// Bitmaps from loads with a callback are marked owned, so
					// recycleImageViewChilds recycles them.
					ImageWorker.setImageBitmap(imageView, bitmap, query.callback != null);
				}
			}
			if (query.callback != null) {
				// Called with a null bitmap too, which signals failure.
				query.callback.handle(query, bitmap);
			}
		}

		@Override
		protected void onCancelled() {
			tasks.remove(this);
		}
	}

	/**
	 * 返回 url 在磁盘缓存中的文件，没有时通过 ZhiyueModel 下载；失败返回 null。
	 */
	File downloadToDisk(String url) {
		File file = new File(diskCacheDir, ImageCache.diskFileName(url));
		// A non-empty cached file counts as a hit. Touching it records the use, so trimDiskCache
		// deletes it after older files.
		if (file.exists() && file.length() > 0) {
			file.setLastModified(System.currentTimeMillis());
			return file;
		}
		return FileUtils.download(zhiyueModel, url, file) ? file : null;
	}

	private void trimDiskCache() {
		if (diskCacheDir == null) {
			return;
		}
		File[] files = diskCacheDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		// Nothing is deleted while the whole directory fits within 30 MB.
		if (total <= MAX_DISK_CACHE_SIZE) {
			return;
		}
		List<File> list = new ArrayList<File>(Arrays.asList(files));
		Collections.sort(list, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Compares by the sign of the difference rather than casting the long to int,
				// which could overflow for distant times.
				long d = a.lastModified() - b.lastModified();
				return d < 0 ? -1 : (d > 0 ? 1 : 0);
			}
		});
		for (File f : list) {
			if (total <= MAX_DISK_CACHE_SIZE) {
				break;
			}
			long length = f.length();
			// Oldest files go first. Only files actually deleted reduce total, so subdirectories
			// and failed deletes are passed over.
			if (f.isFile() && f.delete()) {
				total -= length;
			}
		}
	}
}
