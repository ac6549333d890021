package com.dormevio.zhiyue.android.utils.bitmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.transform.ArticleImageUrlBuilder;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.service.draft.SyncImageUploader;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The image cache's file names, decode sizes and draw sizes, as screens and model use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {

	Application context;
	File dir;
	final List<String> fetched = new ArrayList<String>();
	boolean serve = true;
	ZhiyueScopedImageFetcher fetcher;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// The fetcher writes here and the test counts the files it leaves.
		dir = ImageCache.getDiskCacheDir(context, "images");
		ZhiyueModel model = new ZhiyueModel("app", "device", false, new SystemManagers(context),
				new HtmlParserImpl(100), 480, false) {
			@Override
			public boolean getStream(String url, OutputStream os) throws HttpException {
				fetched.add(url);
				try {
					// Three bytes for any url, so a file length of 3 shows the whole body was
					// kept.
					os.write(new byte[] { 1, 2, 3 });
				} catch (IOException e) {
					throw new HttpException(e.getMessage());
				}
				return serve; // false: the download broke off

			}
		};
		fetcher = new ZhiyueScopedImageFetcher(model, dir);
	}

	/** The article HTML and the chat manager find the files the fetcher writes; a failed download leaves nothing. */
	@Test
	public void diskNamesMatchTheirReaders() throws Exception {
		String url = ZhiyueUrl.genImageUrl0("img1", 320, 240);
		File file = fetcher.downloadToDisk(url);
		// The fetcher's file name is the one ArticleImageUrlBuilder gives for the url, so the
		// article HTML points at the downloaded file.
		assertEquals(new File(new ArticleImageUrlBuilder(320, 480, dir.getPath()).getLocalImageFileName(url)), file);
		assertEquals(3, file.length());
		assertEquals(file, fetcher.downloadToDisk(url));
		assertEquals(1, fetched.size()); // the second time from disk

		// ChattingMessageManager copies a sent picture under the name of its "0"-size url;
		// the image viewer asks for genImageUrl0(id, null) and must get that copy.
		File chatCopy = new File(dir, ImageCache.hashKeyForDisk(ZhiyueUrl.genImageUrl("m1", "0").getUrl()) + ".jpg");
		// Written straight to disk, as the chat manager does, with no fetch.
		Files.write(chatCopy.toPath(), new byte[] { 9 });
		assertEquals(chatCopy, fetcher.downloadToDisk(ZhiyueUrl.genImageUrl0("m1", null)));
		// Still one fetch: the "0"-size copy answered the request with no size.
		assertEquals(1, fetched.size());

		serve = false;
		assertNull(fetcher.downloadToDisk(ZhiyueUrl.genImageUrl0("img2", 0, 0)));
		// Only the two earlier files: the broken download removed what it had written.
		assertEquals(2, dir.list().length); // no empty or temporary file left behind
	}

	/** Sampling by powers of two keeps a decode at least as large as asked; uploads are shrunk to 1024. */
	@Test
	public void decodeAndUploadSizes() throws Exception {
		String path = png("big", 2400, 1600);
		Bitmap sampled = ImageResizer.decodeSampledBitmapFromFile(path, 200, 200);
		// The sample size is 8: 2400/8 by 1600/8 is 300x200; 16 would give 150x100, below the 200
		// asked.
		assertEquals("300x200", sampled.getWidth() + "x" + sampled.getHeight());
		// 0 by 0 asks for no reduction, so the full 2400 width is decoded.
		assertEquals(2400, ImageResizer.decodeSampledBitmapFromFile(path, 0, 0).getWidth());
		Bitmap upload = BitmapFactory.decodeFile(SyncImageUploader.compressImage(new File(path)).getPath());
		// The longer side goes to 1024 and the other keeps the ratio: 1600 * 1024 / 2400 = 682.7,
		// giving 683.
		assertEquals("1024x683", upload.getWidth() + "x" + upload.getHeight());
	}

	/** A reused row's view gets only its latest image, rotated as asked, and only that callback runs. */
	@Test
	public void reusedViewShowsOnlyLatestImage() throws Exception {
		String first = png("first", 40, 40);
		String second = png("second", 100, 50);
		ImageView view = new ImageView(context);
		final List<String> handled = new ArrayList<String>();
		fetcher.loadLocalImage(first, 0, 0, view, callback(handled, "first"));
		// A second load on the same view replaces the first; the first's bitmap and callback must
		// never arrive.
		fetcher.loadLocalImage(second, 0, 0, 90, view, callback(handled, "second"));
		long end = System.currentTimeMillis() + 5000;
		while (handled.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// An extra wait and idle give a late first callback the chance to show up and fail the
		// check.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[second]", handled.toString());
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// The 100x50 picture turned 90 degrees is 50x100.
		assertEquals("50x100", shown.getWidth() + "x" + shown.getHeight());
	}

	/** Display sizes keep the aspect ratio; the server is never asked for more than the original. */
	@Test
	public void drawInfo() {
		// 800x600 at width 400 is 400x300; the original is larger, so it is fetched at that size.
		assertSize("400x300 400x300", ImageUtils.fixWidthOptimizeDrawInfoForStart(800, 600, 400));
		// 200x100 is drawn at 400x200 but fetched at 200x100, never more than the original.
		assertSize("400x200 200x100", ImageUtils.fixWidthOptimizeDrawInfoForStart(200, 100, 400));
		// With no known size the picture is drawn square.
		assertSize("400x400 400x400", ImageUtils.fixWidthOptimizeDrawInfoForStart(0, 0, 400)); // size unknown
		// A 100x100 original in a 300x200 box is drawn 200x200, held by the height, and fetched at
		// 100x100.
		assertSize("200x200 100x100", ImageUtils.fixRectOptimizeDrawInfoForStart(null, 0, 0, null, 100, 100, 300, 200));

		// A tall community picture: the frame stops at maxHeight + edge, the image runs on
		// (CommunityItemView shows the sawtooth when lp.height > maxHeight).
		ViewGroup.LayoutParams frame = new ViewGroup.LayoutParams(0, 0);
		ViewGroup.LayoutParams img = new ViewGroup.LayoutParams(0, 0);
		// 400x1000 at width 200 is 200x500; the frame stops at 300 + 10 = 310.
		ImageUtils.fixWidthOptimizeDrawInfoForStart(frame, 10, img, 400, 1000, 200, 300);
		assertEquals("200x500 310", img.width + "x" + img.height + " " + frame.height);
		// 1000x500 in 300x300 is 300x150; the frame adds 4 to the width and 6 to the height.
		ImageUtils.fixRectOptimizeDrawInfoForStart(frame, 4, 6, img, 1000, 500, 300, 300);
		assertEquals("300x150 304x156", img.width + "x" + img.height + " " + frame.width + "x" + frame.height);
	}

	private static void assertSize(String expected, ImageUtils.ImageDrawInfo info) {
		assertEquals(expected, info.imageWidth + "x" + info.imageHeight + " " + info.imageFetcherWidth + "x"
				+ info.imageFetcherHeight);
	}

	private static ImageWorker.ImageQuery.Callback callback(final List<String> handled, final String name) {
		return new ImageWorker.ImageQuery.Callback() {
			@Override
			public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
				handled.add(name);
			}
		};
	}

	private String png(String name, int width, int height) throws IOException {
		File file = new File(context.getCacheDir(), name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		// A blank PNG, so decoding gives exactly these sizes.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}
}
