package com.dormevio.zhiyue.android.service.draft;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Pictures of posts and chat go up shrunk to a long side of 1024. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncImageUploaderTest {

	@Test
	public void uploadsShrunkCopy() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(3000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		final List<String> sent = new ArrayList<String>();
		SyncImageUploader.Result result = new SyncImageUploader(new IImageUploader() {
			@Override
			public Object upload(String imageFile, int rotate) {
				sent.add(imageFile);
				return new ActionMessage(0, "img-1");
			}
		}).execute(photo.getPath(), 90);
		assertEquals("img-1", result.postResult.getActionMessage().getMessage());
		Bitmap uploaded = BitmapFactory.decodeFile(sent.get(0));
		assertEquals("1024x512", uploaded.getWidth() + "x" + uploaded.getHeight());
	}
}
