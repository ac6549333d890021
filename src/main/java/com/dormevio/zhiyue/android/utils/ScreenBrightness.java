/*
 * Sets the brightness of a single activity window, leaving the system setting unchanged.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 屏幕亮度
 */
public class ScreenBrightness {
	private static final float MAX_BRIGHTNESS = 255f;

	/**
	 * 设置当前窗口的亮度
	 * 
	 * @param brightness
	 *            0-255
	 */
	public static void setScreenBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Scales to the window's 0-1 range: 128 gives about 0.50 and 255 gives 1.0.
		lp.screenBrightness = brightness / MAX_BRIGHTNESS;
		activity.getWindow().setAttributes(lp);
	}
}
