/*
 * Gives the inherited list main screen its first article item layout and its item image size, both
 * read from resources; the base class drives loading and display.
 */
package com.dormevio.zhiyue.android.view.activity;

import com.dormevio.zhiyue.android.R;

/**
 * 主页（列表）
 * 
 * 
 */
public class MainActivity extends BaseListMainActivity implements
		FrameActivity.FrameHeader3btn {

	@Override
	protected int getListItemLayoutResourceId() {
		return R.layout.in_article_item;
	}

	@Override
	protected int initItemImageWidth() {
		return getResources().getDimensionPixelSize(R.dimen.article_item_v1_img_width);
	}

	@Override
	protected int initItemImageHeight() {
		return getResources().getDimensionPixelSize(R.dimen.article_item_v1_img_height);
	}
}
