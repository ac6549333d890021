package com.dormevio.zhiyue.android.view.activity.main;

/**
 * The header's loading indicator of a frame: shown while a load runs, hidden when it ends.
 */
public interface IFrameLoadingView {

	public void onBeginLoading();

	public void onEndLoading();
}
