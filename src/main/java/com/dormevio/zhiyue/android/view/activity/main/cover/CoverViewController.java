/*
 * Shows a full-screen cover popup over the main page, with a dimming shadow layer under it, once
 * the cover image has downloaded. setData stores the CoverMeta and, when the application settings
 * allow a cover, downloads the image and then posts showCoverWindow to a Handler, which checks the
 * settings again. Touches on the cover pass through a GestureDetector: an upward drag offsets the
 * popup by the drag distance, releasing without a fling or handled tap puts it back, a fling
 * dismisses it, and a tap below a fixed screen y reloads the main activity with the cover's clip
 * feed. Dismissing fades the shadow out and then hides it.
 */
package com.dormevio.zhiyue.android.view.activity.main.cover;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;

import java.io.File;

public class CoverViewController {

	private final MainFrameContext context;
	private final View parentView;

	private final GestureDetector coverStoryGestureDetector;
	/**
	 * Screen y below which a tap reloads: the space above the parent view plus the banner height;
	 * a 1920 px screen, 1800 px parent and 100 px banner give 120 + 100 = 220.
	 */
	private final float coverWindowClickFromY;

	private PopupWindow coverWindow;
	private View shadowCover;

	/**
	 * Set by an upward drag and cleared by a fling; on release it decides whether the popup is
	 * moved back to offset 0.
	 */
	private boolean needRecoverCoverWindow = false;
	/**
	 * Current upward drag in pixels, first event y minus current y; reset to 0 when the popup is
	 * put back.
	 */
	private int delta;

	private CoverMeta coverData;

	public CoverViewController(MainFrameContext context, View parentView) {
		this.context = context;
		this.parentView = parentView;

		this.coverStoryGestureDetector = new GestureDetector(
				new CoverWindowGestureDetectorListener());

		coverWindowClickFromY = (context.getDisplayMetrics().heightPixels - parentView
				.getHeight())
				+ context.getResources().getDimensionPixelSize(
						R.dimen.banner_height);
	}

	public boolean isShowing() {
		return coverWindow != null && coverWindow.isShowing();
	}

	public void dismiss() {
		if (coverWindow != null)
			coverWindow.dismiss();
	}

	public void setData(CoverMeta coverData) {
		this.coverData = coverData;
		
		if (canShowCoverWindow()) {
			// The download size is the screen minus the status bar; a 1080x1920 screen with a 75
			// px bar requests 1080x1845.
			int statBarHeight = context.getSystemManagers().getStatBarHeight();
			int needHeight = context.getDisplayMetrics().heightPixels
					- statBarHeight;
			int needWidth = context.getDisplayMetrics().widthPixels;

			String url = ZhiyueUrl.genImageUrl0(coverData.getImage(),
					needWidth, needHeight);

			context.getImageFetcher().loadImageToLocal(url,
					new ImageWorker.Download2LocalCallback() {

						@Override
						public void handle(boolean success, String url,
								File bitmapFile) {
							if (success) {
								// Showing is deferred to a later message on the looper of the
								// thread running this callback, and happens only when the download
								// succeeded.
								new Handler().post(new Runnable() {

									@Override
									public void run() {
										showCoverWindow();
									}

								});

							}
						}
					});
		}
	}

	/**
	 * Needs cover data and the application's cover setting; in a VIP system it also needs a VIP
	 * user and a cover whose vip value is 1.
	 */
	private boolean canShowCoverWindow() {
		return coverData != null
				&& context.getApplication().needCover()
				&& (!context.getApplication().isVipSystem() || (context
						.getApplication().isVip() && coverData.getVip() == 1));
	}

	private void showCoverWindow() {
		if (canShowCoverWindow()) {

			// set shadow layout
			RelativeLayout rl = new RelativeLayout(context.getContext());
			rl.setBackgroundResource(R.color.shadow_cover);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout mainPage = (RelativeLayout) parentView
					.findViewById(R.id.main_page);
			mainPage.addView(rl, lp);
			shadowCover = rl;

			shadowCover.setVisibility(View.VISIBLE);

			// show cover
			View coverView = context.getInflater().inflate(R.layout.cover, null);
			coverView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean result = coverStoryGestureDetector
							.onTouchEvent(event);
					// On release with neither a fling nor a reloading tap handled, a dragged popup
					// returns to offset 0; the up event is reported consumed in both cases.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (!result) {
							if (needRecoverCoverWindow) {
								if (coverWindow != null
										&& coverWindow.isShowing()) {
									delta = 0;
									coverWindow.update(0, 0, -1, -1);
								}
							}
							result = true;
						}
					}
					return result;
				}
			});

			((TextView) coverView.findViewById(R.id.cover_title))
					.setText(coverData.getName());
			ImageView coverImageView = (ImageView) coverView
					.findViewById(R.id.cover_pic);

			if (StringUtils.isNotBlank(coverData.getImage())) {
				context.getImageFetcher().loadImage(
						coverData.getImage(),
						context.getDisplayMetrics().widthPixels,
						context.getDisplayMetrics().heightPixels,
						coverImageView);
			}

			// Sized to the parent and anchored bottom-left, so the y offsets passed to update lift
			// it up from the bottom edge.
			coverWindow = new PopupWindow(coverView, parentView.getWidth(),
					parentView.getHeight());
			coverWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Whether dismissed by a fling or by dismiss(), the shadow fades over 1200 ms
					// and is set GONE when the animation ends.
					shadowCover
							.startAnimation(getShadowCoverOutAnimation());
				}
			});

			// With clipping off, the popup can be placed partly off screen while dragged upward.
			coverWindow.setClippingEnabled(false);
			coverWindow.setAnimationStyle(R.style.AnimationFade);
			coverWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		}
	}

	private Animation getShadowCoverOutAnimation() {
		Animation outAnimation = new AlphaAnimation(1.0f, 0.0f);
		outAnimation.setDuration(1200);
		outAnimation.setFillAfter(true);
		outAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				shadowCover.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		return outAnimation;
	}

	private class CoverWindowGestureDetectorListener implements
			GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown keeps the following events coming for fling, scroll and tap detection.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			needRecoverCoverWindow = false;
			closeCoverWindow();
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			boolean consumed = true;
			// Without both events the scroll is reported unconsumed.
			if (e1 != null && e2 != null) {
				delta = (int) (e1.getY() - e2.getY());

				// Only upward drags move the popup; a downward drag leaves it and
				// needRecoverCoverWindow unchanged.
				if (delta >= 0) {
					needRecoverCoverWindow = true;
					coverWindow.update(0, delta, -1, -1);
				}
			} else {
				consumed = false;
			}
			return consumed;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			boolean consumed;

			// Reloads only for taps below the threshold; the cover's template and the application
			// default show type go to getType, and the context must be an IReLoadableMainActivity.
			if (e.getY() > coverWindowClickFromY) {
				((IReLoadableMainActivity) context.getContext()).reload(
						CardLink.ShowType.getType(coverData.getTemplate(), context
								.getApplication().getDefaultShowType()),
						coverData.getName(), IReLoadableMainActivity.DataType.CLIP_FEED,
						coverData.getId());
				consumed = true;
			} else {
				consumed = false;
			}
			return consumed;
		}

		/**
		 * Dismissal also fires the popup's dismiss listener, which starts the shadow fade.
		 */
		private void closeCoverWindow() {
			if (coverWindow != null)
				coverWindow.dismiss();
		}
	}
}
