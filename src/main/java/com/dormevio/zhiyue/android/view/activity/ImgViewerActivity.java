/*
 * Full-screen image viewer. It reads an image list, article id, title, share text and start offset
 * from the launching Intent, then pads the list with a blank edge page at each end and shows it in
 * a swipeable pager. Real images sit at pager positions 1 through size-2. currentIndex holds the
 * selected position and drives the page counter, the previous/next icons, saving, sharing and
 * state restore. The page-change listener sends swipes that land on an edge page back to the
 * nearest real image. The adapter loads each image asynchronously through the scoped fetcher, and
 * a header button toggles a zoom-lock mode that turns paging off.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory.Image;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory.ImageType;
import com.dormevio.zhiyue.android.view.widget.TouchImageViewPager;
import com.dormevio.zhiyue.android.view.widget.imagezoom.ImageViewTouch;
import com.dormevio.zhiyue.android.view.widget.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ImgViewerActivity extends FrameActivity implements FrameActivity.FrameHeader2btn,
		FrameActivity.FrameFooter {

	private static final String TAG = ImgViewerActivity.class.getName();
	/**
	 * Key under which onSaveInstanceState stores currentIndex and onCreate reads it back.
	 */
	private static final String BUNDLE_PAGER_INDEX = "bundle_pager_index";

	private DisplayMetrics displayMetrics;

	/**
	 * Intent images with a blank Image(null, null) at index 0 and at the last index, so 3 input
	 * images give size 5 with real pages at 1..3.
	 */
	private List<Image> imageUrls;
	private String articleId;

	private boolean needShare;
	private String title;
	private String shareText;

	/**
	 * Selected pager position counted with the leading edge page, so it equals the 1-based number
	 * of the shown image. currentIndex - 1 is its 0-based place in the input list.
	 */
	private int currentIndex;
	private ImgViewerPagerAdapter imgViewerPagerAdapter;

	private View header;
	private View footer;

	private ImageButton previousBtn;
	private ImageButton nextBtn;
	private TextView tvCurrentNum;
	private ImageButton imgModeBtn;

	private Animation fadeOut;

	private TouchImageViewPager viewPager;

	private ZhiyueScopedImageFetcher imageFetcher;

	/**
	 * Orientation at creation or at the last configuration change; the adapter reads it to decide
	 * how newly built pages are set up.
	 */
	private int currentOrintation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_viewer);
		init();
		if (savedInstanceState != null) {
			// Runs after init, whose own setCurrentPage used the Intent offset, so the saved
			// position wins. The adapter's finishUpdate then moves the pager there.
			setCurrentPage(savedInstanceState.getInt(BUNDLE_PAGER_INDEX));
		}
		ZhiyueEventTrace.viewArticleImage(this);
	}

	private void init() {
		Intent intent = getIntent();
		int imgOffset = ImgViewerActivityFactory.getInputImageOffset(intent);
		articleId = ImgViewerActivityFactory.getInputArticleId(intent);
		title = ImgViewerActivityFactory.getInputImgTitle(intent);
		shareText = ImgViewerActivityFactory.getInputShareText(intent);
		needShare = ImgViewerActivityFactory.getNeedShare(intent);
		List<Image> inputImageUrls = ImgViewerActivityFactory.getInputImageUrls(intent);
		if (inputImageUrls != null) {
			// pad with an empty edge page at both ends
			this.imageUrls = new ArrayList<Image>(inputImageUrls.size() + 2);
			imageUrls.add(new ImgViewerActivityFactory.Image(null, null));
			imageUrls.addAll(inputImageUrls);
			imageUrls.add(new ImgViewerActivityFactory.Image(null, null));
		}
		// A padded list of two entries holds only the edge pages, meaning no real images were
		// passed.
		if (imageUrls == null || imageUrls.size() <= 2) {
			Log.d(TAG, "imageUrls.empty()");
			finish();
		}

		View shareButton = findViewById(R.id.btn_footer_3);
		// INVISIBLE rather than GONE keeps the space, so the other footer buttons stay in place.
		shareButton.setVisibility(needShare ? View.VISIBLE : View.INVISIBLE);

		super.initSlidingMenu();
		super.menu.setTouchModeAbove(0);

		header = findViewById(R.id.header);
		footer = findViewById(R.id.footer);
		viewPager = (TouchImageViewPager) findViewById(R.id.pager_body);
		previousBtn = (ImageButton) findViewById(R.id.btn_footer_1);
		nextBtn = (ImageButton) findViewById(R.id.btn_footer_2);
		imgModeBtn = (ImageButton) findViewById(R.id.btn_header_right_0);
		fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fadeOut.setStartOffset(ANIM_START_OFFSET);

		currentOrintation = getResources().getConfiguration().orientation;

		((TextView) findViewById(R.id.num_total)).setText(imageUrls.size() - 2 + "");
		tvCurrentNum = (TextView) findViewById(R.id.num_current);
		// The Intent offset is 0-based within the input list, and adding 1 skips the leading edge
		// page, so offset 0 selects position 1. This must follow the lookups of tvCurrentNum and
		// the footer buttons, because setCurrentPage updates them.
		setCurrentPage(imgOffset + 1);
		imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
		displayMetrics = ((ZhiyueApplication) getApplication()).getDisplayMetrics();

		imgViewerPagerAdapter = new ImgViewerPagerAdapter(imageUrls, getLayoutInflater());

		viewPager.setAdapter(imgViewerPagerAdapter);
		viewPager.setOnPageChangeListener(new ImgViewerPageChangeListener());
	}

	class ImgViewerPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// A swipe onto the leading edge page (0) selects position 1 and scrolls back to it,
			// and the trailing edge page (size-1) returns to size-2. With 3 images (size 5),
			// landing on 4 snaps back to 3.
			if (position == 0) {
				setCurrentPage(position + 1);
				viewPager.setCurrentItem(currentIndex, true);
				callToast();
			} else if (position == imageUrls.size() - 1) {
				setCurrentPage(position - 1);
				viewPager.setCurrentItem(currentIndex, true);
				callToast();
			} else
				setCurrentPage(position);

			// By this point any edge bounce has already run, so currentIndex holds a real
			// position.
			if (currentIndex == 1 || currentIndex == imageUrls.size())
				menu.setTouchModeAbove(0);
			else
				menu.setTouchModeAbove(2);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Recycles image bitmaps held by the pager's children before the activity goes away.
		ImageWorker.recycleImageViewChilds(viewPager);
		super.onDestroy();
	}

	@Override
	public void btnActionFooter0(View v) {
		onSave();
	}

	@Override
	public void btnActionFooter1(View v) {
		gotoPre();
	}

	@Override
	public void btnActionFooter2(View v) {
		gotoNext();
	}

	@Override
	public void btnActionFooter3(View v) {
		// onShare treats only 0 as failure and does not decrement the value, so any nonzero
		// argument opens the dialog directly.
		onShare(2);
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	private static final int MODE_NORMAL = 0;
	private static final int MODE_ZOOM_LOCK = 1;

	/**
	 * True while paging is off and the previous/next buttons are hidden.
	 */
	private boolean isLockMode = false;

	@Override
	public void btnActionHeaderRight0(View v) {
		changeImgViewerMode();
	}

	private void changeImgViewerMode() {
		if (isLockMode == true) {
			setImgViewerModeTo(MODE_NORMAL);
		} else {
			setImgViewerModeTo(MODE_ZOOM_LOCK);
		}
	}

	/**
	 * Each branch acts only when the mode really changes, so a second call with the same mode does
	 * nothing.
	 */
	private void setImgViewerModeTo(int mode) {
		switch (mode) {
		case MODE_NORMAL:
			if (isLockMode == true) {
				isLockMode = false;
				viewPager.setPagingEnabled(true);
				imgModeBtn.setImageResource(R.drawable.imgviewer_mode_full);
				previousBtn.setVisibility(View.VISIBLE);
				nextBtn.setVisibility(View.VISIBLE);
				findViewById(R.id.text_mode).setVisibility(View.INVISIBLE);
			}
			break;
		case MODE_ZOOM_LOCK:
			if (isLockMode == false) {
				isLockMode = true;
				viewPager.setPagingEnabled(false);
				imgModeBtn.setImageResource(R.drawable.imgviewer_mode_fit);
				previousBtn.setVisibility(View.INVISIBLE);
				nextBtn.setVisibility(View.INVISIBLE);
				findViewById(R.id.text_mode).setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * Request code for the SNS binding screen, matched again in onActivityResult.
	 */
	static final int BIND_SNS_FOR_SHARE_FLAG = 1;

	@SuppressWarnings("deprecation")
	private void onShare(int retry) {
		if (needShare) {
			if (retry == 0) {
				Toast.makeText(this, "分享失败：无法获取SNS信息", Toast.LENGTH_SHORT).show();
			} else {
				ZhiyueApplication application = (ZhiyueApplication) getApplication();
				// The image list passed along holds only URL-type entries (see transformImageUrl),
				// and the index passed is 0-based.
				ShareInfo shareInfo = new ShareInfo("", title, articleId, shareText, currentIndex - 1,
						imageUrls.get(currentIndex).img, ShareInfo.buildImageList(transformImageUrl()), null);
				shareInfo.setImageUrl(imageUrls.get(currentIndex).img);
				ShareAction shareAction = new ShareAction(this, shareInfo, imageFetcher, application.getZhiyueModel(),
						application.getArticleContentTransform());
				// If Weibo is not bound, this opens the binding screen for a result, and
				// onActivityResult resumes the share.
				shareAction.setWeiboNotBindOnShareCallback(new ShareAction.WeiboNotBindOnShareCallback() {
                    @Override
                    public void onNotBind(ShareInfo shareInfo) {
                        startSnsBindActivity(BIND_SNS_FOR_SHARE_FLAG);
                    }
				});

				shareAction.getDialog().show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 from the binding screen opens ShareActivity, with the same article,
		// text, index and URL images. Any other result does nothing here.
		if (needShare && requestCode == BIND_SNS_FOR_SHARE_FLAG && resultCode == 2 ) {
			ShareActivity.start(ImgViewerActivity.this, articleId, shareText, currentIndex - 1,
					ShareInfo.buildImageList(transformImageUrl()));
		}
	}

	private void startSnsBindActivity(int bindSnsForShareFlag) {
		SettingSNSConnectionActivity.startForResult(this, bindSnsForShareFlag);
	}

	/**
	 * Keeps the img strings of URL-type entries in list order and leaves out every other type,
	 * including local images.
	 */
	private List<String> transformImageUrl() {
		ArrayList<String> urls = new ArrayList<String>(imageUrls.size());
		for (Image url : imageUrls) {
			if (url.type == ImageType.URL) {
				urls.add(url.img);
			}
		}
		return urls;
	}

	/**
	 * Copies the already-downloaded local file of the shown image into the system media store;
	 * nothing is fetched here.
	 */
	private void onSave() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			String imageUrl = imageUrls.get(currentIndex).img;
			ArticleContentTransform articleContentTransform = ((ZhiyueApplication) getApplication())
					.getArticleContentTransform();
			String srcFilename = articleContentTransform.getLocalImageFileName(imageUrl);
			// When the transform has no local file name, the method ends without any notice.
			if (srcFilename != null) {
				File srcImgfile = new File(srcFilename);
				if (!srcImgfile.exists()) {
					notice("图片暂未下载成功");
				} else {
					// The picture title is the viewer title plus the image number, e.g. "title_3".
					// With no title it is the MD5 of url_number, and just the number if hashing
					// returns null.
					String title;
					if (this.title != null) {
						title = this.title + "_" + currentIndex;
					} else {
						title = MD5String.getMD5(imageUrl + "_" + currentIndex);
						if (title == null)
							title = currentIndex + "";
					}

					try {
						// A missing source file raises FileNotFoundException, which is shown in a
						// toast and reported to event tracing.
						MediaStore.Images.Media.insertImage(getContentResolver(), srcFilename, title,
								getString(R.string.app_name));
						Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
					} catch (FileNotFoundException e) {
						Toast.makeText(this, "保存失败:" + e, Toast.LENGTH_SHORT).show();
						ZhiyueEventTrace.foundCommonWriteIOException("copy " + srcFilename);
					}
				}
			}
		} else {
			Toast.makeText(this, "没检查到存储卡", Toast.LENGTH_SHORT).show();
		}
	}

	private void gotoPre() {
		// Position 1 is the first real image, so there is no previous page. Otherwise the index is
		// lowered first so the counter and icons update, then the pager scrolls.
		if (currentIndex == 1) {
			callToast();
		} else {
			setCurrentPage(--currentIndex);
			viewPager.setCurrentItem(currentIndex, true);
		}
	}

	private void gotoNext() {
		// The last real image sits at size-2, e.g. position 3 when there are five entries.
		if (currentIndex == imageUrls.size() - 2) {
			callToast();
		} else {
			setCurrentPage(++currentIndex);
			viewPager.setCurrentItem(currentIndex, true);
		}
	}

	/**
	 * Icons change only at the boundaries. Position 1 gets the active previous icon and position 2
	 * restores the normal one, and the next button mirrors this at size-2 and size-3. Stepping one
	 * page at a time therefore keeps both icons right.
	 */
	private void setCurrentPage(int page) {
		currentIndex = page;
		tvCurrentNum.setText(currentIndex + "");
		if (currentIndex == 1) {
			previousBtn.setImageResource(R.drawable.imgviewer_previous_active);
		} else if (currentIndex == 2) {
			previousBtn.setImageResource(R.drawable.ico_imgviewer_previous);
		}

		if (currentIndex == imageUrls.size() - 2) {
			nextBtn.setImageResource(R.drawable.imgviewer_next_active);
		} else if (currentIndex == imageUrls.size() - 3) {
			nextBtn.setImageResource(R.drawable.ico_imgviewer_next);
		}
	}

	private void callToast() {
	}

	/**
	 * Bound to clicks and also called on a single tap in the adapter. It toggles the header and
	 * footer.
	 */
	public void gotoImgOnClick(final View view) {
		startBannerAnimation();
	}

	private boolean isBannerVisible = true;

	private final int ANIM_START_OFFSET = 2500;

	/**
	 * Shows or hides the header and footer together. isBannerVisible records the state and flips
	 * after every call.
	 */
	private void startBannerAnimation() {

		// hiding
		if (isBannerVisible) {
			header.setVisibility(View.INVISIBLE);
			footer.setVisibility(View.INVISIBLE);
		}
		// showing
		else {
			header.setVisibility(View.VISIBLE);
			footer.setVisibility(View.VISIBLE);
		}
		isBannerVisible = !isBannerVisible;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(BUNDLE_PAGER_INDEX, currentIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged");
		currentOrintation = newConfig.orientation;
		// Since getItemPosition returns POSITION_NONE, this rebuilds every page so each one picks
		// up the new currentOrintation.
		viewPager.getAdapter().notifyDataSetChanged();
	}

	class ImgViewerPagerAdapter extends PagerAdapter {

		final List<Image> list;
		final LayoutInflater layoutInflater;

		public ImgViewerPagerAdapter(List<Image> exlist, LayoutInflater layoutInflater) {
			this.list = exlist;
			this.layoutInflater = layoutInflater;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			View tagView = null;

			// For positions beyond the list no view is added and null is returned.
			if (position < list.size()) {
				if (position == 0 || position == list.size() - 1) {
					tagView = layoutInflater.inflate(R.layout.img_viewer_edge, null);
				} else {

					tagView = layoutInflater.inflate(R.layout.img_viewer_item, null);
					final ImageView imageView = (ImageView) tagView.findViewById(R.id.img);

					imageView.setDrawingCacheEnabled(true);

					// Outside landscape the image is fit to the screen and a single tap toggles
					// the banners. In landscape neither is set up. The cast requires the layout's
					// img view to be an ImageViewTouch.
					if (currentOrintation != Configuration.ORIENTATION_LANDSCAPE) {
						((ImageViewTouch) imageView).setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
						((ImageViewTouch) imageView)
								.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {

									@Override
									public void onSingleTapConfirmed() {
										gotoImgOnClick(imageView);
									}
								});

					}

					final View loadingView = tagView.findViewById(R.id.loading_field);
					loadingView.setVisibility(View.VISIBLE);

					Image image = list.get(position);

					Log.d(TAG, "begin load image: " + image);
					// On a non-null bitmap the loading overlay is hidden. In landscape the view
					// width becomes the screen height and the height keeps the aspect ratio, so a
					// 400x300 bitmap on a 720-pixel-high screen gets 720x540. A null bitmap leaves
					// the loading view showing.
					ImageWorker.ImageQuery.DefaultCallback callback = new ImageWorker.ImageQuery.DefaultCallback(displayMetrics,
							new ImageWorker.ImageQuery.Callback() {
								@Override
								public void handle(ImageWorker.ImageQuery q, Bitmap b) {
									if (b != null) {
										imageView.setImageBitmap(b);
										loadingView.setVisibility(View.GONE);

										if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
											int H = displayMetrics.heightPixels;
											imageView.getLayoutParams().width = H;
											imageView
													.getLayoutParams()
													.height = (int) (((float) b.getHeight() / b.getWidth()) * H);
										}
									}
								}
							});

					// URL images are fetched by address. Any other type is decoded from a local
					// path, bounded by the screen size and rotated by the image's own rotation.
					if (image.type == ImgViewerActivityFactory.ImageType.URL) {
						imageFetcher.loadImageByUrl(image.img, imageView, callback);
					} else {
						imageFetcher
								.loadLocalImage(image.img, displayMetrics.widthPixels, displayMetrics.heightPixels,
										image.getRotate(), imageView, callback);
					}

					container.addView(tagView, 0);
					tagView.setTag(position + "");
				}
			}
			return tagView;
		}

		int previous_offset = 0; // 记录上次进入的页

		@Override
		public void finishUpdate(ViewGroup container) {
			// finishUpdate runs after each adapter update pass. When currentIndex has changed
			// since the last pass, the pager jumps there without animation, which applies the
			// start or restored position once the adapter is attached. Failures are logged and do
			// not update previous_offset.
			if (previous_offset != currentIndex) {
				try {
					viewPager.setCurrentItem(currentIndex);
					previous_offset = currentIndex;
				} catch (Exception e) {
					Log.e("image_view", "page err", e);
				}
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Recycles the page's bitmaps before it is removed from the pager.
			ImageWorker.recycleImageViewChilds((View) object);
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and re-create every page.
			return PagerAdapter.POSITION_NONE;
		}
	}

}
