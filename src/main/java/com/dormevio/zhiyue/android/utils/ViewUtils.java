/*
 * UI helpers for activities and views. The loading field is found by id, and its text is written
 * into the first TextView inside it. Titles are cut to a pixel width with an ellipsis, and badge
 * text is capped at 99+. Smaller wrappers handle the soft keyboard, alert dialogs, text measuring
 * and the dial screen. The loading-field helpers work on the layout the activity currently shows
 * and change nothing when that layout has no such view.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.view.widget.BadgeView;

/**
 * 界面工具
 */
public class ViewUtils {
	private static final String TAG = "ViewUtils";

	/** 角标最大显示数字 */
	private static final int MAX_BADGE_NUMBER = 99;
	private static final String MAX_NUMBER_STRING = MAX_BADGE_NUMBER + "+";
	private static final String ELLIPSIS = "...";

	/**
	 * 页面中的加载提示（id为loading_field）
	 */
	public static View getLoadingField(Activity activity) {
		return activity.findViewById(R.id.loading_field);
	}

	/**
	 * 取加载提示并设置其中的文字
	 */
	public static View getLoadingField(Activity activity, String text) {
		// Returns null when the layout has no loading field; setText then finds no TextView and
		// sets nothing.
		View loadingField = getLoadingField(activity);
		setText(loadingField, text);
		return loadingField;
	}

	public static void setLoadingFieldText(Activity activity, int resId) {
		setText(getLoadingField(activity), activity.getString(resId));
	}

	public static void showLoadingField(Activity activity) {
		View loadingField = getLoadingField(activity);
		if (loadingField != null) {
			loadingField.setVisibility(View.VISIBLE);
		}
	}

	public static void hideLoadingField(Activity activity) {
		View loadingField = getLoadingField(activity);
		if (loadingField != null) {
			loadingField.setVisibility(View.GONE);
		}
	}

	/**
	 * 文字写到view本身（若为TextView）或其中第一个TextView
	 */
	private static boolean setText(View view, CharSequence text) {
		// The search is depth-first: for a layout holding an icon and then a label group, the
		// label group's first TextView gets the text, and later TextViews are left untouched.
		if (view instanceof TextView) {
			((TextView) view).setText(text);
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (setText(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @param hide
	 *            true隐藏软键盘，false让输入框获得焦点并弹出软键盘
	 */
	public static void hideSoftInputMode(EditText editText, Activity activity, boolean hide) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (hide) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		} else {
			// Focus is requested first, since the input method shows the keyboard for the focused
			// view.
			editText.requestFocus();
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 按给定字号计算文字不换行时的宽度
	 */
	public static float getDesiredWidthOfTextView(float textSize, String text) {
		// A fresh paint with only the size set, so the width ignores the typeface of any real
		// TextView; null text measures 0.
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		return text == null ? 0 : paint.measureText(text);
	}

	/**
	 * 按TextView当前字号截断标题，使其宽度不超过maxWidth，被截断时末尾加"..."
	 */
	public static String getSplitedTitle(TextView textView, String title, float maxWidth) {
		if (title == null) {
			return "";
		}
		TextPaint paint = textView.getPaint();
		if (paint.measureText(title) <= maxWidth) {
			return title;
		}
		// Room for the ellipsis is taken first: with maxWidth 100 and "..." 12 wide, as many
		// characters as fit in 88 are kept.
		int count = paint.breakText(title, true, maxWidth - paint.measureText(ELLIPSIS), null);
		// If the ellipsis alone is wider than maxWidth, the count can be 0 and the result is just
		// "...".
		return title.substring(0, Math.max(0, count)) + ELLIPSIS;
	}

	public static void recycleTextView(TextView textView) {
		if (textView != null) {
			textView.setText(null);
		}
	}

	public static String maxNumberString() {
		return MAX_NUMBER_STRING;
	}

	/**
	 * 超过99时显示"99+"
	 */
	public static String badgeNumberBuilder(int number) {
		// 100 gives "99+" and 99 gives "99"; zero and negative numbers are shown as they are.
		return number > MAX_BADGE_NUMBER ? MAX_NUMBER_STRING : String.valueOf(number);
	}

	/**
	 * 在target上加角标
	 */
	public static BadgeView makeBadge(Context context, View target, String text) {
		BadgeView badge = new BadgeView(context, target);
		badge.setText(text);
		return badge;
	}

	/**
	 * 在target上加角标并设置角标位置
	 */
	public static BadgeView makeBadge(Context context, View target, String text, int position) {
		BadgeView badge = makeBadge(context, target, text);
		badge.setBadgePosition(position);
		return badge;
	}

	public static void showAlertDialog(Context context, int messageId, DialogInterface.OnClickListener onOk) {
		// onOk may be null, in which case the button only closes the dialog.
		new AlertDialog.Builder(context).setMessage(messageId).setPositiveButton(R.string.btn_ok, onOk).show();
	}

	/**
	 * 打开拨号界面，url形如 tel:xxx
	 */
	public static void startTelephone(Activity activity, String url) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		// The dial screen is started only when a handler exists, which avoids an
		// activity-not-found crash; otherwise the request is only logged.
		if (SystemManagers.intentCanBeHandled(activity, intent)) {
			activity.startActivity(intent);
		} else {
			Log.d(TAG, "no activity for " + url);
		}
	}
}
