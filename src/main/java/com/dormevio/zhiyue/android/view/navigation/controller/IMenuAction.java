/*
 * Navigation callbacks a menu host implements; the grid cells call five of them on click, each
 * given the clicked view.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.view.View;

public interface IMenuAction {

    void gotoClip(View v);

    void gotoContriblist(View v);

    void gotoChatting(View v);

    void gotoMyLike(View v);

    void gotoUserFeed(View v);

    void gotoDraft(View v);

    void gotoSearch(View v);

    void gotoCoverList(View v);

    void gotoSetting(View v);

    void gotoShowVipInfo(View v);

    void gotoBindUser(View v);

    void gotoBindVip(View v);

}
