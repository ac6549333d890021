/*
 * Drives fetching for the main list frame. Each of load, refresh and loadMore asks CardLinkFetcher
 * for the cards of the current metaData show type, data type and clip id, then passes the result
 * to MainListViewController. Each fetch opens with context.onBeginLoading and closes in the
 * callback's handle or onCancelled, which also ends the controller's refresh or load-more state.
 * Every outcome is traced with a success, failure, cancel or unknown-error label, and non-blank
 * error messages are shown as a toast. The controller is built here with this object as its event
 * target, so its pull, footer and click listeners call back into these methods.
 */
package com.dormevio.zhiyue.android.view.activity.main.list;

import android.view.ViewGroup;
import android.widget.Toast;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;
import com.slidingmenu.lib.SlidingMenu;

public class MainListFrameEvent extends IMainFrameEvent {

    private static final String TAG = "MainListFrameEvent";
    /**
     * Supplies the show type, data type and clip id for every fetch, and the last-update name
     * recorded after a successful load or refresh.
     */
    private final MainMeta metaData;
    private final MainFrameContext context;
    private final CardLinkFetcher dataFetcher;
    /**
     * Created in the constructor with this object as its event, so list pulls, load-more footers
     * and item clicks come back into refresh, loadMore and gotoArticle here.
     */
    private final MainListViewController mainListViewController;

    public MainListFrameEvent(SlidingMenu slideMenu, CardLinkFetcher dataFetcher, MainMeta metaData, MainFrameContext context, ViewGroup parent, IMainFrameStatus status) {
        super();

        this.dataFetcher = dataFetcher;
        this.metaData = metaData;
        this.context = context;
        this.mainListViewController = new MainListViewController(context, slideMenu, this, status, parent);
    }

    @Override
    public void destroy(boolean sameShowType) {
        // Ends any refresh or load-more still in progress before clearing, so the indicators stop,
        // the frame status is set to not refreshing and the pull listener is reattached. clear
        // then keeps the list attached when sameShowType is true, or empties the parent otherwise.
        if (mainListViewController.isRefreshing())
            mainListViewController.onRefreshComplete();
        if (mainListViewController.isLoadingMore())
            mainListViewController.onLoadMoreComplete();
        mainListViewController.clear(sameShowType);
    }

    @Override
    public void onArticleStatChanged() {
        // Redraws with the data the adapter already holds and recomputes the footer and menu touch
        // mode, without fetching.
        mainListViewController.notifyDataSetChanged();
    }

    @Override
    public void gotoArticle(CardMetaAtom cardMetaAtom) {
        context.gotoArticle(cardMetaAtom, metaData);
    }

    @Override
    public void loadMore() {
        // The matching onEndLoading is reached only through handle or onCancelled below.
        context.onBeginLoading();
        dataFetcher.loadMore(metaData.showType, metaData.dataType,
                metaData.clipId,
                new CardLinkFetcher.Callback() {

                    @Override
                    public void beforeLoad(CardLinkFetcher.Query query) {
                    }

                    @Override
                    public void handle(CardLink cardLink, int newCardSize, Exception e) {
                        Log.d(TAG, "loadMore:handle()");
                        // Load-more state ends first whatever the outcome, and the footer is
                        // recomputed from the data the adapter already holds, so a failed or empty
                        // page keeps the current footer choice.
                        mainListViewController.onLoadMoreComplete();
                        context.onEndLoading();
                        if (e == null) {
                            Log.d(TAG, "loadMore:handle() no exception");
                            if (cardLink != null) {
                                Log.d(TAG, "loadMore:handle() cardlink is not null, newCount = " + newCardSize);
                                // Only a page that added cards rebinds the list, and false keeps
                                // the scroll position. A zero count is still traced as success and
                                // leaves the current rows.
                                if (newCardSize > 0)
                                    mainListViewController.notifyDataSetChanged(cardLink, metaData.showType, false);
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more success");
                            } else {
                                Log.d(TAG, "loadMore:handle() cardlink is null");
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more unkwon error");
                            }
                        } else {
                            Log.d(TAG, "loadMore:handle() has exception, e = " + e.getMessage());
                            // A non-blank message is shown as a short toast and included in the
                            // trace label; otherwise the failure is only traced.
                            if (StringUtils.isNotBlank(e.getMessage())) {
                                notice(e.getMessage());
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed " + e.getMessage());
                            } else {
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed, no exception msg");
                            }
                        }
                    }

                    @Override
                    public void onCancelled() {
                        Log.d(TAG, "list:loadMore:onCancelled()");
                        mainListViewController.onLoadMoreComplete();
                        context.onEndLoading();
                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more cancelled");
                    }
                });
    }

    @Override
    public void load(boolean sameShowType) {
        // Detaches the pull listener before showing the refreshing header, so a pull during this
        // load has no listener to start a refresh; onRefreshComplete in the callback reattaches
        // it.
        mainListViewController.setRefreshingView();
        context.onBeginLoading();
        dataFetcher.loadNew(metaData.showType, metaData.dataType,
                metaData.clipId,
                new CardLinkFetcher.Callback() {

                    @Override
                    public void beforeLoad(CardLinkFetcher.Query query) {
                    }

                    @Override
                    public void handle(CardLink cardLink, int newCardSize, Exception e) {
                        Log.d(TAG, "list get new, " + metaData.dataType);
                        Log.d(TAG, "sameShowType = " + sameShowType);
                        mainListViewController.onRefreshComplete();
                        context.onEndLoading();
                        if (e == null) {
                            Log.d(TAG, "list get new, no exception");
                            if (cardLink != null) {
                                Log.d(TAG, "list get new, cardLink size = " + cardLink.atomSize());
                            } else {
                                // A null result with no exception stops here after tracing,
                                // leaving the list and last-update label as they were.
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load unkwon error");
                                Log.d(TAG, "list get new, cardLink null");
                                return;
                            }
                            Log.d(TAG, "sameShowType = " + sameShowType);
                            // With an unchanged show type the attached list is rebound in place
                            // and scrolled to the top. Otherwise setData rebinds the adapter and
                            // replaces the parent's views with the list. Both paths record the
                            // last-update time.
                            if (sameShowType) {
                                mainListViewController.notifyDataSetChanged(cardLink,
                                        metaData.showType, true);
                                mainListViewController.updateLastUpdateTime(metaData.getCurLastUpdateName());
                            } else {
                                mainListViewController.setData(cardLink, metaData.showType);
                                mainListViewController.updateLastUpdateTime(metaData.getCurLastUpdateName());
                            }
                            ZhiyueEventTrace.feedLoadStat(context.getContext(), "load success");
                        } else {
                            Log.d(TAG, "list get new, got exception");
                            if (StringUtils.isNotBlank(e.getMessage())) {
                                notice(e.getMessage());
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed " + e.getMessage());
                            } else {
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed, no exception msg");
                            }
                        }
                    }

                    @Override
                    public void onCancelled() {
                        Log.d(TAG, "list:load:onCancelled()");
                        mainListViewController.onRefreshComplete();
                        context.onEndLoading();
                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load cancelled");
                    }
                });
    }

    @Override
    public void refresh(boolean menualRefresh) {
        Log.d(TAG, "list refresh");
        // onBeginLoading runs on both branches, but only the remote fetch branch reaches
        // onEndLoading. The manual branch just puts the list into its refreshing state and starts
        // no fetch in this method.
        context.onBeginLoading();
        if (menualRefresh) {
            Log.d(TAG, "list refresh : menualRefresh");
            mainListViewController.setRefreshing();
        } else {
            Log.d(TAG, "list refresh : not menualRefresh");
            // An automatic refresh goes to loadNewRemote and, on success, rebinds the list with
            // the selection reset to the top, whatever newCardSize is.
            dataFetcher.loadNewRemote(metaData.showType, metaData.dataType,
                    metaData.clipId,
                    new CardLinkFetcher.Callback() {

                        @Override
                        public void beforeLoad(CardLinkFetcher.Query query) {
                        }

                        @Override
                        public void handle(CardLink cardLink, int newCardSize, Exception e) {
                            // A null result with no exception only ends loading and traces an
                            // unknown error.
                            context.onEndLoading();
                            mainListViewController.onRefreshComplete();
                            if (e == null) {
                                if (cardLink != null) {
                                    mainListViewController.notifyDataSetChanged(cardLink,
                                            metaData.showType, true);
                                    mainListViewController.updateLastUpdateTime(metaData.getCurLastUpdateName());
                                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh success");
                                } else {
                                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh unkown error");
                                }
                            } else {
                                if (StringUtils.isNotBlank(e.getMessage())) {
                                    notice(e.getMessage());
                                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed " + e.getMessage());
                                } else {
                                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed, no exception msg");
                                }
                            }
                        }

                        @Override
                        public void onCancelled() {
                            mainListViewController.onRefreshComplete();
                            context.onEndLoading();
                            ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh cancelled");
                        }
                    });
        }
    }

    /**
     * Shows fetch error messages as a short toast on the frame's Android context.
     */
    private void notice(String notice) {
        Toast.makeText(context.getContext(), notice, Toast.LENGTH_SHORT).show();
    }

}
