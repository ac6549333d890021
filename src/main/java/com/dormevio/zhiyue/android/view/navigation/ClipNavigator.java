/*
 * Contract for moving to the clip identified by a numeric id.
 */
package com.dormevio.zhiyue.android.view.navigation;

/**
 * 跳转到指定栏目
 */
public interface ClipNavigator {

	public void gotoClip(long clipId);
}
