package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.content.Context;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;

/**
 * Bundles the context, application and model needed by community screens and opens articles for
 * them. gotoArticle starts the article screen titled with the app name and marks the article as a
 * link when its href is 1. The context must be an Activity, because gotoArticle casts it.
 */
public class CommunityContext implements ArticleActivityFrame.GotoArticle {
    public final Context context;

    final ZhiyueApplication application;

    final ZhiyueModel zhiyueModel;

    public CommunityContext(Context context, ZhiyueApplication application, ZhiyueModel zhiyueModel) {
        this.context = context;
        this.application = application;
        this.zhiyueModel = zhiyueModel;
    }

    public Context getContext() {
        return context;
    }

    public ZhiyueApplication getApplication() {
        return application;
    }

    public ZhiyueModel getZhiyueModel() {
        return zhiyueModel;
    }

    @Override
    public void gotoArticle(CardMetaAtom atom) {
        boolean isHref = atom.getArticle().getHref() == 1;
        ArticleActivityFactory.start((Activity) context, context.getString(R.string.app_name), atom, true, isHref, false);
    }
}
