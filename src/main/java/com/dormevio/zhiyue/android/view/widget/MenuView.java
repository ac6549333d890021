/*
 * Builds the side menu: a header with the user's avatar and name, a settings button, and a list.
 * The list's header views are MenuItemView rows, and its remaining entries come from a
 * MainMenuAdapter. Header rows must be added before the adapter is set, because addMenuItem clears
 * it. setSelectedMenu keeps one highlighted row at a time, restoring the previous row's
 * background, title colour and padding before styling the new one.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.navigation.MainMenuAdapter;

public class MenuView extends LinearLayout {

	private ListView 		menuList;
	/**
	 * The row currently shown as selected, or null before the first setSelectedMenu call.
	 */
	private MenuItemView 	currentSelectedView;
	
    public MenuView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.in_menu, this);
        
        menuList = (ListView) findViewById(R.id.menu_list);
    }
	
    /**
     * Set adapter
     * @param mainMenuAdapter
     */
    public void setMainMenuAdapter(MainMenuAdapter mainMenuAdapter) {
    	menuList.setAdapter(mainMenuAdapter);
    }
    
    /**
     * Add menu item
     * @param menuView
     */
    public void addMenuItem(MenuItemView menuView) {
    	// A row that already has a parent is first removed from this list's headers, then added
    	// again.
    	if (menuView.getParent() != null) {
    		menuList.removeHeaderView(menuView);
    	}
    	menuList.addHeaderView(menuView);
    	// Clearing the adapter means setMainMenuAdapter must be called after the last header row,
    	// or the list entries will not show.
    	menuList.setAdapter(null);
    }

	public void setSelectedMenu(MenuItemView menuItem) {
		if (currentSelectedView != null) {
			recoverSelectedMenu(currentSelectedView);
		}
		
		menuItem.setSelected(true);
		currentSelectedView = menuItem;
		
		// Child 0 is the layout MenuItemView inflated into itself, so a row built without a layout
		// has no such child.
		View menuLayout = menuItem.getChildAt(0);
		// set background
		menuLayout.setBackgroundResource(R.drawable.bg_menu_list_item_selected);
		// set menu title text color
		TextView titleView = (TextView) menuLayout.findViewById(R.id.item_title);
		titleView.setTextColor(getResources().getColor(R.color.menu_text_title_active));
		
		// fix layout padding
        final float scale = getContext().getResources().getDisplayMetrics().density;
		// Padding is given in dp and rounded to pixels. At density 1.5, 16 dp gives (int) 24.5 =
		// 24 px, 10 dp gives 15 px and 6 dp gives 9 px.
		int paddingLeft = (int) (16 * scale + 0.5f);
		int paddingTop = (int) (10 * scale + 0.5f);
		int paddingRight = (int) (6 * scale + 0.5f);
		int paddingBottom = (int) (10 * scale + 0.5f);
		menuLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		invalidate();
	}
	
	private void recoverSelectedMenu(MenuItemView menuView) {
		menuView.setSelected(false);
		
		View menuLayout = menuView.getChildAt(0);
		// set background
		menuLayout.setBackgroundResource(R.drawable.selector_menu_list_item);
		// set menu title text color
		TextView titleView = (TextView) menuLayout.findViewById(R.id.item_title);
		titleView.setTextColor(getResources().getColor(R.color.menu_text_title));
		
        // fix layout padding
        final float scale = getContext().getResources().getDisplayMetrics().density;
		// Uses the same dp values as the selected style, but truncates without adding 0.5. At
		// density 1.5, 16 dp still gives 24 px.
		int paddingLeft = (int) (16 * scale);
		int paddingTop = (int) (10 * scale);
		int paddingRight = (int) (6 * scale);
		int paddingBottom = (int) (10 * scale);
		menuLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	/**
	 * When vipSystem is set, bindUser is ignored. A VIP gets the VIP avatar and vipName, with a
	 * null name shown as empty; anyone else gets the default avatar and the visitor string.
	 */
	public void setUserInfo(User bindUser, boolean vipSystem, boolean vip, String vipName) {
        if (vipSystem) {
        	if (vip) {
        		((ImageView) findViewById(R.id.user_avatar)).setImageResource(R.drawable.vip_avatar);
        		if (vipName == null)
        			vipName = "";
        		((TextView) findViewById(R.id.user_name)).setText(vipName);
        	} else {
        		((ImageView) findViewById(R.id.user_avatar)).setImageResource(R.drawable.default_avatar_v1);
        		((TextView) findViewById(R.id.user_name)).setText(R.string.visitor);
        	}
        } else {
	        if (bindUser != null) {
	        	((TextView) findViewById(R.id.user_name)).setText(bindUser.getName());
	            // A bound user with a blank avatar keeps whatever image the avatar view already
	            // has. Otherwise a new scoped fetcher is created on each call and loads the avatar
	            // at 50 by 50.
	            if (StringUtils.isNotBlank(bindUser.getAvatar())) {
	                ZhiyueApplication application = (ZhiyueApplication) getContext().getApplicationContext();
	                ZhiyueScopedImageFetcher scopedIamgeFetcher = application.createScopedImageFetcher();
	                scopedIamgeFetcher.loadImage(bindUser.getAvatar(), 50, 50, (ImageView) findViewById(R.id.user_avatar));
	            }
	        } else {
	            ((ImageView) findViewById(R.id.user_avatar)).setImageResource(R.drawable.default_avatar_v1);
	            ((TextView) findViewById(R.id.user_name)).setText(R.string.visitor);
	        }
        }
	}


    /**
     * Set user item click listener, not normal view click listener
     * @param clicker
     */
    public void setUserItemClickListener(View.OnClickListener clicker) {
        // A null clicker is ignored, so an existing header listener cannot be cleared through this
        // method.
        if (clicker != null)
            findViewById(R.id.menu_header).setOnClickListener(clicker);
    }

    public void setSettingsClickListener(View.OnClickListener clicker) {
    	// Same null rule for the settings button.
    	if (clicker != null)
    		findViewById(R.id.btn_setting).setOnClickListener(clicker);
    		
    }
}
