/*
 * Builds the community screen's left sliding menu and routes its item clicks to content reloads in
 * the owning activity. The constructor runs three steps in order: build the menu view and items,
 * fill in user info and start a vendor query when vendor or user data is missing, then attach the
 * sliding menu to the activity; the second step needs the items from the first, and the third
 * needs the menu view. Each content item marks itself selected, closes the menu and reloads the
 * activity with its content type. The personal items are shown only while the vendors record
 * reports a binding.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.content.Intent;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.activity.SettingActivity;
import com.dormevio.zhiyue.android.view.activity.SettingSNSConnectionActivity;
import com.dormevio.zhiyue.android.view.activity.community.CommunityActivity;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;
import com.dormevio.zhiyue.android.view.widget.MenuItemView;
import com.dormevio.zhiyue.android.view.widget.MenuView;
import com.slidingmenu.lib.SlidingMenu;

public class CommunityMenuController {
	private MenuView menuView;

	private SlidingMenu slidingMenu;

	private CommunityActivity parentActivity;

	private VendorQueryTask vendorQueryTask;

	private MenuItemView newestItem;
	private MenuItemView noticeItem;
	private MenuItemView myLikeItem;
	private MenuItemView myPostItem;
	private MenuItemView essenceItem;
	private DefaultNavigation navigation;
	private ZhiyueModel zhiyueModel;

	public CommunityMenuController(CommunityActivity parentActivity) {

		this.parentActivity = parentActivity;
		navigation = new DefaultNavigation();
		zhiyueModel = ((ZhiyueApplication) parentActivity.getApplication())
				.getZhiyueModel();
		initMainMenu();
		loadData();
		initSlidingMenu();

	}

	private void initSlidingMenu() {
		// Guarded by a null check, so a second call keeps the existing menu instead of attaching
		// another one to the activity.
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(parentActivity);
			slidingMenu.setMode(SlidingMenu.LEFT);
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
			slidingMenu.setShadowDrawable(R.drawable.shadow_sliding);
			slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			slidingMenu.setFadeDegree(0.35f);
			slidingMenu.attachToActivity(this.parentActivity,
					SlidingMenu.SLIDING_CONTENT);
			slidingMenu.setMenu(this.menuView);
		}
	}

	/**
	 * Returns true only when the menu was open and this call toggled it closed; returns false if
	 * the menu is missing or already closed.
	 */
	public boolean closeMenu() {
		if (slidingMenu != null && slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
			return true;
		}
		return false;
	}

	public void toggleMenu() {
		if (slidingMenu != null) {
			slidingMenu.toggle();
		}
	}

	public MenuView getMenu() {
		return menuView;
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	private void initMainMenu() {
		if (menuView == null) {
			menuView = new MenuView(parentActivity);

			newestItem = buildNewestItem();
			noticeItem = buildNoticeItem();
			essenceItem = buildEssenceItem();
			myPostItem = buildMyPostItem();
			myLikeItem = buildMyLikeItem();

			// Menu order is newest, notice, essence, a section title item, then my posts and my
			// likes; newest starts as the selected item.
			menuView.addMenuItem(newestItem);
			menuView.setSelectedMenu(newestItem);
			menuView.addMenuItem(noticeItem);
			menuView.addMenuItem(essenceItem);
			menuView.addMenuItem(new MenuItemView(parentActivity, "我的",
					MenuItemView.MenuItemType.MENU_TITLE));
			menuView.addMenuItem(myPostItem);
			menuView.addMenuItem(myLikeItem);

			menuView.setUserItemClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Clicking the user area opens the binding screen only for users without a
					// binding; for bound users the click does nothing.
					if (!isUserBinded()) {
						navigation.gotoBindUser(v);
					}
				}
			});
			menuView.setSettingsClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					navigation.gotoSetting(v);
				}
			});
		}
	}

	private MenuItemView buildNewestItem() {
		MenuItemView item = new MenuItemView(parentActivity, "最新");
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				navigation.gotoNewest(v);
			}
		});
		return item;
	}

	private MenuItemView buildNoticeItem() {
		MenuItemView item = new MenuItemView(parentActivity, "公告");
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				navigation.gotoNotice(v);
			}
		});
		return item;
	}

	private MenuItemView buildEssenceItem() {
		MenuItemView item = new MenuItemView(parentActivity, "精华");
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				navigation.gotoEssence(v);
			}
		});
		return item;
	}

	private MenuItemView buildMyPostItem() {
		MenuItemView item = new MenuItemView(parentActivity, "我的发帖");
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				navigation.gotoMyPost(v);
			}
		});
		return item;
	}

	private MenuItemView buildMyLikeItem() {
		MenuItemView item = new MenuItemView(parentActivity, "我的喜欢");
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				navigation.gotoMyLike(v);
			}
		});
		return item;
	}

	/**
	 * Each content target casts the clicked view to MenuItemView, so it must only be wired to the
	 * menu items built above; the selection is updated before the menu closes and the activity
	 * reloads.
	 */
	private class DefaultNavigation {

		public void gotoBindUser(View view) {
			SettingSNSConnectionActivity.start(parentActivity);
		}

		public void gotoSetting(View v) {
			Intent intent = new Intent(parentActivity, SettingActivity.class);
			parentActivity.startActivity(intent);
			// Settings slides up while the menu screen fades and scales out;
			// overridePendingTransition must follow startActivity to take effect.
			parentActivity.overridePendingTransition(R.anim.push_up_in,
					R.anim.fade_out_with_scale);
		}

		public void gotoNewest(View v) {
			menuView.setSelectedMenu((MenuItemView) v);
			closeMenu();
			parentActivity.reload(ContribProvider.ContribType.ALL);
		}

		public void gotoNotice(View v) {
			menuView.setSelectedMenu((MenuItemView) v);
			closeMenu();
			parentActivity.reload(ContribProvider.ContribType.NOTICE);

		}

		public void gotoEssence(View v) {
			menuView.setSelectedMenu((MenuItemView) v);
			closeMenu();
			parentActivity.reload(ContribProvider.ContribType.ESSENCE);
		}

		public void gotoMyPost(View v) {
			menuView.setSelectedMenu((MenuItemView) v);
			closeMenu();
			parentActivity.reload(ContribProvider.ContribType.MYPOST);
		}

		public void gotoMyLike(View v) {
			menuView.setSelectedMenu((MenuItemView) v);
			closeMenu();
			parentActivity.reload(ContribProvider.ContribType.MYLIKE);
		}

	}

	public void refreshMenuItem() {
		updateUserInfo();
	}

	/**
	 * False when no vendors record has been loaded yet, as well as when the record reports no
	 * binding.
	 */
	private boolean isUserBinded() {
		Vendors v = zhiyueModel.getVendors();
		return v != null && v.hasBinded();
	}

	public void updateUserInfo() {
		User user = null;
		// user stays null for unbound users, so the menu header gets no user; the two personal
		// items are hidden along with it.
		if (isUserBinded()) {

			user = ((ZhiyueApplication) parentActivity
					.getApplicationContext()).getZhiyueModel().getUser();
			myLikeItem.setVisibility(View.VISIBLE);
			myPostItem.setVisibility(View.VISIBLE);
		} else {
			myLikeItem.setVisibility(View.GONE);
			myPostItem.setVisibility(View.GONE);
		}

		ZhiyueApplication application = ((ZhiyueApplication) parentActivity
				.getApplicationContext());
		menuView.setUserInfo(user, application.isVipSystem(),
				application.isVip(), application.getVipName());
	}

	private void loadData() {
		updateUserInfo();

		// Vendor and user are fetched only when either is missing from the model; updateUserInfo
		// has already run with whatever the model held.
		if (zhiyueModel.getVendors() == null || zhiyueModel.getUser() == null) {
			Log.d("MainMenuController", "vendor = "
					+ zhiyueModel.getVendors() + ", user = "
					+ zhiyueModel.getUser());

			vendorQueryTask = new VendorQueryTask(parentActivity);
			vendorQueryTask.setCallback(new VendorQueryTask.Callback() {
				@Override
				public void success() {
					Log.d("MainMenuController vendorQueryTask task success, ",
							"vendor = " + zhiyueModel.getVendors()
									+ ", user = " + zhiyueModel.getUser());
					// Refreshes the menu again only when the query left both vendor and user in
					// the model.
					if (zhiyueModel.getVendors() != null
							&& zhiyueModel.getUser() != null) {
						updateUserInfo();
					}
				}
			});
			vendorQueryTask.execute();
		}

	}

	/**
	 * Each setter replaces the default listener installed when the item was built, since a view
	 * holds one click listener; the item then no longer updates selection, closes the menu or
	 * reloads unless the new listener does so. Items are created in the constructor, so these can
	 * be called any time after it.
	 */
	public void setOnNewestClickListener(
			View.OnClickListener onNewestClickListener) {
		newestItem.setOnClickListener(onNewestClickListener);
	}

	public void setOnNoticeClickListener(
			View.OnClickListener onNoticeClickListener) {
		noticeItem.setOnClickListener(onNoticeClickListener);
	}

	public void setOnMyLikeClickListener(
			View.OnClickListener onMyLikeClickListener) {
		myLikeItem.setOnClickListener(onMyLikeClickListener);
	}

	public void setOnMyPostClickListener(
			View.OnClickListener onMyPostClickListener) {
		myPostItem.setOnClickListener(onMyPostClickListener);
	}

	public void setOnEssenceClickListener(
			View.OnClickListener onEssenceClickListener) {
		essenceItem.setOnClickListener(onEssenceClickListener);
	}
}
