/*
 * Shows a full-screen cover made of a title and an image, taken from the in-process ZhiyueBundle
 * by the id in the starting intent. onCreate runs init before bind, since the click handler and
 * gotoMain rely on coverData being loaded. Tapping the image starts the main screen with the same
 * cover data and closes this one. The image fetcher is paused and flushed in onPause and resumed
 * in onResume.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;

public class CoverActivity extends FrameActivity{
	private ZhiyueScopedImageFetcher imageFetcher;

	private CoverMeta coverData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cover);
		init();
		bind();
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageFetcher.setExitTasksEarly(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		imageFetcher.setExitTasksEarly(true);
		imageFetcher.flushCache();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void init() {
		imageFetcher = ((ZhiyueApplication) getApplication())
				.createScopedImageFetcher();
		Intent intent = getIntent();
		// The id is a key into the shared in-process bundle; a missing extra gives 0, and the
		// taken meta is used without a null check, so the caller must always store it first.
		long id = intent.getLongExtra("valueId", 0L);
		coverData = (CoverMeta) ZhiyueBundle.getInstance().take(id);
		
		TextView titleView = (TextView)findViewById(R.id.cover_title);
		titleView.setText(coverData.getName());
		
		ImageView coverPic = (ImageView)findViewById(R.id.cover_pic);
		// The image is loaded only for a non-blank address, sized to the display's width and
		// height in pixels.
		if (StringUtils.isNotBlank(coverData.getImage())) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			imageFetcher.loadImage(coverData.getImage(),
					dm.widthPixels, dm.heightPixels, coverPic);
		}

	}

	
	private void bind() {
		
		ImageView it = (ImageView)findViewById(R.id.cover_pic);
		it.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoMain(v);
			}
		});
		
	}

	/**
	 * Finishing after starting the main screen keeps the back button from returning to the cover.
	 */
	public void gotoMain(View v) {
		MainActivityFactory.supperStart(this, (ZhiyueApplication) getApplication(),
				coverData, null, null);
		this.finish();
	}
}
