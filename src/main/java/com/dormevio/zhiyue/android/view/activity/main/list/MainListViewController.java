/*
 * Owns the main list's pull-to-refresh, load-more list view and its adapter, and keeps the sliding
 * menu's touch mode in step with what is on screen. The frame event calls setData or
 * notifyDataSetChanged with fetched cards. Both go through resetListData, which rebinds adapter
 * data, the pull listener, item clicks and the footer. The footer shows no data, no more data, or
 * a load-more hook that calls event.loadMore, and a pull calls event.refresh(false), so fetching
 * itself stays in the event. isSlidingMenuTouchModeChanged records whether the menu is in a
 * non-fullscreen mode, set near the top of the list or when a headline is shown.
 */
package com.dormevio.zhiyue.android.view.activity.main.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.slidingmenu.lib.SlidingMenu;

public class MainListViewController {

    static final String TAG = "MainListViewController";

    /**
     * True while the menu is in a non-fullscreen touch mode; it lets onScroll restore fullscreen
     * once instead of on every scroll event.
     */
    private boolean isSlidingMenuTouchModeChanged = false;
    final MainListHeadLineListerner headLineListerner;
    final MainListAdapter listAdapter;
    final MainFrameContext context;
    final SlidingMenu slideMenu;
    final ViewGroup parent;
    final LoadMoreListView listView;
    final IMainFrameStatus status;
    final IMainFrameEvent event;


    public MainListViewController(MainFrameContext context,
                                  SlidingMenu slideMenu,
                                  IMainFrameEvent event, IMainFrameStatus status, ViewGroup parent) {
        this.context = context;
        this.event = event;
        this.status = status;
        this.parent = parent;
        this.slideMenu = slideMenu;
        this.headLineListerner = new MainListHeadLineListerner();
        // Inflated without a parent; it appears on screen only once setData adds it to parent.
        this.listView = (LoadMoreListView) context.getInflater().inflate(R.layout.main_list, null);
        this.listAdapter = new MainListAdapter(context, headLineListerner, event);

        // 分割高度按屏幕宽度的 9:16 计算
        float radio = (float) 9 / (float) 16;
        // On a 1080-pixel-wide display this gives 1080 × 9 / 16 = 607.5, truncated to 607 as the
        // menu's split touch boundary.
        this.slideMenu.setSplitTouchModeHeightBoundry((int) (context.getDisplayMetrics().widthPixels * radio));

        listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The first two adapter positions count as the top and use mode 3. Further down,
                // fullscreen is restored only when the flag shows a non-fullscreen mode was set.
                if (firstVisibleItem <= 1) {
                    setSlidingMenuTouchMode(3);
                } else {
                    //非top时防止上次是顶部，产生冲突
                    if (isSlidingMenuTouchModeChanged)
                        setSlidingMenuTouchMode(SlidingMenu.TOUCHMODE_FULLSCREEN);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

        });
    }


    public void setRefreshing() {
        Log.d(TAG, "setRefreshing");
        listView.setRefreshing();
    }

    public void setRefreshingView() {
        // With the listener removed, showing the refreshing header here has nothing to call;
        // onRefreshComplete puts refreshListener back.
        listView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<ListView>) null);
        setRefreshing();
    }

    public boolean isLoadingMore() {
        return listView.isLoadingMore();
    }

    public boolean isRefreshing() {
        return listView.isRefreshing();
    }

    public void onRefreshComplete() {
        Log.d(TAG, "onRefreshComplete");
        // Clears the frame's refreshing flag, which the load-more hook checks, then reattaches the
        // pull listener that setRefreshingView removed.
        status.setRefreshing(false);
        listView.onRefreshComplete();
        listView.setOnRefreshListener(refreshListener);
    }

    public void onLoadMoreComplete() {
        // Recomputes the footer from the data the adapter already holds, not from the latest page.
        resetFooter(listAdapter.getCardData());
    }

    public void notifyDataSetChanged() {
        resetFooter(listAdapter.getCardData());
        listAdapter.notifyDataSetChanged();
        restHeadlineTouchModeFlags();
    }

    public void notifyDataSetChanged(CardLink cardLink, CardLink.ShowType showType, boolean setSelection) {
        Log.d(TAG, "notifyDataSetChanged(, , )");
        resetListData(cardLink, showType);
        listAdapter.notifyDataSetChanged();
        // Scrolls to the first row only when asked and the new data has atoms, so an empty result
        // does not move the list.
        if (setSelection && cardLink.atomSize() > 0)
            listView.getRefreshableView().setSelection(0);
        restHeadlineTouchModeFlags();
    }

    public void clear(boolean sameShowType) {
        // Stops pending image loads and recycles item bitmaps before dropping adapter data. With
        // sameShowType the list stays in parent with a no-data footer; otherwise parent is emptied
        // for setData to fill.
        context.getImageFetcher().cancelAll();
        restHeadlineTouchModeFlags();
        ImageWorker.recycleImageViewChilds(listView);
        listAdapter.clear();
        if (sameShowType)
            resetFooter(null);
        else {
            parent.destroyDrawingCache();
            parent.removeAllViews();
        }
    }

    public void setData(CardLink cardLink, CardLink.ShowType showType) {
        Log.d(TAG, "setData()");
        restHeadlineTouchModeFlags();
        //关联listener
        resetListData(cardLink, showType);
        //特殊化处理，cardlink类型为专题时作处理
        listAdapter.setNeedExtendImgList(!(showType == CardLink.ShowType.SPTOPIC));
        //所有类型情况下显示头条
        listAdapter.setNeedHeadline(true);
        //只有在cardlink类型为专题时支持视频功能
        listAdapter.setSupportVideo(showType == CardLink.ShowType.SPTOPIC);

        // The special topic show type turns off extended image lists and turns on video, and every
        // show type shows the headline. The adapter is set only after these flags, then the list
        // view replaces whatever parent held.
        listView.setAdapter(listAdapter);

        parent.destroyDrawingCache();
        parent.removeAllViews();
        parent.addView(listView, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
    }

    public void updateLastUpdateTime(String curLastUpdateName) {

        // A blank name records nothing and leaves the label unchanged. Otherwise the current time
        // is stored through the application and shown as the pull header's last-updated text.
        if (StringUtils.isNotBlank(curLastUpdateName)) {
            LastUpdateTime lastUpdateTime = new LastUpdateTime(curLastUpdateName, System.currentTimeMillis());
            context.getApplication().restoreLastUpdateTimes(lastUpdateTime);

            listView.getLoadingLayoutProxy().setLastUpdatedLabel(lastUpdateTime.toString());
        }

    }


    private void resetListData(final CardLink cardLink, CardLink.ShowType showType) {
        // Shared by setData and notifyDataSetChanged. It rebinds data and picture style,
        // reattaches the pull listener and a new click listener that captures this cardLink, then
        // resets the footer and menu touch mode.
        listAdapter.setData(cardLink).setListPicStyle(map(showType));
        //下拉，刷新监听器
        listView.setOnRefreshListener(refreshListener);
        //绑定Item的点击事件
        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts a list position to an atom index by removing the list's header views
                // and, when present, the headline row. With one header and a headline, position 3
                // maps to atom 1; header, headline and footer positions fall outside the range and
                // are only logged.
                int pos = position
                        - listView.getRefreshableView().getHeaderViewsCount();
                if (listAdapter.hasHeadLine())
                    --pos;     //判断是否有头条
                if (pos >= 0 && pos < cardLink.size()) {
                    event.gotoArticle(cardLink.getAtom(pos));
                } else {
                    Log.d(TAG, "unclickable");
                    Log.d(TAG, "listView.getRefreshableView().getHeaderViewsCount() = " + listView.getRefreshableView().getHeaderViewsCount());
                    Log.d(TAG, "position = " + pos);
                    Log.d(TAG, "cardLink.size() = " + cardLink.size());
                }
            }
        });

        resetFooter(cardLink);
        restHeadlineTouchModeFlags();
    }

    private void resetFooter(final CardLink cardLink) {
        Log.d(TAG, "resetFooter");
        // Null and empty data both show no data. Otherwise noMore selects the no-more footer, and
        // every other case installs a load-more hook.
        if (cardLink != null) {
            if (cardLink.size() == 0) {
                Log.d(TAG, "resetFooter setNoData() 0");
                listView.setNoData();
            } else if (cardLink.noMore()) {
                Log.d(TAG, "resetFooter setNoMoreData()");
                listView.setNoMoreData();
            } else {
                Log.d(TAG, "resetFooter setMore()");
                listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
                    @Override
                    public boolean onLoadMore() {
                        boolean startLoading = false;
                        // Starts loadMore only when no head refresh, pull refresh or load-more is
                        // running, and returns whether a load was started.
                        if (!status.headRefreshing()
                                && !listView.isRefreshing()
                                && !listView.isLoadingMore()) {
                            event.loadMore();
                            startLoading = true;
                        }
                        return startLoading;
                    }
                });
            }
        } else {
            Log.d(TAG, "resetFooter setNoData() 1");
            listView.setNoData();
        }
    }


    PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull while a page is loading more is ended at once instead of fetching, so the two
            // do not overlap; otherwise it becomes an automatic refresh.
            if (!listView.isLoadingMore()) {
                event.refresh(false);
            } else
                onRefreshComplete();
        }
    };

    private MainListPicStyle map(CardLink.ShowType showType) {
        MainListPicStyle result = null;
        // Unlisted show types fall back to the left-picture style; a null showType throws
        // NullPointerException at the switch.
        switch (showType) {
            default: {
                Log.d(TAG, "showType = unkown");
                result = MainListPicStyle.PIC_LEFT;
                break;
            }
            case LIEFTPIC_LIST: {
                Log.d(TAG, "showType = LIEFTPIC_LIST");
                result = MainListPicStyle.PIC_LEFT;
                break;
            }
            case RIGHTPIC_LIST: {
                Log.d(TAG, "showType = RIGHTPIC_LIST");
                result = MainListPicStyle.PIC_RIGHT;
                break;
            }
            case SPTOPIC: {
                Log.d(TAG, "showType = SPTOPIC");
                result = MainListPicStyle.PIC_TOPIC;
                break;
            }
        }
        return result;
    }

    private void setSlidingMenuTouchMode(int topMofe) {
        // Any mode other than fullscreen sets the flag, so onScroll later knows to restore
        // fullscreen.
        if (topMofe == SlidingMenu.TOUCHMODE_FULLSCREEN)
            isSlidingMenuTouchModeChanged = false;
        else
            isSlidingMenuTouchModeChanged = true;
        slideMenu.setTouchModeAbove(topMofe);
    }

    // 头条监听器
    private class MainListHeadLineListerner implements MainListHeadLine.Listerner {

        @Override
        public void onPageScrollStateChanged(int state, int position) {
            // Any headline page scroll state change switches the menu to mode 3, whatever the
            // state or position.
            setSlidingMenuTouchMode(3);
        }

        @Override
        public void onPageClick(CardMetaAtom atom) {
            event.gotoArticle(atom);
        }
    }

    private void restHeadlineTouchModeFlags() {
        // Called after each data change so the menu mode matches whether the adapter now shows a
        // headline.
        if (listAdapter.hasHeadLine())
            setSlidingMenuTouchMode(3);
        else
            setSlidingMenuTouchMode(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }
}
