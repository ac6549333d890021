/*
 * The badge styles itself as white bold text on a rounded, coloured background sized in dip. When
 * given a target, it takes the target out of its parent and puts in its place a FrameLayout that
 * holds the target and the badge, at the same index and with the target's layout params. Position
 * and margins become FrameLayout gravity and margins, and changing either rebuilds the params.
 * Only the constructor that takes a target moves views; the XML constructors just style the badge.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 贴在另一个控件角上的数字角标（android-viewbadger 的做法）：把目标控件换成一个 FrameLayout，
 * 目标和角标都放在里面。创建后是隐藏的，show() 显示。
 */
public class BadgeView extends TextView {

	/**
	 * Position codes for setBadgePosition. Any other value leaves gravity unset with zero margins,
	 * so FrameLayout places the badge at its default top-start corner.
	 */
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private static final int DEFAULT_MARGIN_DIP = 5;
	private static final int DEFAULT_LR_PADDING_DIP = 5;
	private static final int DEFAULT_CORNER_RADIUS_DIP = 8;
	/**
	 * Alpha 0xCC over pure red gives a slightly transparent badge.
	 */
	private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#CCFF0000");

	private int badgePosition = POSITION_TOP_RIGHT;
	private int badgeMarginH;
	private int badgeMarginV;
	private int badgeColor = DEFAULT_BADGE_COLOR;

	public BadgeView(Context context) {
		// The cast selects the AttributeSet constructor over the View one, since a bare null would
		// be ambiguous between them.
		this(context, (AttributeSet) null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(null);
	}

	public BadgeView(Context context, View target) {
		super(context);
		init(target);
	}

	private void init(View target) {
		// The dip values are converted to pixels by screen density. At density 2.0, both margins
		// and the side padding are 10 px; top and bottom padding stay 0, so the badge height
		// follows the text.
		badgeMarginH = dipToPixels(DEFAULT_MARGIN_DIP);
		badgeMarginV = badgeMarginH;
		int paddingPixels = dipToPixels(DEFAULT_LR_PADDING_DIP);
		setPadding(paddingPixels, 0, paddingPixels, 0);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextColor(Color.WHITE);
		setBackgroundDrawable(getDefaultBackground());
		setVisibility(View.GONE);
		if (target != null) {
			applyTo(target);
		}
	}

	private void applyTo(View target) {
		ViewParent parent = target.getParent();
		// A target without a ViewGroup parent, such as one not yet attached, is left alone, and
		// the badge then sits in no layout at all.
		if (!(parent instanceof ViewGroup)) {
			return;
		}
		ViewGroup group = (ViewGroup) parent;
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		// The index must be read before the removal so the container takes the target's exact slot
		// and keeps the order of its siblings.
		int index = group.indexOfChild(target);
		group.removeView(target);

		FrameLayout container = new FrameLayout(getContext());
		// The container reuses the target's layout params so it takes up the space the target had
		// in the parent.
		group.addView(container, index, lp);
		container.addView(target);
		// Added last, the badge draws above the target.
		container.addView(this);
		applyLayoutParams();
		group.invalidate();
	}

	private void applyLayoutParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
			break;
		case POSITION_TOP_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			// Margins go only on the edges the gravity hugs; the opposite edges get 0.
			lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.setMargins(badgeMarginH, 0, 0, badgeMarginV);
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.setMargins(0, 0, badgeMarginH, badgeMarginV);
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			lp.setMargins(0, 0, 0, 0);
			break;
		default:
			break;
		}
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * Takes effect at once, attached or not, because the params are rebuilt and set again on each
	 * call.
	 */
	public void setBadgePosition(int layoutPosition) {
		this.badgePosition = layoutPosition;
		applyLayoutParams();
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		this.badgeMarginH = horizontal;
		this.badgeMarginV = vertical;
		applyLayoutParams();
	}

	public void setBadgeBackgroundColor(int badgeColor) {
		this.badgeColor = badgeColor;
		// A new rounded drawable is built with the new colour and replaces the old background.
		setBackgroundDrawable(getDefaultBackground());
	}

	private ShapeDrawable getDefaultBackground() {
		int r = dipToPixels(DEFAULT_CORNER_RADIUS_DIP);
		// Eight values give one x and one y radius for each of the four corners; the null inset
		// and inner radii make a solid shape.
		float[] outerR = new float[] { r, r, r, r, r, r, r, r };
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
		drawable.getPaint().setColor(badgeColor);
		return drawable;
	}

	private int dipToPixels(int dip) {
		// The int cast truncates, so 5 dip at density 1.5 (7.5) gives 7 px, not 8.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
