/*
 * Carries out at most one pending jump stored in a CommunityMeta, trying the article first and the
 * draft only when no article is pending. Each jump is posted 200 ms later on a Handler, runs
 * through AttachedEventProcess or DraftActivityFactory, and then calls removeJumpData. That clears
 * both fields and writes the cleared meta into the activity intent's COMMUNITY_META extra, so
 * anything that reads that extra later sees no pending jump. The CommunityContext's context must
 * be an Activity.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

public class CommunityAttachedEventController {
    private final CommunityMeta communityMeta;

    private final CommunityContext context;

    MetaParser metaParser;

    VenderLoader.CheckCallback2 checkCallback2;

    public CommunityAttachedEventController(CommunityMeta communityMeta, CommunityContext context, VenderLoader.CheckCallback2 checkCallback2) {
        this.communityMeta = communityMeta;
        this.context = context;
        this.checkCallback2 = checkCallback2;
    }

    public void tryJump() {
        // If both an article and a draft are pending, only the article opens, and removeJumpData
        // then clears the draft too.
        if (!tryJumpToArticle())
            tryJumpToDraf();
    }

    protected void removeJumpData() {
        // Acts only when something is pending; if serialisation fails, the in-memory fields are
        // already cleared but the intent extra keeps the old data.
        if (communityMeta != null && (!StringUtils.isBlank(communityMeta.getDraft()) || !StringUtils.isBlank(communityMeta.getArticleJson()))) {
            communityMeta.setDraft(null);
            communityMeta.setArticleJson(null);
            try {
                String meatDataStr = JsonWriter.writeValue(communityMeta);

                Activity acitivy = (Activity) context.getContext();
                Intent intent = acitivy.getIntent();
                intent.putExtra("COMMUNITY_META", meatDataStr);
            } catch (JsonFormaterException e) {
            }
        }
    }

    private boolean tryJumpToDraf() {
        if (communityMeta != null && StringUtils.isNotBlank(communityMeta.getDraft())) {
            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread that has one, normally the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DraftActivityFactory.start(context.getContext());
                    removeJumpData();
                }
            }, 200);
            return true;
        }
        return false;
    }

    private boolean tryJumpToArticle() {
        if (communityMeta != null && StringUtils.isNotBlank(communityMeta.getArticleJson())) {
            final ZhiyueApplication application = context.getApplication();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    new AttachedEventProcess(metaParser, (Activity) context.getContext(), application,
                            checkCallback2) {
                        @Override
                        public void gotoClip(long clipId) {
                        }

                        @Override
                        public void gotoArticle(CardMetaAtom atom) {
                            context.gotoArticle(atom);
                        }

                    }.process(communityMeta.getArticleJson());
                    removeJumpData();
                }
            }, 200);

            return true;
        }
        return false;
    }
}
