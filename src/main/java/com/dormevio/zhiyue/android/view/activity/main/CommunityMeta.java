package com.dormevio.zhiyue.android.view.activity.main;

/**
 * Mutable holder for a pending community jump, either article JSON or a draft, serialised with
 * JsonWriter; a null or blank field means nothing of that kind is pending.
 */
public class CommunityMeta {
    // 集市跳转数据
    public String articleJson;

    public String draft;

    public CommunityMeta(String articleJson, String draft) {
        this.articleJson = articleJson;
        this.draft = draft;
    }

    public String getArticleJson() {
        return articleJson;
    }

    public void setArticleJson(String articleJson) {
        this.articleJson = articleJson;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }
}
