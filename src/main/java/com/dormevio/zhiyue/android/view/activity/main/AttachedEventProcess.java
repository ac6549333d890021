/*
 * Turns attached push content into a navigation. The content is parsed as a PushIntent; when that
 * fails or the info is blank, the whole content is treated as article data. A known type is
 * dispatched by ordinal to the article path or the qmid path. The article path loads the detail,
 * builds an Article and hands a CardMetaAtom to gotoArticle. The qmid path either runs the vendor
 * check callback or calls gotoClip. Subclasses supply both targets, and any failure returns
 * silently without navigating.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.push.PushIntent;
import com.dormevio.zhiyue.android.model.meta.push.PushTypeEnum;
import com.dormevio.zhiyue.android.service.ArticleInfoLoader;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

/**
 * 处理附带的推送数据（文章或qmid），分发到对应的跳转
 */
public abstract class AttachedEventProcess {
    MetaParser metaParser;
    ZhiyueApplication application;
    Activity activity;
    VenderLoader.CheckCallback2 checkCallback2;

    public AttachedEventProcess(MetaParser metaParser, Activity activity, ZhiyueApplication application, VenderLoader.CheckCallback2 checkCallback2) {
        this.metaParser = metaParser;
        this.application = application;
        this.activity = activity;
        this.checkCallback2 = checkCallback2;
    }

    public void process(String content) {
        PushIntent pushIntent = null;
        try {
            pushIntent = metaParser.toPushIntent(content);
        } catch (DataParserException e) {
        }
        if (pushIntent == null || StringUtils.isBlank(pushIntent.getInfo())) {
            Log.e("MainAttatchedEventController", content);
            processArticle(content);
		} else {
            int pushType = pushIntent.getType();
            String info = pushIntent.getInfo();
            // The type is matched against enum ordinals, so reordering PushTypeEnum changes the
            // mapping; any other type does nothing.
            if (pushType == PushTypeEnum.article.ordinal()) {
                processArticle(info);
            } else if (pushType == PushTypeEnum.qmid.ordinal()) {
                processQmid(info);
            }
        }
    }

    private void processQmid(String info) {
        long qmid = 0;
        try {
            // Non-numeric info returns without any navigation.
            qmid = Long.parseLong(info);
        } catch (Exception e) {
            return;
        }
        // A qmid of 1004 goes to the vendor check: VIP users get onBinded(null) at once, and
        // others go through VenderLoader.check with the same callback. Any other id, such as "57",
        // becomes gotoClip(57).
        if (qmid == 1004) {
            if (application.isVip()) {
                checkCallback2.onBinded(null);
            } else {
                VenderLoader.check(application.getZhiyueModel(), activity, checkCallback2, null);
            }
        } else {
            gotoClip(qmid);
        }
    }

    private void processArticle(String info) {
        VoArticleDetail voArticleDetail = null;

        try {
            voArticleDetail = new ArticleInfoLoader(application.getZhiyueModel()).loadArticle(info);

            // A null detail or a DataParserException ends processing with no navigation.
            if (voArticleDetail == null)
                return;
        } catch (DataParserException e1) {

            return;
        }

        Article article = null;
        try {
            article = ArticleBuilder.make(voArticleDetail, null,
                    application.getHtmlParserImpl(),
                    application.getZhiyueModel().getMaxWidthPixels());
            if (article == null) {
                return;
            }
        } catch (Exception e) {
            // A build failure is reported to the event trace with the article id before returning.
            if (voArticleDetail != null)
                ZhiyueEventTrace.foundArticleMakeException(voArticleDetail.getId(), e);
            return;
        }

        // The atom wraps the built article under its item id, with null as the third argument.
        CardMetaAtom cardMetaAtom = new CardMetaAtom(article.getItemId(), article, null);
        gotoArticle(cardMetaAtom);
    }

    public abstract void gotoClip(long clipId);

    public abstract void gotoArticle(CardMetaAtom atom);

}
