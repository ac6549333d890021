/*
 * Controls the footer of a grid menu. It wraps the footer's buttons and page labels, shows the
 * current page and the total page count taken from the model's clips, and sets the avatar from the
 * user and VIP state. The constructor calls setFooter(1), which fills the page labels when clips
 * are cached. It then either shows user info at once or starts a vendor query whose success shows
 * it. Clicks on search, settings and the avatar go to the IMenuAction.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;

public class GridMenuFooterViewController {

	static final String TAG = "GridMenuFooterViewController";
	final GridMenuFooterView footerView;
	final ZhiyueApplication application;
	final ZhiyueModel zhiyueModel;
	/**
	 * Starts empty; setAppClipsPage swaps in the model's current clips before pages are counted.
	 */
	final ClipMetaPage appClips;
	final IMenuAction menuAction;
	final ZhiyueScopedImageFetcher imageFetcher;

	public GridMenuFooterViewController(ViewGroup footer, ZhiyueApplication app,
			IMenuAction menuAction, ZhiyueScopedImageFetcher imageFetcher) {
		footerView = new GridMenuFooterView(footer);
		application = app;
		zhiyueModel = app.getZhiyueModel();
		appClips = new ClipMetaPage(null);
		this.menuAction = menuAction;
		this.imageFetcher = imageFetcher;

		setFooter(1);
	}

	public void setCurrentPage(int page) {
		footerView.setCurrentNum(page);
	}

	/**
	 * Looks up the footer's buttons and labels by ID and wires their click listeners once, at
	 * construction.
	 */
	private class GridMenuFooterView {

		final ViewGroup root;
		final ImageButton search;
		final ImageButton setting;
		final ImageButton avatar;
		final TextView currentNum;
		final TextView totalNum;

		public GridMenuFooterView(ViewGroup root) {
			this.root = root;
			search = (ImageButton) root.findViewById(R.id.nav_btn_search);
			setting = (ImageButton) root.findViewById(R.id.nav_btn_setting);
			avatar = (ImageButton) root.findViewById(R.id.user_avatar);
			currentNum = (TextView) root.findViewById(R.id.nav_page_current);
			totalNum = (TextView) root.findViewById(R.id.nav_page_total);

			setting.setOnClickListener(new SettingOnClickListener());
			search.setOnClickListener(new SearchOnClickListener());
			avatar.setOnClickListener(new AvatarOnClickListener());
		}

		public void setCurrentNum(int curNum) {
			this.currentNum.setText(curNum + "");
		}

		public void setTotalNum(int total) {
			this.totalNum.setText(total + "");
		}

		public ImageButton getAvatar() {
			return avatar;
		}

	}

	// -------------- footer --------------
	private VendorQueryTask vendorQueryTask = null;

	private void setFooter(int curPage) {
		ClipMetaList appClips = zhiyueModel.getAppClips();
		if (appClips != null) {
			setAppClipsPage(curPage);
		}

		// A vendor query runs when vendors are missing, or when they are bound but no user is
		// cached. Otherwise user info is shown at once, and an unbound state ends up with the
		// default avatar.
		Vendors vendors = zhiyueModel.getVendors();
		if (vendors != null) {
			if (vendors.hasBinded()) {
				User user = zhiyueModel.getUser();
				if (user != null) {

					setUserInfo();
				} else {
					reloadVendor();
				}

			} else {
				setUserInfo();
			}
		} else {
			reloadVendor();
		}
	}

	/**
	 * Cancels the previous query before starting a new one; on success, user info is shown only if
	 * both vendors and user are now present.
	 */
	private void reloadVendor() {
		if (vendorQueryTask != null) {
			vendorQueryTask.cancel(true);
		}
		vendorQueryTask = new VendorQueryTask(application);
		vendorQueryTask.setCallback(new VendorQueryTask.Callback() {

			@Override
			public void success() {
				Log.d(TAG, "vendor = " + zhiyueModel.getVendors() + ", user = "
						+ zhiyueModel.getUser());
				if (zhiyueModel.getVendors() != null && zhiyueModel.getUser() != null) {
					setUserInfo();
				}
			}
		});
		vendorQueryTask.execute();
	}

	private class SearchOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			menuAction.gotoSearch(v);
		}
	}

	private class SettingOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			menuAction.gotoSetting(v);
		}
	}

	private class AvatarOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// In the VIP system, VIP users go to VIP info and others to VIP binding; otherwise
			// only missing or unbound vendors lead to user binding.
			if (application.isVipSystem()) {
				if (application.isVip()) {
					menuAction.gotoShowVipInfo(v);
				} else {
					menuAction.gotoBindVip(v);
				}
			} else {
				Vendors vendors = zhiyueModel.getVendors();
				if (vendors == null || !vendors.hasBinded()) {
					menuAction.gotoBindUser(v);
				}
			}
		}
	}

	public void setAppClipsPage(int curPage) {
		ClipMetaList appClips = zhiyueModel.getAppClips();
		this.appClips.setAppClips(appClips);
		footerView.setCurrentNum(curPage);
		// The total is the page count of the model's clips; for example, 13 clips show 3.
		footerView.setTotalNum(this.appClips.getPageCount());
	}

	/**
	 * Expects non-null vendors, which callers in this class check first. In the VIP system only
	 * the VIP or default drawable is shown. Otherwise, a user with a non-blank avatar is fetched
	 * at 50 by 50, a user with a blank one keeps the current image, and no user gets the default.
	 */
	public void setUserInfo() {
	    int defaultDrawable = R.drawable.default_avatar_v1;
		Vendors vendors = zhiyueModel.getVendors();
		User user = null;
		if (vendors.hasBinded()) {
			user = zhiyueModel.getUser();
		}

		ImageButton avatar = footerView.getAvatar();
		if (application.isVipSystem()) {
			avatar.setImageResource(application.isVip() ? R.drawable.vip_avatar : defaultDrawable);
		} else {
			if (user != null) {
				if (StringUtils.isNotBlank(user.getAvatar())) {
					imageFetcher.loadImage(user.getAvatar(), 50, 50, avatar);
				}
			} else {
				footerView.getAvatar().setImageResource(R.drawable.default_avatar_v1);
			}
		}
	}

}
