/*
 * Same list main screen as MainActivity but with the v2 item layout and v2 image size, each
 * dimension converted by getDimensionPixelSize to a whole pixel count.
 */
package com.dormevio.zhiyue.android.view.activity;

import com.dormevio.zhiyue.android.R;

/**
 * 主页（列表）
 * 
 * 
 */
public class MainV2Activity extends BaseListMainActivity implements
		FrameActivity.FrameHeader3btn {

	@Override
	protected int getListItemLayoutResourceId() {
		return R.layout.in_article_item_v2;
	}

	@Override
	protected int initItemImageWidth() {
		return getResources().getDimensionPixelSize(R.dimen.article_item_v2_img_width);
	}

	@Override
	protected int initItemImageHeight() {
		return getResources().getDimensionPixelSize(R.dimen.article_item_v2_img_height);
	}
}
