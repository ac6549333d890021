/*
 * Abstract base for screens sharing a header of a title and up to three buttons, a footer of four
 * image buttons, and a left sliding menu. A subclass sets its content view first, because each
 * init method looks views up by fixed ids in that layout. It then calls the init method matching
 * its header. The nested interfaces name the click handlers a subclass provides for those buttons.
 * A missing view or a resource id of 0 is skipped rather than failing, but a view of the wrong
 * widget type makes the cast throw.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.slidingmenu.lib.SlidingMenu;

public abstract class FrameActivity extends FrameActivityBase {

	static final String TAG = "FrameActivity";

	/**
	 * Handler sets for headers with one, two or three buttons and for the four-button footer;
	 * FrameHeader2btn and FrameHeader3btn both extend the one-button set.
	 */
	public interface FrameHeader1btn {
		public void btnActionHeaderLeft(View view);
	}

	public interface FrameHeader2btn extends FrameHeader1btn {
		public void btnActionHeaderRight0(View view);
	}

	public interface FrameHeader3btn extends FrameHeader1btn {
		public void btnActionHeaderRight0(View view);

		public void btnActionHeaderRight1(View view);
	}

	public interface FrameFooter {
		public void btnActionFooter0(View view);

		public void btnActionFooter1(View view);

		public void btnActionFooter2(View view);

		public void btnActionFooter3(View view);
	}

	/**
	 * Null until initSlidingMenu runs.
	 */
	protected SlidingMenu menu;

	// Views that shared by implementations
	protected ImageButton vFooterBtn1;
	protected ImageButton vFooterBtn2;
	protected ImageButton vFooterBtn3;
	protected ImageButton vFooterBtn4;
	protected ImageButton vHeaderBtn1;
	protected Button vHeaderBtn2;
	protected Button vHeaderBtn3;
	protected TextView vHeaderTitle;
	protected ImageView vHeaderTitleImg;

	protected void initHeader(int resId_header_title) {
		setHeaderTitle(resId_header_title);
	}

	protected void initHeader1Btn(int resId_header_title, int resId_left) {
		setHeaderTitle(resId_header_title);
		setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_left), resId_left);
	}

	/**
	 * SP variants treat a button as a text Button with a background, not an ImageButton, so the
	 * layout must use that widget type at that id.
	 */
	protected void initHeader1BtnSP(int resId_header_title, int resId_left, int stringId_left) {
		setHeaderTitle(resId_header_title);
		setButtonSrc((Button) findViewById(R.id.btn_header_left), resId_left, stringId_left);
	}

	protected void initHeader2Btn(int resId_header_title, int resId_left, int resId_right) {
		setHeaderTitle(resId_header_title);
		setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_left), resId_left);
		setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_right_0), resId_right);
	}

	protected void initHeader2BtnSP(int resId_header_title, int resId_left, int resId_right, int stringId_right) {
		setHeaderTitle(resId_header_title);
		setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_left), resId_left);
		setButtonSrc((Button) findViewById(R.id.btn_header_right_0), resId_right, stringId_right);
	}

	protected void initHeader2BtnSP2(int resId_header_title, int resId_left, int stringId_left, int resId_right,
			int stringId_right) {
		setHeaderTitle(resId_header_title);
		setButtonSrc((Button) findViewById(R.id.btn_header_left), resId_left, stringId_left);
		setButtonSrc((Button) findViewById(R.id.btn_header_right_0), resId_right, stringId_right);
	}

	/**
	 * Does nothing at all, not even the title, unless the layout has header_title_img; it also
	 * stores that view so setHeaderTitleImg can use it later.
	 */
	protected void initHeader3Btn(int resId_header_title, int resId_left, int resId_right_0, int resId_right_1) {
		vHeaderTitleImg = (ImageView) findViewById(R.id.header_title_img);
		if (vHeaderTitleImg != null) {
			setHeaderTitle(resId_header_title);
			setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_left), resId_left);
			setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_right_0), resId_right_0);
			setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_right_1), resId_right_1);
		}
	}

	/**
	 * Same guard as initHeader3Btn, but the left button is a text Button.
	 */
	protected void initHeader3BtnSP(int resId_header_title, int resId_left, int stringId_left, int resId_right_0,
			int resId_right_1) {
		vHeaderTitleImg = (ImageView) findViewById(R.id.header_title_img);
		if (vHeaderTitleImg != null) {
			setHeaderTitle(resId_header_title);
			setButtonSrc((Button) findViewById(R.id.btn_header_left), resId_left, stringId_left);
			setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_right_0), resId_right_0);
			setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_right_1), resId_right_1);
		}
	}

	protected void initFooter(int resId_0, int resId_1, int resId_2, int resId_3) {
		setImageButtonSrc((ImageButton) findViewById(R.id.btn_footer_0), resId_0);
		setImageButtonSrc((ImageButton) findViewById(R.id.btn_footer_1), resId_1);
		setImageButtonSrc((ImageButton) findViewById(R.id.btn_footer_2), resId_2);
		setImageButtonSrc((ImageButton) findViewById(R.id.btn_footer_3), resId_3);
	}

	/**
	 * A resource id of 0 shows the char_null string instead of leaving the old title in place.
	 */
	protected void setHeaderTitle(int resId_header_title) {
		vHeaderTitle = (TextView) findViewById(R.id.header_title);
		if (vHeaderTitle != null) {
			if (resId_header_title != 0) {
				vHeaderTitle.setText(resId_header_title);
			} else {
				vHeaderTitle.setText(R.string.char_null);
			}
		}
	}

	/**
	 * Null or empty text falls back to char_null, like a 0 id in the int overload.
	 */
	protected void setHeaderTitle(String title) {
		vHeaderTitle = (TextView) findViewById(R.id.header_title);
		if (vHeaderTitle != null) {
			if (title != null && title.length() > 0) {
				vHeaderTitle.setText(title);
			} else {
				vHeaderTitle.setText(R.string.char_null);
			}
		}
	}

	/**
	 * Has an effect only after initHeader3Btn or initHeader3BtnSP found header_title_img;
	 * otherwise vHeaderTitleImg is still null.
	 */
	protected void setHeaderTitleImg(int resId) {
		if (resId != 0 && vHeaderTitleImg != null) {
			vHeaderTitleImg.setImageResource(resId);
		}
	}

	protected void setImageButtonSrc(ImageButton btn, int resId) {
		if (resId != 0 && btn != null) {
			btn.setImageResource(resId);
		}
	}

	/**
	 * Background and text are set independently; a 0 for either leaves that part as the layout
	 * defined it.
	 */
	protected void setButtonSrc(Button btn, int resId, int stringId) {
		if (btn != null) {
			if (resId != 0) {
				btn.setBackgroundResource(resId);
			}
			if (stringId != 0) {
				btn.setText(stringId);
			}
		}
	}

	/**
	 * 滑动菜单
	 */
	protected void initSlidingMenu() {
		menu = new SlidingMenu(this);

		// The menu sits on the left and can be dragged open from anywhere on the screen.
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow_sliding);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// Sets how strongly the menu fades in as it opens.
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, 1);
		menu.setBehindWidthRes(R.dimen.slidingmenu_return_menu_width);
		menu.setMenu(R.layout.menu_finish);

		// Opening the menu ends the activity, so the menu_finish panel serves as a swipe-to-close
		// gesture.
		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				FrameActivity.this.finish();
			}
		});
	}
}
