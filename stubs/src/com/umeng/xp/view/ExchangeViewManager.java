/*
 * Stand-in for the Umeng ad exchange SDK (com.umeng.xp), which is not served. Here: dresses the
 * app's ad button; with no ads to show, a click on it opens nothing.
 */
package com.umeng.xp.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

import com.umeng.xp.controller.ExchangeDataService;

public class ExchangeViewManager {

	public ExchangeViewManager(Activity activity, ExchangeDataService service) {
	}

	/** @param layoutType style of the exchange button */
	public void addView(int layoutType, ImageButton button, Drawable drawable) {
		button.setImageDrawable(drawable);
	}
}
