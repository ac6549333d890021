/*
 * A menu row that inflates a title-only layout for MENU_TITLE, or a title-and-description layout
 * for MENU_ITEM. It keeps its own tag and selected flag in fields in place of View's. The text
 * setters hide a text view when given blank text.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;

public class MenuItemView extends RelativeLayout {

    public static enum MenuItemType {
        MENU_TITLE, MENU_ITEM
    }

    /**
     * Backs the setTag and getTag overrides below, so View's own tag storage is not used.
     */
    Object tag;

    /**
     * Defaults to MENU_ITEM. A null type passed to a constructor keeps this default and also picks
     * the item layout.
     */
    private MenuItemType type = MenuItemType.MENU_ITEM;

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public MenuItemView(Context context) {
        super(context);
    }

    /**
     * A MENU_TITLE row ignores desc. The inflated layout becomes child 0 of this view, and
     * MenuView's selection code relies on that.
     */
    public MenuItemView(Context context, String title, String desc,
            MenuItemType type) {
        this(context);
        if (type != null)
            this.type = type;
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (type == MenuItemType.MENU_TITLE) {
            inflater.inflate(R.layout.in_menu_list_item_fixed, this);
            setTitle(title);
        } else {
            inflater.inflate(R.layout.in_menu_list_item, this);
            setTitle(title);
            setDescription(desc);
        }
    }
    
    public MenuItemView(Context context, String title, MenuItemType type) {
    	this(context, title, null, type);
    }

    public MenuItemView(Context context, String title, String desc) {
        this(context, title, desc, MenuItemType.MENU_ITEM);
    }

    public MenuItemView(Context context, String title) {
        this(context, title, null, MenuItemType.MENU_ITEM);
    }

    /**
     * Inflates the same layouts as the text constructor but sets no text, leaving that to setTitle
     * and setDescription.
     */
    public MenuItemView(Context context, MenuItemType type) {
        this(context);
        if (type != null)
            this.type = type;
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (type == MenuItemType.MENU_TITLE) {
            inflater.inflate(R.layout.in_menu_list_item_fixed, this);
        } else {
            inflater.inflate(R.layout.in_menu_list_item, this);
        }
    }

    /**
     * Does nothing when the layout has no item_title view. A blank title hides the view, and a
     * later call with text sets the text without making it visible again.
     */
    public void setTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.item_title);
        if (titleView != null) {
            if (StringUtils.isNotBlank(title))
                titleView.setText(title);
            else
                titleView.setVisibility(View.GONE);
        }
    }

    public void setDescription(String desc) {
        TextView descView = (TextView) findViewById(R.id.item_desc);
        if (descView != null) {
            if (StringUtils.isNotBlank(desc))
                descView.setText(desc);
            else
                descView.setVisibility(View.GONE);
        }
    }

    public void hideDesc() {
        TextView descView = (TextView) findViewById(R.id.item_desc);
        if (descView != null) {
            descView.setVisibility(View.GONE);
        }
    }

    /**
     * The only call here that makes a description hidden by hideDesc or a blank setDescription
     * visible again.
     */
    public void showDesc() {
        TextView descView = (TextView) findViewById(R.id.item_desc);
        if (descView != null) {
            descView.setVisibility(View.VISIBLE);
        }
    }

    public MenuItemType getType() {
        return type;
    }

    private boolean selected = false;

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Only stores the flag and does not pass it to View, so MenuView draws the selected look
     * itself.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
