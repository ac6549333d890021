/*
 * Shows a top-anchored popup with small, normal and large font-size buttons, and maps between a
 * button index and a stored font-size preference value. Any constructor loads a static array from
 * the pref_font_size_values resource, once per process. getFontSize and matchIndex read that
 * array, so a dialog must have been constructed, or initFontSize called, before they are used.
 * Builder.create() inflates the layout and wires each button that has a listener to call it,
 * highlight that button and dismiss. It then highlights the builder's initial index.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;

/**
 * Dialog with three font-size buttons. Each instance holds the buttons that Builder.create() looked
 * up for it; the font-size values are static and shared by all instances.
 */
public class FontsizeDialog extends Dialog {
	/**
	 * Set by Builder.create() for every button, whether or not its listener was given.
	 */
	private Button fontsizeSmallBtn, fontsizeNormalBtn, fontsizeLargeBtn;

	/**
	 * Null until the first constructor or initFontSize call. Indices returned by matchIndex and
	 * accepted by getFontSize are positions in this array.
	 */
	private static String[] fontSize;

	public FontsizeDialog(Context context, int theme) {
        super(context, theme);
        initFontSize(context);
    }
	public FontsizeDialog(Context context) {
		super(context);
		initFontSize(context);
	}

	/**
	 * Loads only while the array is still null, so later calls keep the first result, even when
	 * they pass another Context.
	 */
	public static void initFontSize(Context context) {
		if (FontsizeDialog.fontSize == null) {
			FontsizeDialog.fontSize = context.getResources().getStringArray(
					R.array.pref_font_size_values);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Gives the chosen button the pressed-shape background and the other two the normal one: 0 is
	 * small, 1 is normal and 2 is large. Any other value, such as the builder's default of -1 or a
	 * failed matchIndex, changes no background.
	 */
	private void setSelectedBtn(int which) {
		switch (which) {
		case 0:
			fontsizeSmallBtn.setBackgroundResource(R.drawable.shape_style0_pressed);
			fontsizeNormalBtn.setBackgroundResource(R.drawable.btn_style0);
			fontsizeLargeBtn.setBackgroundResource(R.drawable.btn_style0);
			break;
		case 1:
			fontsizeSmallBtn.setBackgroundResource(R.drawable.btn_style0);
			fontsizeNormalBtn.setBackgroundResource(R.drawable.shape_style0_pressed);
			fontsizeLargeBtn.setBackgroundResource(R.drawable.btn_style0);
			break;
		case 2:
			fontsizeSmallBtn.setBackgroundResource(R.drawable.btn_style0);
			fontsizeNormalBtn.setBackgroundResource(R.drawable.btn_style0);
			fontsizeLargeBtn.setBackgroundResource(R.drawable.shape_style0_pressed);
			break;
		}
	}

	/**
	 * Throws NullPointerException before the array is loaded and ArrayIndexOutOfBoundsException
	 * for an index outside it.
	 */
	public static String getFontSize(int index) {
		return fontSize[index];
	}

	/**
	 * Linear search for the first entry equal to the given value. It returns -1 when nothing
	 * matches, including for a null argument, and -1 is then ignored by setSelectedBtn.
	 */
	public static int matchIndex(String pref_font_size) {
		for (int i = 0; i < fontSize.length; i++) {
			if (fontSize[i].equals(pref_font_size)) {
				return i;
			}
		}
		return -1;
	}

	public static class Builder {

		private Context context;
		private View contentView;
		private final int gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		private int marginTop = 40;
		/**
		 * The default of -1 leaves every button unhighlighted.
		 */
		private int selectedBtnIndex = -1;

		/**
		 * The negative listener drives the small button, neutral the normal one and positive the
		 * large one. A null listener leaves its button without a click handler.
		 */
		private DialogInterface.OnClickListener positiveButtonClickListener,
				neutralButtonClickListener, negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(
				DialogInterface.OnClickListener listener) {
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNeutralButton(
				DialogInterface.OnClickListener listener) {
			this.neutralButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(
				DialogInterface.OnClickListener listener) {
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setMarginTop(int value) {
			this.marginTop = value;
			return this;
		}

		public Builder setSelectedBtn(int index) {
			this.selectedBtnIndex = index;
			return this;
		}

		public FontsizeDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final FontsizeDialog dialog = new FontsizeDialog(
					context, R.style.common_dialog);
			View layout = inflater.inflate(R.layout.dialog_fontsize, null);
			// The buttons are looked up here even when no listener is set, so the highlight works
			// for every button.
			dialog.fontsizeSmallBtn = (Button) layout.findViewById(R.id.btn_fontsize_small);
			dialog.fontsizeNormalBtn = (Button) layout.findViewById(R.id.btn_fontsize_normal);
			dialog.fontsizeLargeBtn = (Button) layout.findViewById(R.id.btn_fontsize_large);
			// The window's attribute object is edited in place; the ViewGroup.LayoutParams built
			// from it copies only its width and height for the content view.
			WindowManager.LayoutParams layoutParams = dialog
					.getWindow().getAttributes();
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = gravity;
			layoutParams.y = marginTop;
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					layoutParams));
			

			if (negativeButtonClickListener != null) {
				dialog.fontsizeSmallBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener receives Dialog.BUTTON_NEGATIVE rather than index 0, so the
						// caller maps that code to a size itself.
						negativeButtonClickListener.onClick(dialog,
								Dialog.BUTTON_NEGATIVE);
						dialog.setSelectedBtn(0);
						dialog.dismiss();
					}
				});
			}
			if (positiveButtonClickListener != null) {
				dialog.fontsizeLargeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						positiveButtonClickListener.onClick(dialog,
								Dialog.BUTTON_POSITIVE);
						dialog.setSelectedBtn(2);
						dialog.dismiss();
					}
				});
			}
			if (neutralButtonClickListener != null) {
				dialog.fontsizeNormalBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						neutralButtonClickListener.onClick(dialog,
								Dialog.BUTTON_NEUTRAL);
						dialog.setSelectedBtn(1);
						dialog.dismiss();
					}
				});
			}

			dialog.setContentView(layout);
			dialog.setCanceledOnTouchOutside(true);
			// Highlights the builder's initial index; this relies on the button lookups above.
			dialog.setSelectedBtn(selectedBtnIndex);
			return dialog;
		}

	}

}
