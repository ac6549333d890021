/*
 * Builds a "share to" list dialog for one piece of content and sends the chosen item to WeChat,
 * Weibo, SMS, email or the system share chooser. The constructor reads app-wide settings (share
 * maker, app name, WeChat key), builds the dialog, scans once per process for WeChat's share
 * activities, and registers with the WeChat SDK; callers then show the dialog from getDialog().
 * Every channel builds its text from shareInfo, but switches to the app-share texts of
 * appShareMaker when shareAppFlag is set. Image attachments are written into a disk-cache file by
 * genDestImage, while WeChat sharing first shows a preview dialog whose bitmap is held in
 * toBeShareBitmap until the user confirms.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageCache;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ShareActivity;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 封装了分享动作
 * 
 * 
 */
public class ShareAction {

	private static final String TAG = "ShareAction";

	/**
	 * Item indexes into LIST: each value must equal the position of its label, because the dialog
	 * click listener receives the clicked position and switches on it.
	 */
	private static final int SHARE_MORE = 5;

	private static final int SHARE_TO_EMAIL = 4;

	private static final int SHARE_TO_MESSAGE = 3;

	private static final int SHARE_TO_WEIBO = 2;

	private static final int SHARE_TO_WEIXIN_ZONE = 1;

	private static final int SHARE_TO_WEIXIN = 0;

	/**
	 * Passed to buildSubTittle when the email title has to be cut from the share text.
	 */
	static final int MAX_TEXT_LENGTH_IN_EMAIL_TITLE = 20;

	static final int MAX_TEXT_LENGTH_IN_SHARE_CONTENT = 40;

	/**
	 * Order must match the SHARE_* indexes above; inserting or reordering a label without
	 * renumbering them sends clicks to the wrong channel.
	 */
	static final CharSequence[] LIST = { "微信好友", "微信朋友圈", "分享到微博", "用短信分享",
			"用邮件分享", "更多..." };

	/**
	 * Static and filled once by initShareAppInfos, so every ShareAction in the process shares this
	 * scan and the two WeChat entries below.
	 */
	private static List<ShareAppInfo> shareAppInfos;

	/**
	 * Stays null when no matching WeChat activity was found; shareToWeixin then shows a
	 * not-installed notice instead of sharing.
	 */
	private static ShareAppInfo weixinFriendAppInfo = null;

	private static ShareAppInfo weixinZoneAppInfo = null;

	private final ZhiyueModel zhiyueModel;

	private AlertDialog shareActionDialog;

	private final Context context;

	private final ZhiyueScopedImageFetcher imageFetcher;

	/**
	 * Copied from shareInfo at construction; when true, texts come from appShareMaker and image
	 * files use the .png suffix and image/png type.
	 */
	private final boolean shareAppFlag;

	private AppShareMaker appShareMaker;

	/**
	 * 分享的内容有关信息
	 */
	private final ShareInfo shareInfo;

	private ArticleContentTransform articleContentTransform;

	private final String appName;

	private WeiboNotBindOnShareCallback weiboNotBindOnShareCallback;

	private IWXAPI wxApi;

	private final String wxKey;

	/**
	 * Synchronized with a null check so concurrent constructors scan installed apps only once.
	 * WeChat entries are matched by a package name containing com.tencent.mm plus an exact label,
	 * so a label that differs even slightly leaves the matching field null.
	 */
	private static synchronized void initShareAppInfos(Context context) {
		if (shareAppInfos == null) {

			// The probe intent is typed image/jpeg, so only activities that accept an image share
			// are collected.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_SUBJECT, "");
			intent.putExtra(Intent.EXTRA_TEXT, "");
			intent.putExtra(Intent.EXTRA_TITLE, "");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			shareAppInfos = ShareAppInfo.collectAppInfo(context, intent);
			for (ShareAppInfo appInfo : shareAppInfos) {
				if (appInfo.getPkgName().toLowerCase()
						.contains("com.tencent.mm")) {
					if (appInfo.getAppLabel().equals("发送给朋友")) {
						weixinFriendAppInfo = appInfo;
					} else if (appInfo.getAppLabel().equals("发送到朋友圈")) {
						weixinZoneAppInfo = appInfo;
					}
				}
			}
		}
	}

	public ShareAction(Context context, ShareInfo shareInfo,
			ZhiyueScopedImageFetcher imageFetcher, ZhiyueModel zhiyueModel,
			ArticleContentTransform articleContentTransform) {
		super();
		this.context = context;

		ZhiyueApplication app = (ZhiyueApplication) context
				.getApplicationContext();
		appShareMaker = app.getAppShareMaker();

		this.shareInfo = shareInfo;
		this.shareAppFlag = shareInfo.isShareApp();
		this.imageFetcher = imageFetcher;
		this.zhiyueModel = zhiyueModel;
		this.articleContentTransform = articleContentTransform;
		// The dialog is built before appName is set; this is fine because the listener reads
		// appName only when an item is clicked.
		initDialog();

		this.appName = app.getAppChName();

		initShareAppInfos(context);

		wxKey = app.getWxKey();
		// Registration runs on every construction with whatever key the application returned; the
		// WeChat send methods fall back to plain intents when this key is blank.
		registerToWx();
	}

	private void registerToWx() {
		wxApi = WXAPIFactory.createWXAPI(context, wxKey, true);
		wxApi.registerApp(wxKey);
	}

	/**
	 * Each click dispatches to one channel and then dismisses the list, whether the share started
	 * or only a notice was shown.
	 */
	private void initDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("分享到");
		builder.setItems(LIST, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case SHARE_TO_WEIXIN:
					shareToWeixin(false);
					break;

				case SHARE_TO_WEIXIN_ZONE:
					shareToWeixin(true);
					break;

				case SHARE_TO_WEIBO:
					shareToWeibo();
					break;

				case SHARE_TO_EMAIL:
					shareToEmail();
					break;

				case SHARE_TO_MESSAGE:
					shareToMessage();
					break;

				// SHARE_MORE and any unexpected index go to the system chooser; intentSetImage
				// runs after intentSetText so the image type replaces text/plain when an image
				// file is available.
				case SHARE_MORE:
				default:
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intentSetText(intent);
					intentSetImage(intent);

					if (SystemManagers.intentCanBeHandled(context, intent)) {
						context.startActivity(Intent.createChooser(intent, "分享"));
					} else {
						notice("找不到任何分享组件");
					}
				}

				shareActionDialog.dismiss();
			}

		});
		shareActionDialog = builder.create();

		shareActionDialog.setInverseBackgroundForced(true);
		shareActionDialog.setCanceledOnTouchOutside(true);
	}

	private void notice(String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A null title or share text becomes an empty string, but in app-share mode the Weibo share
	 * text from appShareMaker is used instead of the share text.
	 */
	private void intentSetText(Intent intent) {
		intent.setType("text/plain");
		intent.putExtra(
				Intent.EXTRA_SUBJECT,
				shareInfo.getTitle() != null ? shareInfo.getTitle()
						: "");
		intent.putExtra(
				Intent.EXTRA_TEXT,
				!shareAppFlag ? (shareInfo.getShareText() != null ? shareInfo
						.getShareText() : "") : appShareMaker
						.getWeiboAppShareInfoText());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * Returns a cached copy of the current share image, or null if there is no image id or neither
	 * source could be written. For example, image id abc outside app-share mode gives abc_cutt.jpg
	 * in the .images cache dir.
	 */
	private File genDestImage() {
		ShareInfo.ShareImageInfo currentImage = shareInfo
				.loadCurrentShareImageInfo(articleContentTransform);
		if (currentImage == null) {
			return null;
		}

		String imageId = currentImage.imageId;
		if (StringUtils.isBlank(imageId)) {
			return null;
		}

		File dirs = ImageCache.getDiskCacheDir(context, ".images");
		String suffix = ".jpg";
		if (shareAppFlag) {
			suffix = ".png";
		}
		File destFile = new File(dirs, imageId + "_cutt" + suffix);

		// An existing file is returned as is, so the local file and bitmap sources are consulted
		// only on the first share of an image id.
		if (!destFile.exists()) {

			String localFileName = currentImage.imageLocalFileName;
			if (StringUtils.isNotBlank(localFileName)) {
				Log.d(TAG, "when post, try local file" + localFileName);
				File localFile = new File(localFileName);
				if (localFile.exists()) {
					try {
						Log.d(TAG, "when post, try local file" + localFileName
								+ ", exist");
						FileUtils.copyFile(localFile, destFile);
						return destFile;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if (shareInfo.getShareBitmap() != null) {
				try {
					FileUtils.writeBitmapToFile(shareInfo.getShareBitmap(),
							destFile);
					return destFile;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		} else {
			return destFile;
		}
	}

	/**
	 * Attaches the file as a file Uri and changes the type only when a file exists; otherwise the
	 * intent keeps the type set before.
	 */
	private void intentSetImage(Intent intent) {
		File file = genDestImage();
		if (file != null) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			if (shareAppFlag) {
				intent.setType("image/png");
			} else {
				intent.setType("image/jpeg");
			}
		}
	}

	public AlertDialog getDialog() {
		return shareActionDialog;
	}

	public void setWeiboNotBindOnShareCallback(
			WeiboNotBindOnShareCallback weiboNotBindOnShareCallback) {
		this.weiboNotBindOnShareCallback = weiboNotBindOnShareCallback;
	}

	/**
	 * The result goes to VendoerLoaderCehckCallback, and shareInfo is passed along as the object
	 * handed back to its onBinded or onNotBinded.
	 */
	private void shareToWeibo() {
		VenderLoader.check(zhiyueModel,
				ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST,
				2, new VendoerLoaderCehckCallback(
						weiboNotBindOnShareCallback), shareInfo);
	}

	/**
	 * Pairs a bitmap with an ownership flag: needRecyle is true only for bitmaps decoded or loaded
	 * here, while bitmaps borrowed from shareInfo or from the view are never recycled by this
	 * class.
	 */
	private class ShareBitmap {
		Bitmap bitmap;
		boolean needRecyle;

		private ShareBitmap(Bitmap bitmap, boolean needRecyle) {
			super();
			this.bitmap = bitmap;
			this.needRecyle = needRecyle;
		}

		/**
		 * Clearing the flag and the reference makes repeated calls no-ops.
		 */
		void recycle() {
			if (needRecyle && bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
				needRecyle = false;
			}
		}

		boolean isValid() {
			return bitmap != null && !bitmap.isRecycled();
		}
	}

	/**
	 * Holds the preview bitmap of the latest WeChat dialog; it is released at the start of the
	 * next shareToWeixin call.
	 */
	ShareBitmap toBeShareBitmap = null;

	private void shareToMessage() {
		// smsto: with no recipient opens a message composer with only the body filled in.
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", buildMessageBody());
		if (SystemManagers.intentCanBeHandled(context, intent)) {
			context.startActivity(intent);
		} else {
			notice("找不到任何分享组件");
		}
	}

	private void shareToEmail() {
		Intent intent = new Intent(Intent.ACTION_SEND);

		String title = buildEmailTitle();
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TITLE, title);
		intent.putExtra(Intent.EXTRA_TEXT, buildEmailBody());
		intentSetImage(intent);

		// Set after intentSetImage so message/rfc822 replaces any image type, which targets email
		// apps, while the attached stream extra stays on the intent.
		intent.setType("message/rfc822");

		if (SystemManagers.intentCanBeHandled(context, intent)) {
			context.startActivity(intent);
		} else {
			notice("找不到任何分享组件");
		}
	}

	/**
	 * Builds a preview dialog with the share text and image; the share itself happens only in the
	 * positive-button handler, which picks an image or a text message.
	 */
	private void shareToWeixin(final boolean wxZone) {

		// Releases a bitmap owned from the previous WeChat dialog before a new preview replaces
		// it.
		if (toBeShareBitmap != null) {
			toBeShareBitmap.recycle();
			toBeShareBitmap = null;
		}

		if (wxZone) {
			if (weixinZoneAppInfo == null
					|| weixinZoneAppInfo.getIntent() == null) {
				notice("未检查到本机有安装微信");
				return;
			}
		} else {
			if (weixinFriendAppInfo == null
					|| weixinFriendAppInfo.getIntent() == null) {
				notice("未检查到本机有安装微信");
				return;
			}
		}

		final LayoutInflater factory = LayoutInflater.from(context);
		final View v = factory.inflate(R.layout.dialog_share_to_weichat, null);

		if (StringUtils.isBlank(shareInfo.getShareText())) {
			v.findViewById(R.id.share_text).setVisibility(View.GONE);
		} else {
			((TextView) (v.findViewById(R.id.share_text))).setText(shareInfo
					.getShareText());
		}

		// With no candidate images the image view is hidden and no bitmap is prepared, so the
		// confirm handler sends a text message.
		if (shareInfo.getCandiateImages().isEmpty()) {
			v.findViewById(R.id.share_image).setVisibility(View.GONE);
		} else {
			ShareInfo.ShareImageInfo currentImage = shareInfo
					.loadCurrentShareImageInfo(articleContentTransform);
			if (currentImage != null) {

				ImageView iv = (ImageView) v.findViewById(R.id.share_image);
				// Enables the drawing cache so the confirm handler can take a bitmap from the view
				// if none was stored.
				iv.setDrawingCacheEnabled(true);

				Bitmap bitmap = shareInfo.getShareBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {

					
					Log.d(TAG, "bitmap use drawing cache");
					// The bitmap belongs to shareInfo, so it is marked as not to be recycled here.
					toBeShareBitmap = new ShareBitmap(bitmap, false);
					iv.setImageBitmap(bitmap);

				} else {
					String localFileName = currentImage.imageLocalFileName;
					File localFile = StringUtils.isNotBlank(localFileName) ? new File(
							localFileName) : null;
					Log.d(TAG, "try local image = " + localFileName);

					if (localFile != null && localFile.exists()) {
						bitmap = ImageResizer.decodeSampledBitmapFromFile(
								localFile.getAbsolutePath(),
								iv.getMeasuredWidth(), iv.getMeasuredHeight());
						// A decoded bitmap is owned by this class and gets recycled on the next
						// share.
						toBeShareBitmap = new ShareBitmap(bitmap, true);
						Log.d(TAG, "bitmap use local image file");
					} else {
						Log.d(TAG, "local image = " + localFileName
								+ ", not exist");
					}
				}

				if (bitmap != null && !bitmap.isRecycled()) {

					iv.setImageBitmap(bitmap);

				} else {
					// Used only when neither shareInfo nor a local file gave a bitmap; the loaded
					// bitmap is stored as owned when the fetcher calls back.
					ImageWorker.ImageQuery.Callback callback = new ImageWorker.ImageQuery.Callback() {

						@Override
						public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
							toBeShareBitmap = new ShareBitmap(bitmap, true);
						}
					};
					if (!shareAppFlag) {
						imageFetcher.loadImage(currentImage.imageId,
								iv.getMeasuredWidth(), iv.getMeasuredHeight(),
								iv, callback);
					} else {
						// In app-share mode the preview shows the app's QR image from its URL
						// rather than the article image.
						imageFetcher.loadImageByUrl(
								appShareMaker.appInfo.appQrImage, iv, callback);
					}
				}
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("分享给微信好友")
				.setView(v)
				.setPositiveButton(R.string.btn_share,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								ImageView iv = (ImageView) v
										.findViewById(R.id.share_image);
								// If no usable bitmap was stored but images exist, falls back to
								// the view's drawing cache and then to its BitmapDrawable, both
								// borrowed and never recycled.
								if ((toBeShareBitmap == null || !toBeShareBitmap
										.isValid())
										&& !shareInfo.getCandiateImages()
												.isEmpty()) {
									Bitmap bitmap = iv.getDrawingCache();
									if (bitmap != null) {
										toBeShareBitmap = new ShareBitmap(
												bitmap, false);
									} else {
										Drawable drawable = iv.getDrawable();
										if (drawable instanceof BitmapDrawable) {
											bitmap = ((BitmapDrawable) drawable)
													.getBitmap();
											toBeShareBitmap = new ShareBitmap(
													bitmap, false);
										}
									}
								}

								// An image message is sent only with a valid bitmap on SDK version
								// 12 or higher; any other case sends a text message.
								if (toBeShareBitmap != null
										&& toBeShareBitmap.isValid()
										&& SystemManagers.sdkVersion() >= 12) {
									shareImgMessageToWx(wxZone,
											toBeShareBitmap.bitmap);
								} else {
									shareTextMessageToWx(wxZone);
								}
							}
						})
				.setNegativeButton(R.string.btn_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialogInterface) {
					}
				});
		builder.create().show();
	}

	/**
	 * With a WeChat key, sends a webpage message through the SDK, scene chosen by wxZone and
	 * transaction id taken from the current time. Without a key, starts WeChat's share activity
	 * found by the app scan.
	 */
	private void shareImgMessageToWx(final boolean wxZone, Bitmap bitmap) {
		if (StringUtils.isNotBlank(wxKey)) {
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.scene = wxZone ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareInfo.getShareUrl();
			Log.d(TAG, "shareInfo.getShareUrl() = " + shareInfo.getShareUrl());

			String msg = "";
			if (!shareAppFlag) {
				msg = shareInfo.getShareText() != null ? shareInfo
						.getShareText() : "";
			} else {
				msg = appShareMaker.getWeiboAppShareInfoText();
			}

			WXMediaMessage media = new WXMediaMessage();
			media.mediaObject = webpage;
			media.description = msg;
			media.title = shareInfo.getTitle() != null ? shareInfo.getTitle()
					: "";

			// The thumbnail is set only for a live bitmap, so the message may go without one.
			if (bitmap != null && !bitmap.isRecycled()) {
				media.setThumbImage(bitmap);
			}

			req.message = media;
			wxApi.sendReq(req);
		} else {
			Intent intent = null;
			if (wxZone) {
				// cloneFilter copies the target activity but no extras, so text and image are set
				// freshly; the info is non-null here because shareToWeixin returned early
				// otherwise.
				intent = weixinZoneAppInfo.getIntent().cloneFilter();
			} else {
				intent = weixinFriendAppInfo.getIntent().cloneFilter();
			}
			intentSetText(intent);
			intentSetImage(intent);
			context.startActivity(intent);
		}
	}

	/**
	 * Same two paths as shareImgMessageToWx, but sends a text object whose text is also used as
	 * the description, and the intent fallback attaches no image.
	 */
	private void shareTextMessageToWx(final boolean wxZone) {
		if (StringUtils.isNotBlank(wxKey)) {
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.scene = wxZone ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;

			String text = "";
			WXTextObject textObj = new WXTextObject();
			if (!shareAppFlag) {
				text = shareInfo.getShareText() != null ? shareInfo
						.getShareText() : "";
			} else {
				text = appShareMaker.getWeiboAppShareInfoText();
			}
			textObj.text = text;

			WXMediaMessage media = new WXMediaMessage();
			media.mediaObject = textObj;
			media.description = text;
			media.title = shareInfo.getTitle() != null ? shareInfo.getTitle()
					: "";

			req.message = media;
			wxApi.sendReq(req);
		} else {
			Intent intent = null;
			if (wxZone) {
				intent = weixinZoneAppInfo.getIntent().cloneFilter();
			} else {
				intent = weixinFriendAppInfo.getIntent().cloneFilter();
			}
			intentSetText(intent);
			context.startActivity(intent);
		}
	}

	/**
	 * A blank share text becomes an empty message.
	 */
	private String buildWeiboMessage() {
		return StringUtils.isBlank(shareInfo.getShareText()) ? ""
				: shareInfo.getShareText();
	}

	/**
	 * Outside app-share mode the result is the share URL followed by " 来自" and the app name, or an
	 * empty string when the URL is null; in app-share mode it is the SMS text from appShareMaker.
	 */
	private String buildMessageBody() {
		return !shareAppFlag ? shareInfo.getShareUrl() == null ? ""
				: shareInfo.getShareUrl() + " 来自" + appName : appShareMaker
				.getSMSAppShareInfoText();
	}

	/**
	 * A non-blank title is returned whole, whatever its length. Otherwise, with maxLen 20 and a
	 * 25-character share text, the first 19 characters plus "..." give 22 characters; a blank
	 * result becomes an empty string.
	 */
	private String buildSubTittle(int maxLen) {
		String subTitle = null;
		if (StringUtils.isBlank(shareInfo.getTitle())) {
			if (shareInfo.getShareText() != null) {
				if (shareInfo.getShareText().length() > maxLen) {
					subTitle = shareInfo.getShareText().substring(0, maxLen - 1)
							+ "...";
				} else {
					subTitle = shareInfo.getShareText();
				}
			}
		} else {
			subTitle = shareInfo.getTitle();
		}
		if (StringUtils.isBlank(subTitle)) {
			subTitle = "";
		}
		return subTitle;
	}

	private String buildEmailTitle() {

		String emailTitle;
		// Outside app-share mode the title is the subtitle of at most
		// MAX_TEXT_LENGTH_IN_EMAIL_TITLE characters, then "分享自" and the app name.
		if (!shareAppFlag) {
			String subTitle = buildSubTittle(MAX_TEXT_LENGTH_IN_EMAIL_TITLE);
			emailTitle = subTitle + "分享自" + appName;
		} else {
			emailTitle = appShareMaker.getEmailTitle();
		}

		return emailTitle;
	}

	/**
	 * Builds HTML with an optional bold title, detail and share text paragraphs, always ending
	 * with a link to the share URL, and converts it with Html.fromHtml; app-share mode uses the
	 * body from appShareMaker.
	 */
	private Spanned buildEmailBody() {
		Spanned result = null;
		if (!shareAppFlag) {

			StringBuilder sb = new StringBuilder();
			if (StringUtils.isNotBlank(shareInfo.getTitle())) {
				sb.append("<p><b>").append(shareInfo.getTitle()).append("</b></p>");
			}

			if (StringUtils.isNotBlank(shareInfo.getDetail())) {
				sb.append("<p>" + shareInfo.getDetail() + "</p>");
			}

			if (StringUtils.isNotBlank(shareInfo.getShareText())) {
				sb.append("<p>" + shareInfo.getShareText() + "</p>");
			}

			sb.append("<br /><p><a href=\"").append(shareInfo.getShareUrl()).append("\">查看原文</a></p>");
			result = Html.fromHtml(sb.toString());
			Log.d(TAG, result.toString());
		} else {
			result = appShareMaker.getEmailBody();
		}

		return result;
	}

	/**
	 * Receives the binding result of VenderLoader.check; the object passed back is the ShareInfo
	 * given to that check.
	 */
	private class VendoerLoaderCehckCallback implements VenderLoader.CheckCallbak {

		final WeiboNotBindOnShareCallback weiboNotBindOnShareCallback;

		public VendoerLoaderCehckCallback(
				WeiboNotBindOnShareCallback weiboNotBindOnShareCallback) {
			super();
			this.weiboNotBindOnShareCallback = weiboNotBindOnShareCallback;
		}

		@Override
		public void onBinded(Object context) {
			ShareInfo shareInfo = (ShareInfo) context;
			if (!shareAppFlag) {
				ShareActivity.start(ShareAction.this.context,
						shareInfo.getArticleId(), buildWeiboMessage(),
						shareInfo.getShareImageIndex(),
						shareInfo.getCandiateImages());
			} else {
				ShareActivity.startForAppShareResult(ShareAction.this.context,
						shareInfo.getShareText(), shareInfo.getImageUrl(),
						ShareInfo.buildQrImageList());
			}
		}

		@Override
		public void onNotBinded(Object context) {
			ShareInfo shareInfo = (ShareInfo) context;
			// The callback was captured when shareToWeibo ran, so setWeiboNotBindOnShareCallback
			// must have been called before the Weibo item is clicked.
			weiboNotBindOnShareCallback.onNotBind(shareInfo);
		}

	}

	/**
	 * Lets the caller react, for example by asking the user to bind an account, when the Weibo
	 * check reports no binding.
	 */
	public interface WeiboNotBindOnShareCallback {

		public void onNotBind(ShareInfo shareInfo);

	}
}
