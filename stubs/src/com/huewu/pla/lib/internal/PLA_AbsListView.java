/*
 * Stand-in for the PinterestLikeAdapterView library (com.huewu.pla.lib), which is not served. Here:
 * a list over a ListAdapter, with the layout params its item views carry and the selector drawn
 * behind pressed items.
 */
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	/** Size of an item view in its column. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	private int selectorRes;

	public PLA_AbsListView(Context context) {
		super(context);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The drawable (a state list) shown behind an item while it is pressed. */
	public void setSelector(int resID) {
		this.selectorRes = resID;
	}

	/** Gives an item view without a background of its own the selector. */
	protected void applySelector(View itemView) {
		if (selectorRes != 0 && itemView.getBackground() == null) {
			itemView.setBackgroundResource(selectorRes);
		}
	}
}
