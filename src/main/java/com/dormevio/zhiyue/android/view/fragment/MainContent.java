package com.dormevio.zhiyue.android.view.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for a main screen's content part: holds the activity's screen metrics and the items to
 * show; subclasses build their views in initView().
 */
public abstract class MainContent {

	protected final Activity activity;

	protected final DisplayMetrics displayMetrics;

	/**
	 * Starts empty rather than null, so subclasses can iterate before data arrives.
	 */
	protected List<?> data = new ArrayList<Object>();

	public MainContent(Activity activity) {
		this.activity = activity;
		this.displayMetrics = activity.getResources().getDisplayMetrics();
	}

	protected Resources getResources() {
		return activity.getResources();
	}

	/**
	 * This base never calls it; the subclass or its owner must.
	 */
	protected abstract void initView();
}
