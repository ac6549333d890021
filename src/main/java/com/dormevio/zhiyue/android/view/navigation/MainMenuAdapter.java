/*
 * Adapts a list of clip metas to menu rows. Splitter columns render as title rows and all other
 * columns as item rows. The adapter keeps its own copy of the list and tracks a selected index.
 * Each row's click closes the menu through the controller, records the selection for some column
 * types, and dispatches to MenuAction according to a view type derived from the column type.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta.ColumnType;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.widget.MenuItemView;
import com.dormevio.zhiyue.android.view.widget.MenuView;

import java.util.ArrayList;
import java.util.List;

public class MainMenuAdapter extends BaseAdapter {

	/**
	 * Never null after construction or after each notifyDataSetChanged, since both pass through
	 * filter.
	 */
	List<ClipMeta> clipMetaList;
	Context context;
	ZhiyueApplication application;
	MenuAction menuAction;

	MenuView menuView;
	// 当前选择的菜单
	int selected = 0;

	MainMenuController controller;

	private enum ViewType {
		USER_FEED, // 用户动态
		MY_LIKED, // 我喜欢的
		ALL_POST, // 所有帖子
		CHATTING, // 聊天
		SEARCH, // 搜索
		USER_CUSTOM, // 运营自定义
	}

	public MainMenuAdapter(Context context, List<ClipMeta> metaList,
			ZhiyueApplication application, MenuView menuView,
			MenuAction menuAction, MainMenuController controller) {
		this.context = context;
		this.clipMetaList = filter(metaList);
		this.application = application;
		this.menuView = menuView;
		this.menuAction = menuAction;
		this.controller = controller;
	}

	private List<ClipMeta> filter(List<ClipMeta> metaList) {
		return metaList == null ? new ArrayList<ClipMeta>(0) : new ArrayList<ClipMeta>(
				metaList);
	}

	/**
	 * Stores the caller's list and lets notifyDataSetChanged replace it with a copy; null becomes
	 * an empty list.
	 */
	public void resetClipMetas(List<ClipMeta> metaList) {
		this.clipMetaList = metaList;
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		// Copies on every refresh, so later edits to the caller's list show only after the next
		// notify.
		clipMetaList = filter(clipMetaList);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return clipMetaList.size();
	}

	@Override
	public Object getItem(int position) {
		return clipMetaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClipMeta appClip = clipMetaList.get(position);
		ColumnType columnType = appClip.getColumnType();
		MenuItemView menuItem = null;
		// 允许复用却无法复用时，新建
		if (convertView == null || convertView.getTag() == null)
			menuItem = createView(appClip, columnType);
		else {
			ClipMeta preAppClip = (ClipMeta) convertView.getTag();
			ColumnType preColumnType = preAppClip.getColumnType();
			// 复用当且仅当上一个不是选中的，并且类型相同，否则都丢弃
			int preAppClipPostion = clipMetaList.indexOf(preAppClip);
			if (preAppClipPostion == selected
					|| getMenuItemType(columnType) != getMenuItemType(preColumnType))
				menuItem = createView(appClip, columnType);
			else { // 可复用
				menuItem = (MenuItemView) convertView;
				menuItem.setTitle(appClip.getName());
				menuItem.setDescription(appClip.getDesc());
				menuItem.setTag(appClip);
			}
		}
		// 设定数据
		setData(menuItem, appClip, appClip.getColumnType(),
				getItemViewType(appClip), position);
		return menuItem;
	}

	private MenuItemView createView(ClipMeta appClip, ColumnType columnType) {
		MenuItemView menuItemView = new MenuItemView(context,
				getMenuItemType(columnType));
		menuItemView.setTag(appClip);
		return menuItemView;
	}

	/**
	 * 根据ColumnType获取菜单项类型
	 */

	private MenuItemView.MenuItemType getMenuItemType(ColumnType columnType) {
		return columnType == ColumnType.splitter ? MenuItemView.MenuItemType.MENU_TITLE
				: MenuItemView.MenuItemType.MENU_ITEM;
	}

	private void setData(MenuItemView convertView, final ClipMeta appClip,
			final ColumnType columnType, final ViewType viewType,
			final int position) {
		convertView.setTitle(appClip.getName());
		// normal 与 plugin 类型不显示描述
		boolean needDesc = columnType != ColumnType.normal
				&& columnType != ColumnType.plugin;
		if (!needDesc)
			convertView.hideDesc();
		else {
			convertView.showDesc();
			convertView.setDescription(appClip.getDesc());
		}
		setClick(convertView, appClip, viewType, position);
	}

	/**
	 * 根据ClipMeta获取当前功能的类型
	 */

	private ViewType getItemViewType(ClipMeta clipMeta) {
		ColumnType columnType = clipMeta.getColumnType();
		// Any column type not listed here, such as normal, plugin or splitter, maps to
		// USER_CUSTOM.
		switch (columnType) {
		case feed:
			return ViewType.USER_FEED;
		case user:
			return ViewType.MY_LIKED;
		case contrib:
			return ViewType.ALL_POST;
		case dialog:
			return ViewType.CHATTING;
		case search:
			return ViewType.SEARCH;
		default:
			return ViewType.USER_CUSTOM;
		}
	}

	private void setClick(final MenuItemView convertView,
			final ClipMeta appClip, final ViewType viewType, final int position) {
		// Re-marks the selected row whenever the view for that position is bound.
		if (position == selected)
			menuView.setSelectedMenu(convertView);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu closes even for splitter rows, before the early return below.
				controller.closeMenu();

				ColumnType columnType = appClip.getColumnType();
				if (columnType == ColumnType.splitter)
					return;

				// 只有需要选中的菜单才记录选中状态
				if (columnType != ColumnType.contrib
						&& columnType != ColumnType.dialog
						&& columnType != ColumnType.search
						&& columnType != ColumnType.search
						&& columnType != ColumnType.plugin) {
					menuView.setSelectedMenu(convertView);
					selected = position;
				}

				switch (viewType) {
				case USER_FEED:
					menuAction.gotoUserFeed(v);
					break;
				case ALL_POST:
					menuAction.gotoContriblist(v);
					break;
				case MY_LIKED:
					menuAction.gotoMyLike(v);
					break;
				case USER_CUSTOM:
					menuAction.gotoClip(v);
					break;
				case SEARCH:
					menuAction.gotoSearch(v);
					break;
				case CHATTING:
					// The chat title is stored in the application before chat is opened.
					application.setChattingTitle(appClip.getName());
					menuAction.gotoChatting(v);
					break;
				default:
					break;
				}
			}
		});
	}

}
