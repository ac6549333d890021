/*
 * One shared fill-parent layout params object; changing its fields affects every view that uses
 * it.
 */
package com.dormevio.zhiyue.android.utils;

import android.view.ViewGroup;

/**
 * 常用布局参数
 */
public class LayoutParams {
	public static final ViewGroup.LayoutParams MATCH_PARENT_LAYOUT_PARAMS = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
}
