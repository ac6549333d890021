/*
 * Contract for main activities that can be reloaded with a new show type, title, data type and
 * page id.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;

// 外部（作为子Activity）可以调用这个方法，重新加载
// 页面会刷新一下
public interface IReLoadableMainActivity {

    static enum DataType {
        /**
         * USER_FEED is the data type MainActivityFactory.readMeta uses for its default meta.
         */
        USER_FEED, CLIP_FEED, MYLIKE_FEED, COVER
    }

    void reload(CardLink.ShowType defaultShow, String title, DataType dataType, String pageId);
}
