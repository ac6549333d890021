/*
 * Shows one promoted ad from the Umeng exchange service in the activity's ad_holder ViewStub.
 * initAdView reports an impression and picks a layout from the promoter's display_type and the
 * umeng_ad_style integer resource. It inflates that layout into the stub, plays the entry
 * animation after the umeng_ad_start_offset delay, then binds content and clicks. A click ends
 * either in open, which fires a view intent for the URL, or in the internal browser.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.umeng.UmengAdFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.umeng.xp.Promoter;
import com.umeng.xp.controller.ExchangeDataService;
import com.umeng.xp.view.ExchangeViewManager;

public class UmengAdView {
	private Activity context;
	private UmengAdFetcher umengAdFetcher;
	private Resources resources;
	private ZhiyueScopedImageFetcher imageFetcher;

	public UmengAdView(Activity context, UmengAdFetcher umengAdFetcher,
			Resources resources, ZhiyueScopedImageFetcher imageFetcher) {
		super();
		this.context = context;
		this.umengAdFetcher = umengAdFetcher;
		this.resources = resources;
		this.imageFetcher = imageFetcher;
	}

	/**
	 * A promoter without an icon URL is dropped before any impression is reported, even for the
	 * display_type branch that shows img rather than icon.
	 */
	public void initAdView(final Promoter promoter) {
		if (promoter == null)
			return;
		if (TextUtils.isEmpty(promoter.icon))
			return;
		ExchangeDataService service = umengAdFetcher.getService();
		service.reportImpression(promoter);

		ViewStub stub = (ViewStub) context.findViewById(R.id.ad_holder);

		// Read once and used in every branch as the start offset, in milliseconds, of the entry
		// animation.
		int flagUmengAdStartOffset = this.resources
				.getInteger(R.integer.umeng_ad_start_offset);
		// display_type 0 uses a compact style chosen by a resource; any other value takes the
		// full-width layout in the else branch.
		if (promoter.display_type == 0) {
			int flagUmengAdStyle = this.resources
					.getInteger(R.integer.umeng_ad_style);

			// Style 0 lets ExchangeViewManager draw and drive the button; style 1 fills a custom
			// layout with icon, title and ad words. Any other style value inflates nothing.
			if (flagUmengAdStyle == 0) {
				stub.setLayoutResource(R.layout.umeng_ad);

				View ad_holder = stub.inflate();

				Animation ani = AnimationUtils.loadAnimation(context,
						R.anim.anim_umeng_ad);
				ani.setStartOffset(flagUmengAdStartOffset);
				ad_holder.startAnimation(ani);

				ImageButton umeng_btn = (ImageButton) ad_holder
						.findViewById(R.id.umeng_btn);

				new ExchangeViewManager(context, service).addView(
						7, umeng_btn,
						this.resources.getDrawable(R.drawable.btn_umeng_ad));

			} else if (flagUmengAdStyle == 1) {
				stub.setLayoutResource(R.layout.umeng_ad_custom);

				View ad_holder = stub.inflate();

				Animation ani = AnimationUtils.loadAnimation(context,
						R.anim.anim_umeng_ad);
				ani.setStartOffset(flagUmengAdStartOffset);
				ad_holder.startAnimation(ani);

				ImageView iconView = (ImageView) ad_holder
						.findViewById(R.id.ad_img);
				imageFetcher.loadImageByUrl(promoter.icon, iconView, null);

				TextView textView = (TextView) ad_holder
						.findViewById(R.id.ad_title);
				textView.setText(promoter.title);

				TextView describeView = (TextView) ad_holder
						.findViewById(R.id.ad_desc);
				describeView.setText(promoter.ad_words);

				Button ad_download = (Button) ad_holder
						.findViewById(R.id.ad_download);

				// One listener serves both the whole ad and its download button, so both open the
				// promoter URL the same way.
				View.OnClickListener onClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						open(promoter.url);
					}
				};
				ad_holder.setOnClickListener(onClickListener);
				ad_download.setOnClickListener(onClickListener);
			}
		} else {
			// ViewStub hands its own layout params to the view it inflates, so widening them
			// before inflate makes the ad span its parent.
			ViewGroup.LayoutParams layoutParams = stub.getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

			stub.setLayoutResource(R.layout.umeng_ad_alternative);
			View ad_holder = stub.inflate();

			ViewGroup.LayoutParams ad_holderlayoutParams = ad_holder
					.getLayoutParams();
			ad_holderlayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

			Animation ani = AnimationUtils.loadAnimation(context,
					R.anim.anim_umeng_ad);
			ani.setStartOffset(flagUmengAdStartOffset);
			ad_holder.startAnimation(ani);

			ImageView iconView = (ImageView) ad_holder
					.findViewById(R.id.umeng_ad_img);
			imageFetcher.loadImageByUrl(promoter.img, iconView, null);

			View.OnClickListener onClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A URL ending in ".apk" goes through open so another app handles the package;
					// any other URL opens in the internal browser under the promoter title.
					if (promoter.url.endsWith(".apk")) {
						open(promoter.url);
					} else {
						InternalBrowserFactory.start(context, promoter.title,
								promoter.url, true, false, null);
					}
				}
			};
			ad_holder.setOnClickListener(onClickListener);
		}
	}

	/**
	 * startActivity throws when no activity matches, so the intent is first checked with
	 * SystemManagers, and a short toast is shown when nothing can handle it.
	 */
	private void open(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (SystemManagers.intentCanBeHandled(context, intent)) {
			context.startActivity(intent);
		} else {
			Toast.makeText(context, "找不到浏览器", Toast.LENGTH_SHORT).show();
		}
	}
}
