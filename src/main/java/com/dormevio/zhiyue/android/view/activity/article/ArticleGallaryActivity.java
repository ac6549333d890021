/*
 * Shows an article's images as a swipeable gallery on top of the base article screen. The pager
 * adapter inflates one page per ImageInfo and loads its image through the shared fetcher. The
 * page-change listener keeps currentIndex, the page-count title, the description and the optional
 * link label in step with the visible page. currentIndex also picks the image to share and the
 * image to save, and is the page restored after recreation. Tapping an image toggles the header,
 * footer and info panel, and an orientation change rebuilds every page.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ArticleLink;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeView;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.widget.imagezoom.ImageViewTouch;
import com.dormevio.zhiyue.android.view.widget.imagezoom.ImageViewTouchBase;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class ArticleGallaryActivity extends ArticleActivityFrame {

	private static final String TAG = "ArticleGallaryActivity";

	private DisplayMetrics displayMetrics;

	private ViewPager gallaryPager;

	private View header;

	private TextView title;

	private TextView text;

	private List<ImageInfo> imageInfos;

	private View infoHolder;

	private TextView label;

	private static final String BUNDLE_PAGER_INDEX = "bundle_pager_index";

	/**
	 * Index of the page on screen, shared by sharing, saving and saved state.
	 */
	private int currentIndex = 0;

	/**
	 * Position is zero-based and 1 is added, so the third of ten pages shows "3 / 10".
	 */
	private static final String titleFromat = "%1$d / %2$d";

	/**
	 * Last known orientation; read when building pages, showing the label and showing the footer.
	 */
	private int currentOrintation;

	private boolean isBannerVisible = true;

	@Override
	protected int getShareImageIndex() {
		return currentIndex;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_gallary);

		// The base menu closes the screen when opened; margin mode limits that swipe to the screen
		// edge so other swipes reach the pager.
		super.initSlidingMenu();
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		setOldLikeStat(getArticle().getUserStat().getLiked());
		imageInfos = getArticle().getContent().getImageInfos();
		setTitleView(currentIndex);
		header = findViewById(R.id.header);
		infoHolder = findViewById(R.id.info_holder);
		title = (TextView) findViewById(R.id.article_gallary_footer_title);
		text = (TextView) findViewById(R.id.article_gallary_footer_text);
		label = (TextView) findViewById(R.id.label_taobao_tag);

		footer = new FooterView();
		initFooter();
		currentOrintation = getResources().getConfiguration().orientation;
		title.setText(getArticle().getTitle());
		// The first page is on screen before any page change fires, so its description and label
		// are set directly; the image list must not be empty.
		text.setText(imageInfos.get(0).getDesc());
		setLabel(imageInfos.get(0));
		gallaryPager = (ViewPager) findViewById(R.id.gallary_pager);
		gallaryPager.setAdapter(new GallaryPagerAdapter());
		gallaryPager.setOnPageChangeListener(new GallaryPageChangeListener());

		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		displayMetrics = application.getDisplayMetrics();
		// Returns to the saved page; moving the pager to a new index fires onPageSelected, which
		// updates the title, text and label.
		if (savedInstanceState != null) {
			gallaryPager.setCurrentItem(savedInstanceState
					.getInt(BUNDLE_PAGER_INDEX));
		}
	}

	@Override
	protected void onDestroy() {
		// Recycles image views the pager still holds before teardown.
		ImageWorker.recycleImageViewChilds(gallaryPager);
		super.onDestroy();
	}

	/**
	 * The label shows only in portrait when the image has links, using the first link: type 0
	 * dials its target as a phone number, type 1 opens it in the internal browser, and other types
	 * do nothing on click.
	 */
	private void setLabel(ImageInfo imageInfo) {
		if (currentOrintation == Configuration.ORIENTATION_PORTRAIT
				&& imageInfo.getLinks() != null
				&& imageInfo.getLinks().size() > 0) {
			label.setVisibility(View.VISIBLE);
			final ArticleLink articleLink = imageInfo.getLinks().get(0);
			label.setText(articleLink.getDesc());
			label.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (articleLink.getType()) {
					case 0:
						ViewUtils.startTelephone(ArticleGallaryActivity.this,
								"tel:" + articleLink.getTarget());
						break;
					case 1:
						InternalBrowserFactory
								.start(ArticleGallaryActivity.this,
										" ",
										articleLink.getTarget(), false, true,
										null);
						break;
					}
				}
			});
		} else
			label.setVisibility(View.GONE);
	}

	private void setTitleView(int position) {
		setTitleView(String.format(titleFromat, position + 1, imageInfos.size()));
	}

	public void onSaveClick(View v) {
		onSave();
	}

	public void onFinishClick(View v) {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged");
		currentOrintation = newConfig.orientation;
		if (isBannerVisible)
			hideBanner();
		showBanner();
		gallaryPager.getAdapter().notifyDataSetChanged();
	}

	/**
	 * Copies the current page's cached image file into the media store; external storage must be
	 * mounted and the image already downloaded.
	 */
	private void onSave() {
		String storeState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storeState)) {
			ImageInfo imageInfo = imageInfos.get(currentIndex);
			String url = articleContentTransform.getImageUrl(
					imageInfo.getImageId(), imageInfo);
			String srcFilename = articleContentTransform
					.getLocalImageFileName(url);
			// A null local name ends the save with no notice.
			if (srcFilename != null) {
				File src = new File(srcFilename);
				if (!src.exists()) {
					notice("图片暂未下载成功");
				} else {
					// The name is title_index, e.g. "Trip_2" for the third image; without a title
					// it is the MD5 of url_index, or the bare index if that hash is null.
					String filename;
					if (getArticle().getTitle() != null)
						filename = getArticle().getTitle() + "_" + currentIndex;
					else {
						filename = MD5String.getMD5(url + "_" + currentIndex);
						if (filename == null)
							filename = "" + currentIndex;
					}

					try {
						MediaStore.Images.Media
								.insertImage(getContentResolver(),
										srcFilename, filename,
										getString(R.string.app_name));
						notice("保存成功");
					} catch (FileNotFoundException e) {
						notice("保存失败:" + e);
						ZhiyueEventTrace.foundCommonWriteIOException("copy "
								+ srcFilename);
					}
				}
			}
		} else {
			notice("没检查到存储卡");
		}
	}

	public void gotoImgOnClick(View v) {
		if (isBannerVisible)
			hideBanner();
		else
			showBanner();
	}

	private void showBanner() {
		header.setVisibility(View.VISIBLE);
		// In landscape the footer stays hidden while the header and info panel show.
		if (currentOrintation != Configuration.ORIENTATION_LANDSCAPE) {
			footer.footer.setVisibility(View.VISIBLE);
		}
		infoHolder.setVisibility(View.VISIBLE);
		isBannerVisible = true;
	}

	private void hideBanner() {
		header.setVisibility(View.GONE);
		footer.footer.setVisibility(View.GONE);
		infoHolder.setVisibility(View.GONE);
		isBannerVisible = false;
	}

	protected class FooterView extends FooterViewBase {

		ImageButton saveButton;

		/**
		 * Lets the base show like and share, finds the save button, and swaps in the gallery icons
		 * for comment and like.
		 */
		FooterView() {
			super();
			setNeedLikeAndShare(true);
			saveButton = (ImageButton) footer.findViewById(R.id.footer_save);
			commentView.getImageButton().setImageResource(
					R.drawable.ico_imgviewer_comment);
			likeView.getImageButton().setImageResource(
					R.drawable.ico_imgviewer_like);
			likeView.setImageButtonResource(R.drawable.ico_imgviewer_like);
		}
	}

	private class GallaryPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Keeps every per-page view in step with the selected position.
		 */
		@Override
		public void onPageSelected(int position) {
			currentIndex = position;
			setTitleView(currentIndex);
			// the sliding menu reacts to touches only on the first and last page
			if (currentIndex == 0
					|| currentIndex == imageInfos.size() - 1) {
				// Margin mode at the ends lets an edge swipe open the closing menu; inner pages
				// turn it off so swipes reach only the pager.
				menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			} else
				menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			text.setText(imageInfos.get(position).getDesc());
			setLabel(imageInfos.get(position));
		}
	}

	private class GallaryPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageInfos.size();
		}

		/**
		 * Returns the page view itself as its key, matching isViewFromObject. In portrait the
		 * image fits the screen and a single tap toggles the banner; landscape sets neither.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View itemView = inflater
					.inflate(R.layout.article_gallary_item, null);
			ImageInfo imageInfo = imageInfos.get(position);
			String url = articleContentTransform.getImageUrl(
					imageInfo.getImageId(), imageInfo);

			final ImageView imageView = (ImageView) itemView
					.findViewById(R.id.img);
			final View progressBar = itemView.findViewById(R.id.progressBar);
			if (currentOrintation != Configuration.ORIENTATION_LANDSCAPE) {
				((ImageViewTouch) imageView)
						.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
				((ImageViewTouch) imageView)
						.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {

							@Override
							public void onSingleTapConfirmed() {
								gotoImgOnClick(imageView);
							}
						});
			}

			ImageWorker.ImageQuery.DefaultCallback callback = new ImageWorker.ImageQuery.DefaultCallback(
					displayMetrics, new ImageWorker.ImageQuery.Callback() {
						@Override
						public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
							// With a null bitmap the progress bar stays visible.
							if (bitmap != null) {
								progressBar.setVisibility(View.GONE);
								imageView.setImageBitmap(bitmap);
								// In landscape the width becomes heightPixels and the height keeps
								// the aspect ratio; e.g. an 800x600 bitmap with heightPixels 480
								// becomes 480 wide and 360 tall.
								if (currentOrintation == Configuration.ORIENTATION_LANDSCAPE) {
									imageView
											.getLayoutParams().width = displayMetrics.heightPixels;
									imageView
											.getLayoutParams().height = (int) (bitmap
											.getHeight() / (float) bitmap.getWidth() * displayMetrics.heightPixels);
								}
							}
						}
					});
			imageFetcher.loadImageByUrl(url, imageView, callback);
			container.addView(itemView);
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Recycles the page's image views before removing it from the pager.
			ImageWorker.recycleImageViewChilds((View) object);
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * POSITION_NONE marks every page stale, so notifyDataSetChanged destroys and
		 * re-instantiates all of them.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}

	@Override
	protected LikeView getLikeView() {
		return footer.getLikeView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the visible page for onCreate to restore.
		outState.putInt(BUNDLE_PAGER_INDEX, currentIndex);
		super.onSaveInstanceState(outState);
	}

}
