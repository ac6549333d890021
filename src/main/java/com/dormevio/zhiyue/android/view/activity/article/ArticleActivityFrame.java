/*
 * Provides the shared base for article screens. On creation it takes the model, image fetcher and
 * content transform from the application, then restores the current card atom from saved state as
 * JSON, or else takes it from the launching intent. It then marks the article read, reporting a
 * first view when the atom belongs to a clip. Subclasses supply the like view and share image
 * index, build a footer, and call initFooter to paint the like and comment counts. On finish, the
 * liked value is compared with the one captured at start, and the result code tells the caller
 * whether it changed.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.SettingSNSConnectionActivity;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentWidget;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeView;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeViewController;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;

/**
 * Subclasses must assign footer before calling initFooter, and must call initSlidingMenu before
 * using menu.
 */
public abstract class ArticleActivityFrame extends FrameActivityBase {

	private static final String TAG = "ArticleActivityFrame";

	/**
	 * Callback contract for opening the article of a given card atom.
	 */
	public interface GotoArticle {
		public void gotoArticle(CardMetaAtom atom);
	}

	/**
	 * Result code set by finish when the liked value differs from oldLikeStat, so the launching
	 * activity can see the like state changed.
	 */
	public static final int MODIFY_LIKED = 1;

	/**
	 * Saved-state key for the current atom, stored as a JSON string.
	 */
	protected static final String BOUNDLE_ATOM = "atom";

	/**
	 * Saved-state key for the liked value captured when the screen first opened.
	 */
	private static final String BOUNDLE_OLD_LIKE_STAT = "oldLikeStat";

	/**
	 * Request codes for startSnsBindActivity, which also uses them to choose the toast it shows.
	 */
	protected static final int BIND_SNS_FOR_LIKE_FLAG = 3;

	protected static final int BIND_SNS_FOR_SHARE_FLAG = 1;

	/**
	 * Liked value at first open, carried across recreation so finish compares against the original
	 * value rather than the value at recreation.
	 */
	protected int oldLikeStat;

	protected ZhiyueApplication zhiyueApplication;

	protected SlidingMenu menu;

	protected FooterViewBase footer;

	protected boolean needLikeAndShare;

	protected String title;

	protected ZhiyueModel zhiyueModel;

	protected ZhiyueScopedImageFetcher imageFetcher;

	protected ArticleContentTransform articleContentTransform;

	protected LayoutInflater inflater;

	protected boolean showLink;

	/**
	 * Atom whose article this screen shows; null only when neither saved state nor the intent
	 * supplied one, and onCreate then finishes.
	 */
	protected CardMetaAtom curAtom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		zhiyueApplication = (ZhiyueApplication) getApplication();
		zhiyueModel = zhiyueApplication.getZhiyueModel();
		inflater = getLayoutInflater();

		ZhiyueEventTrace.viewArticle(this);

		zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		imageFetcher = ((ZhiyueApplication) getApplication())
				.createScopedImageFetcher();
		articleContentTransform = ((ZhiyueApplication) getApplication())
				.getArticleContentTransform();

		Intent intent = getIntent();
		needLikeAndShare = ArticleActivityFactory
				.getInputNeedLikeAndShare(intent);
		showLink = ArticleActivityFactory.getInputShowLink(intent);
		// Saved state wins over the intent so the read flag and likes changed during this session
		// survive recreation; a parse failure falls back to the intent's atom.
		if (savedInstanceState != null) {
			String atom = savedInstanceState.getString(BOUNDLE_ATOM);
			try {
				curAtom = JsonParser.getValue(
						JsonObjectMapper.getObjectMapper(), atom,
						CardMetaAtom.class);
			} catch (DataParserException e) {
				e.printStackTrace();
				curAtom = ArticleActivityFactory.getInputAtom(intent);
			}
		} else {
			curAtom = ArticleActivityFactory.getInputAtom(intent);
		}
		// With no atom there is nothing to show, so the screen finishes; finish then skips its
		// like comparison because curAtom is null.
		if (curAtom == null) {
			notice("文章数据不完整");
			finish();
		} else {
			// Captures the liked value at open; on restore the saved value replaces it, because
			// the restored atom already carries likes made before recreation.
			setOldLikeStat(curAtom.getArticle().getUserStat().getLiked());
			if (savedInstanceState != null
					&& savedInstanceState.containsKey(BOUNDLE_OLD_LIKE_STAT))
				setOldLikeStat(savedInstanceState.getInt(BOUNDLE_OLD_LIKE_STAT));

			// report the first view of this article in its clip
			Article article = curAtom.getArticle();
			UserStat userStat = article.getUserStat();
			// A view is reported only for an unread article that has a clip; marking it read
			// afterwards stops a later recreation, which restores this atom, from reporting again.
			if (!userStat.isReaded()) {
				Clip clip = curAtom.getClip();
				if (clip != null) {
					new ViewArticleCommiter("c",
							clip.getId(), article.getId(), zhiyueModel)
							.execute();
				}
			}
			userStat.setReaded(true);
		}
	}

	/**
	 * Liked value 1 shows the liked state, -1 leaves the footer untouched, and any other value
	 * (for example 0) resets it.
	 */
	protected void initFooter() {
		UserStat userStat = getArticle().getUserStat();
		if (userStat.getLiked() == 1)
			footer.setLiked();
		else if (userStat.getLiked() != -1)
			footer.reset();
		ArticleStat stat = getArticle().getStat();
		footer.setLikeCount(stat.getLikeCount());
		footer.setCommentCount(stat.getCommentCount());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// If serialising fails, the atom is not stored, and the restore in onCreate then falls back to
		// the intent's atom.
		outState.putInt(BOUNDLE_OLD_LIKE_STAT, oldLikeStat);
		try {
			String atom = JsonWriter.writeValue(curAtom);
			outState.putString(BOUNDLE_ATOM, atom);
		} catch (JsonFormaterException e) {
		}
		super.onSaveInstanceState(outState);
	}

	protected void setOldLikeStat(int oldLikeStat) {
		this.oldLikeStat = oldLikeStat;
	}

	/**
	 * Example: the screen opens with liked 0 and the user likes, so liked becomes 1; 1 differs
	 * from 0, so the result is MODIFY_LIKED. Liking then unliking returns to 0 and leaves the
	 * result unset.
	 */
	public void finish() {
		if (curAtom != null) {
			if (getArticle().getUserStat().getLiked() != oldLikeStat)
				this.setResult(MODIFY_LIKED);
		}
		super.finish();
		super.overridePendingTransition(R.anim.fade_in_with_scale,
				R.anim.push_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets image loads run normally again after onPause told them to quit early.
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While the screen is hidden, pending image tasks are told to quit early and the cache is
		// flushed.
		imageFetcher.setExitTasksEarly(true);
		imageFetcher.flushCache();
	}

	/**
	 * Layout click handlers; each acts on the article of curAtom.
	 */
	public void onLikeClick(View v) {
		onLike(getArticle(), getLikeView());
	}

	public void onShareClick(View v) {
		onShare(getArticle());
	}

	public void onCommentClick(View v) {
		startCommentActivity(getArticle());
	}

	protected void startCommentActivity() {
		startCommentActivity(getArticle());
	}

	protected Article getArticle() {
		return curAtom.getArticle();
	}

	protected void startCommentActivity(Article article) {
		CommentActivityFactory.start(this, article.getComment(),
				article.getUserStat(), article.getId(), article.getStat());
	}

	/**
	 * Builds the share payload using the subclass's image index; an image URL is added only when
	 * the article has images, and that index must then lie within the list.
	 */
	protected void onShare(Article article) {
		List<ImageInfo> candiateImageInfos = article.getContent()
				.getImageInfos();
		ShareInfo shareInfo = new ShareInfo("", article.getTitle(),
				article.getId(), article.getShareText(), getShareImageIndex(),
				article.getShareUrl(), candiateImageInfos, null);

		if (candiateImageInfos != null && !candiateImageInfos.isEmpty()) {
			ImageInfo imageInfo = candiateImageInfos.get(getShareImageIndex());
			shareInfo.setImageUrl(articleContentTransform.getImageUrl(
					imageInfo.getImageId(), imageInfo));
		}

		ShareAction shareAction = new ShareAction(this, shareInfo, imageFetcher,
				zhiyueModel, articleContentTransform);
		// When sharing needs a bound Weibo account and none is bound, the binding screen opens
		// with the share request code.
		shareAction
				.setWeiboNotBindOnShareCallback(new ShareAction.WeiboNotBindOnShareCallback() {

					@Override
					public void onNotBind(ShareInfo shareInfo) {
						startSnsBindActivity(BIND_SNS_FOR_SHARE_FLAG);
					}

				});
		shareAction.getDialog().show();
	}

	protected void onLike(Article article, LikeView likeView) {
		LikeViewController likeViewController = new LikeViewController(this,
				likeView, zhiyueModel);
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		// The application's auto-share setting decides whether the like is also shared.
		boolean share = application.autoShare();
		likeViewController.like(article, share);
	}

	/**
	 * Starts the binding screen for a result and shows a toast chosen by requestCode; any other
	 * code starts the screen with no toast.
	 */
	protected void startSnsBindActivity(int requestCode) {
		SettingSNSConnectionActivity.startForResult(this, requestCode);
		switch (requestCode) {
		case BIND_SNS_FOR_LIKE_FLAG:
			Toast.makeText(this, "必须先绑定微博才能喜欢", Toast.LENGTH_SHORT).show();
			break;
		case BIND_SNS_FOR_SHARE_FLAG:
			Toast.makeText(this, "必须先绑定微博才能分享", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	protected abstract LikeView getLikeView();

	protected abstract int getShareImageIndex();

	/**
	 * Stores the title and shows it in header_title, which the content layout must contain.
	 */
	protected void setTitleView(String title) {
		setTitle(title);
		TextView titleView = (TextView) findViewById(R.id.header_title);
		titleView.setText(title);
	}

	protected void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Opening the left menu finishes the screen, so a swipe from the left acts as back; subclasses
	 * call this after setting their content view.
	 */
	protected void initSlidingMenu() {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow_sliding);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setBehindWidthRes(R.dimen.slidingmenu_return_menu_width);
		menu.setMenu(R.layout.menu_finish);
		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				finish();
			}

		});
	}

	/**
	 * Wraps the like, comment and share controls under R.id.footer and must be built after the
	 * content view is set; the comment count view is looked up in the whole activity, not inside
	 * the footer.
	 */
	protected class FooterViewBase {
		protected final View footer;
		protected final LikeView likeView;
		protected final CommentWidget commentView;
		protected final ImageButton shareButton;

		public FooterViewBase() {
			footer = ArticleActivityFrame.this.findViewById(R.id.footer);
			likeView = new LikeView((ImageButton) footer
					.findViewById(R.id.btn_article_like_image),
					(TextView) footer.findViewById(R.id.like_num));
			shareButton = (ImageButton) footer.findViewById(R.id.footer_share);
			commentView = new CommentWidget(
					(ImageButton) footer
							.findViewById(R.id.btn_article_comment_image),
					(TextView) ArticleActivityFrame.this
							.findViewById(R.id.comment_num));
		}

		/**
		 * GONE removes the share button from layout, so it takes no space when like and share are
		 * not offered.
		 */
		public void setNeedLikeAndShare(boolean needLikeAndShare) {
			if (needLikeAndShare) {
				likeView.show();
				shareButton.setVisibility(View.VISIBLE);
			} else {
				likeView.hide();
				shareButton.setVisibility(View.GONE);
			}
		}

		public LikeView getLikeView() {
			return likeView;
		}

		public void setCommentCount(int count) {
			commentView.setCommentCount(count);
		}

		public void setLikeCount(int count) {
			likeView.setLikeCount(count);

		}

		public void setLiked() {
			likeView.setLiked();
		}

		public void reset() {
			likeView.reset();

		}
	}
}
