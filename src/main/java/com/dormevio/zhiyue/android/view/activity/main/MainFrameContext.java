/*
 * Bundles the objects that every main-screen frame event shares, and handles opening an article
 * from a card in one place. Loading callbacks are passed on to the header loading view, and the
 * system managers are read from the application once, at construction. Opening an article chooses
 * between a plain start and a start for a result. A start for a result carries the request code
 * given by the activity, so the activity can refresh its list when the article changes.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.navigation.MainMenuController;

public class MainFrameContext {

	public MainFrameContext(Context context, ZhiyueApplication application,
			ZhiyueScopedImageFetcher imageFetcher, LayoutInflater inflater,
			ZhiyueModel dataSource, Resources resources, int article_status_change,
			MainMenuController menuController, IFrameLoadingView loadingView) {
		this.context = context;
		this.application = application;
		this.imageFetcher = imageFetcher;
		this.inflater = inflater;
		this.zhiyueModel = dataSource;
		this.resources = resources;
        this.loadingView = loadingView;

		this.systemManagers = application.getSystemManager();

		// Request code that the activity checks in onActivityResult; MainFrameActivity passes in
		// its own constant.
		this.ARTICLE_STATUS_CHANGE = article_status_change;

		this.menuController = menuController;
	}

	public void onBeginLoading() {
        loadingView.onBeginLoading();
	}

	public void onEndLoading()
	{
        loadingView.onEndLoading();
	}

	public MainMenuController getMenuController() {
		return menuController;
	}

    final MainMenuController menuController;
	final IFrameLoadingView loadingView;
	final int ARTICLE_STATUS_CHANGE;
	/**
	 * gotoArticle casts this to Activity, so it must be one.
	 */
	public final Context context;
	final ZhiyueApplication application;
	final ZhiyueScopedImageFetcher imageFetcher;
	final LayoutInflater inflater;
	final ZhiyueModel zhiyueModel;

	final Resources resources;

	final SystemManagers systemManagers;

	/**
	 * 获取显示尺寸信息的对象
	 */
	public DisplayMetrics getDisplayMetrics() {
		return systemManagers.getDisplayMetrics();
	}

	public SystemManagers getSystemManagers() {
		return systemManagers;
	}

	public Context getContext() {
		return context;
	}

	public ZhiyueApplication getApplication() {
		return application;
	}

	public ZhiyueScopedImageFetcher getImageFetcher() {
		return imageFetcher;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public ZhiyueModel getZhiyueModel() {
		return zhiyueModel;
	}

	public Resources getResources() {
		return resources;

	}

	/**
	 * 统一处理文章页跳转
	 * 
	 * @param cardMetaAtom
	 * @param metaData
	 */
	public void gotoArticle(CardMetaAtom cardMetaAtom,
							MainMeta metaData) {
		// An href of 1 opens the article as a link, and the grid and untitled grid show types open
		// it as images.
		final boolean ifShowLink = cardMetaAtom.getArticle().getHref() == 1;
		final boolean isImages = metaData.showType == CardLink.ShowType.GRID
				|| metaData.showType == CardLink.ShowType.GRID_NO_TITLE;

		boolean result;
		// Only the MYLIKE_FEED data type starts for a result, titled with the meta's title, so the
		// activity can refresh that feed when an article's status changes. Every other type is
		// titled with the app name.
		if (metaData.dataType == IReLoadableMainActivity.DataType.MYLIKE_FEED) {
			result = ArticleActivityFactory.startForResult((Activity) context,
					metaData.title, cardMetaAtom, true, ifShowLink,
					isImages, ARTICLE_STATUS_CHANGE);
		} else {
			result = ArticleActivityFactory.start((Activity) context,
					context.getString(R.string.app_name), cardMetaAtom, true, ifShowLink,
					isImages);
		}

		// A false return from the factory is reported with a short toast.
		if (!result) {
			Toast.makeText(context, "文章页数据错误", Toast.LENGTH_SHORT).show();
		}
	}

}
