package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

/**
 * Main-frame event for the community screen whose only live behaviour is forwarding gotoArticle to
 * CommunityContext; loading, paging, refresh, teardown and article-state changes are all no-ops.
 */
public class CommunityJumpEvent extends IMainFrameEvent {
    CommunityContext context;

    public CommunityJumpEvent(CommunityContext context) {
        this.context = context;
    }

    @Override
    public void gotoArticle(CardMetaAtom atom) {
        context.gotoArticle(atom);
    }

    public void loadMore() {
    }

    public void load(boolean sameShowType) {
    }

    public void refresh(boolean menualRefresh) {
    }

    public void destroy(boolean sameShowType) {
    }

    @Override
    public void onArticleStatChanged() {

    }
}
