/*
 * Runs at most one pending start-up action for the main screen, tried in this order: an attached
 * article, then a saved draft, then a cover page. Each action is posted to run later on the
 * current thread's message queue. Once it has run, the pending article, draft and cover data are
 * cleared from the shared MainMeta and from the activity's intent extra, so the same action is not
 * offered again. The cover controller is kept so the activity can ask whether the cover is showing
 * and dismiss it when back is pressed.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.cover.CoverViewController;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.navigation.ClipNavigator;

public class MainAttatchedEventController {

	private final Activity activity;
	private final MainMeta metaData;
	/**
	 * Null until the runnable posted by tryShowCover runs, so both cover methods below treat null
	 * as no cover.
	 */
	private CoverViewController coverViewController;
	private final ArticleActivityFrame.GotoArticle gotoArticle;

	/**
	 * Parser handed to each AttachedEventProcess that is built for an article jump.
	 */
	MetaParser metaParser;

	ClipNavigator clipNavigator;
	VenderLoader.CheckCallback2 checkCallback2;

	public MainAttatchedEventController(MainMeta metaData, Activity activity,
			ArticleActivityFrame.GotoArticle gotoArticle, ClipNavigator clipNavigator,
			VenderLoader.CheckCallback2 checkCallback2) {
		super();
		this.metaData = metaData;
		metaParser = new MetaParser(new JsonParser());
		this.activity = activity;
		this.gotoArticle = gotoArticle;
		this.clipNavigator = clipNavigator;
		this.checkCallback2 = checkCallback2;
	}

	public boolean isCoverShowing() {
		// Returns false before the cover is created, even if its creation is already posted.
		return coverViewController != null && coverViewController.isShowing();
	}

	public void dismissCover() {
		if (coverViewController != null) {
			coverViewController.dismiss();
		}
	}

	public void tryJump() {
		// tryShowCover always returns false, so the chain stops at the first jump that is posted
		// and the later ones are skipped.
		if (!tryJumpToArticle()) {
			if (!tryJumpToDraf()) {
				tryShowCover();
			}
		}
	}

	protected void removeJumpData() {
		// Serializing and writing the intent are skipped when nothing is pending. The extra is
		// overwritten with the cleared meta. If serialization throws, the in-memory meta is still
		// cleared but the extra keeps its old value.
		if (!StringUtils.isBlank(metaData.getDraft())
				|| !StringUtils.isBlank(metaData.getArticleJson())
				|| metaData.getCoverMeta() != null) {
			metaData.setDraft(null);
			metaData.setArticleJson(null);
			metaData.setCoverMeta(null);

			try {
				String metaStr = JsonWriter.writeValue(metaData);
				activity.getIntent().putExtra("MAIN_META", metaStr);
			} catch (JsonFormaterException e) {
			}
		}
	}

	private boolean tryJumpToDraf() {
		if (metaData != null && StringUtils.isNotBlank(metaData.getDraft())) {
			// Posted with a 200 ms delay on a Handler bound to the calling thread's looper. The
			// method returns true at once, before the draft screen starts.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					DraftActivityFactory.start(activity);
					removeJumpData();
				}
			}, 200);
			return true;
		}
		return false;
	}

	private boolean tryJumpToArticle() {
		if (metaData != null
				&& StringUtils.isNotBlank(metaData.getArticleJson())) {
			final ZhiyueApplication application = (ZhiyueApplication) activity
					.getApplication();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Clip links go to the clip navigator and article links go to the article
					// opener given at construction. The article JSON is read when the runnable
					// runs, not when it was posted.
					new AttachedEventProcess(metaParser, activity, application,
							checkCallback2) {
						@Override
						public void gotoClip(long clipId) {
							MainAttatchedEventController.this.clipNavigator.gotoClip(clipId);
						}

						@Override
						public void gotoArticle(CardMetaAtom cardMetaAtom) {
							MainAttatchedEventController.this.gotoArticle
									.gotoArticle(cardMetaAtom);
						}
					}.process(metaData.getArticleJson());
					removeJumpData();
				}
			}, 200);
			return true;
		}
		return false;
	}

	/**
	 * Always returns false. When no article or draft is pending and the application needs a cover,
	 * the main frame's cover controller is created once the frame has been laid out (it measures
	 * the frame) and given the cover meta.
	 */
	private boolean tryShowCover() {
		if (StringUtils.isNotBlank(metaData.getArticleJson())
				|| StringUtils.isNotBlank(metaData.getDraft())) {
		} else {
			final ZhiyueApplication application = (ZhiyueApplication) activity
					.getApplication();
			if (application.needCover() && activity instanceof MainFrameActivity) {
				final View mainPage = activity.findViewById(R.id.main_page);
				mainPage.post(new Runnable() {
					@Override
					public void run() {
						coverViewController = new CoverViewController(((MainFrameActivity) activity).context, mainPage);
						coverViewController.setData(metaData.getCoverMeta());
						removeJumpData();
					}
				});
			}
		}
		return false;
	}

}
