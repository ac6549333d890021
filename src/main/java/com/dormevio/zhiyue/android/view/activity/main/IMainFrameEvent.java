/*
 * Abstract set of operations a main-frame event handler must provide: loading, paging, refresh,
 * teardown and article-state notification, plus article navigation inherited from GotoArticle.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;

/**
 * MainFrameActivity的外部事件
 */
public abstract class IMainFrameEvent implements ArticleActivityFrame.GotoArticle {
    public abstract void loadMore();

    public abstract void load(boolean sameShowType);

    public abstract void refresh(boolean showToast);

    public abstract void destroy(boolean sameShowType);

    public abstract void onArticleStatChanged();
}
