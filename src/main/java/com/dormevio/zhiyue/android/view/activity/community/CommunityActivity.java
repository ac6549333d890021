/*
 * Shows a scrollable, paged list of community contributions of one ContribType, with
 * pull-to-refresh at the top and load-more at the bottom. A ContribListLoader task fetches each
 * page and reports back through onLoadNewContrib or onLoadMoreContrib. Those callbacks rebuild the
 * adapter from the list held by zhiyueModel's contrib managers. The fields type, sortType and
 * headRefreshing are shared by every load path, and setType must run before any load because the
 * loader reads type and sortType. A needMenu flag switches between a top-level screen (side menu,
 * exit on double back) and an inner screen (back arrow, plain finish). The activity also resumes
 * actions after SNS binding screens and after the system-message screen return a result.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribStat;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.MessageUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.SettingSNSConnectionActivity;
import com.dormevio.zhiyue.android.view.activity.ShareActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChatVenderCheckCallback;
import com.dormevio.zhiyue.android.view.activity.community.CommunityItemView.ImageViewTag;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.CommunityAttachedEventController;
import com.dormevio.zhiyue.android.view.activity.main.CommunityContext;
import com.dormevio.zhiyue.android.view.activity.main.CommunityMeta;
import com.dormevio.zhiyue.android.view.ayncio.ContribListLoader;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView.OnLoadMoreListener;
import com.dormevio.zhiyue.android.view.navigation.CommunityMenuController;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

/**
 * Serves as the loader's Callback. Every loader result passes through onEndLoadContrib, which
 * resets the loading indicator and the footer before the new data is applied.
 */
public class CommunityActivity extends FrameActivity implements FrameActivity.FrameHeader3btn, ContribListLoader.Callback {

    private static final String TAG = "CommunityActivity";
    /**
     * Passed to the loader as sortType: POST_ORDER for notices and for inner screens, UPDATE_ORDER
     * otherwise (see setSortType).
     */
    private static final String POST_ORDER = "0";
    private static final String UPDATE_ORDER = "1";

    /**
     * 分享时绑定微博的请求码
     */
    static final int REQUEST_CODE_BIND_SNS_FOR_SHARE_FLAG = 1;
    static final int REQUEST_CODE_BIND_SNS_FOR_COMMENT_FLAG = 2;
    /**
     * 点赞时绑定微博的请求码
     */
    static final int REQUEST_CODE_BIND_SNS_FOR_LIKE_FLAG = 3;
    /**
     * MSG消息页面请求码
     */
    static final int REQUEST_CODE_SYSTEM_MESSAGE_LOADED = 4;
    /**
     * Returned from finish() and read back in onActivityResult under
     * REQUEST_CODE_SYSTEM_MESSAGE_LOADED, where a second instance of this activity serves as the
     * system-message screen.
     */
    private static final int RESULT_CODE_SYSMSG_VIEWED = 1;
    private static final int RESULT_CODE_SYSMSG_NOT_VIEWED = 2;

    /**
     * When the bind screen returns result code 2 for this request, goPost is called again.
     */
    static final int REQUEST_CODE_BIND_SNS_FOR_POST_FLAG = 5;

    /**
     * 聊天时绑定微博的请求码
     */
    private static final int REQUEST_CODE_BIND_SNS_FOR_CHAT_FLAG = 6;

    /**
     * Page size, passed as a string to each ContribListLoader.
     */
    private final String loadSize = "20";

    /**
     * 是否是内部进入,内部进入不需要显示左侧边栏,默认都需要边栏
     */
    private boolean needMenu = true;

    /**
     * Pull-to-refresh list whose footer is one of three states (no data, no more, load more),
     * chosen by resetFooter.
     */
    private LoadMoreListView refreshListView;

    /**
     * Null until setType runs in onCreate. reload(type) compares against it to skip reloading the
     * same type.
     */
    private ContribProvider.ContribType type;

    private TextView notificationView;

    /**
     * Loaded per type by name. It is advanced only after a remote load returns a non-empty list,
     * and it drives the pull header's label.
     */
    private LastUpdateTime lastUpdateTime;

    private ZhiyueApplication application;
    private ZhiyueModel zhiyueModel;
    private CommunityMeta communityMeta;

    private CommunityMenuController menuController;
    /**
     * Shared by every row view: audio players, image fetcher, display metrics and the article
     * transform.
     */
    private CommunityItemView.Context context;
    private ZhiyueScopedImageFetcher imageFetcher;
    private CommunityAdapter listViewAdapter;
    private DisplayMetrics metrics;

    /**
     * Set only by the header refresh button and cleared in onEndLoadContrib. While it is true,
     * pull-to-refresh and load-more both refuse to start.
     */
    private boolean headRefreshing = false;
    private boolean needPost = true;
    private String sortType;

    /**
     * At most one loader is tracked. Starting a new load cancels the previous task.
     */
    private ContribListLoader contribListLoaderTask;

    /**
     * Share request held while the user binds an account, then replayed when the bind screen
     * returns 2.
     */
    private ShareInfo info4BindSnsForShare;

    CommunityAttachedEventController communityAttachedEventController;
    ChatVenderCheckCallback chatVenderCheckFactory;

    /**
     * Time of the last "press again to exit" prompt. A second back press within 2000 ms of it
     * exits the app.
     */
    private long tmpTime = 0;

    @Override
    protected void onStop() {
        // Closes the side menu on stop, so it is not left open when the screen returns.
        super.onStop();
        if (menuController != null)
            menuController.closeMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recycles row audio players. This relies on context having been built in onCreate.
        if (context.getPlayers() != null) {
            context.getPlayers().recycle();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the visible rows from the adapter's current data.
        listViewAdapter.notifyDataSetChanged();

        if (menuController != null) {
            menuController.updateUserInfo();
        }
    }

    private void initMenu(Bundle savedInstanceState) {
        // A saved state takes precedence over the intent, so the mode survives recreation.
        needMenu = savedInstanceState != null ? savedInstanceState.getBoolean("needMenu")
                : CommunityActivityFactory.getArgNeedMenu(getIntent());
        // The controller is created at most once, and only in menu mode.
        if (needMenu && menuController == null) {
            menuController = new CommunityMenuController(this);
        }
    }

    /**
     * Saves meta, mode flags and the type ordinal so that initMeta, initMenu and onCreate can
     * restore them. If JSON writing fails, the meta key is simply not written.
     */
    protected void onSaveInstanceState(Bundle outState) {
        if (communityMeta != null) {
            try {
                String metaStr = JsonWriter.writeValue(communityMeta);
                outState.putString("COMMUNITY_META", metaStr);
            } catch (JsonFormaterException e) {
            }
        }

        outState.putBoolean("needMenu", needMenu);
        outState.putBoolean("needPost", needPost);
        // The ordinal is restored through ContribType.values() in onCreate. type is non-null here
        // because setType runs during onCreate.
        outState.putInt("contribType", type.ordinal());
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads "COMMUNITY_META" from the saved state, or from the intent on a fresh start. A parse
     * failure only prints the stack trace.
     */
    private void initMeta(Bundle savedInstanceState) {
        String metaString;
        if (savedInstanceState != null) {
            metaString = savedInstanceState.getString("COMMUNITY_META");
        } else {
            metaString = getIntent().getStringExtra("COMMUNITY_META");
        }

        try {
            communityMeta = JsonParser.getValue(JsonObjectMapper.getObjectMapper(), metaString, CommunityMeta.class);
        } catch (DataParserException e) {
            e.printStackTrace();
        }

    }

    /**
     * The order of steps matters. initMenu must run before the header is chosen, refreshListView
     * must be found before setType sets its label, and setType and context must exist before
     * reloadImpl builds the adapter and starts a load.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.community);
        // 初始化边栏
        initMenu(savedInstanceState);

        // Menu mode shows the app name with a menu icon. Inner mode shows a back arrow and labels
        // it "back" for accessibility.
        if (needMenu) {
            initHeader3Btn(R.string.app_name, R.drawable.ico_list, R.drawable.ico_postnew, R.drawable.ico_refresh);
        } else {
            initHeader3Btn(R.string.title_activity_allpost,
                    R.drawable.ico_arrowleft, R.drawable.ico_postnew,
                    R.drawable.ico_refresh);
            findViewById(R.id.btn_header_left).setContentDescription(getString(R.string.btn_back));
        }

        application = (ZhiyueApplication) getApplication();
        zhiyueModel = application.getZhiyueModel();

        initMeta(savedInstanceState);

        // Only the menu-mode screen builds the event controller and the chat bind callback.
        // REQUEST_CODE_BIND_SNS_FOR_CHAT_FLAG is therefore handled only when needMenu is true.
        if (needMenu) {
            CommunityContext communityContext = new CommunityContext(this, application, zhiyueModel);
            chatVenderCheckFactory = new ChatVenderCheckCallback(this, REQUEST_CODE_BIND_SNS_FOR_CHAT_FLAG);
            communityAttachedEventController = new CommunityAttachedEventController(communityMeta, communityContext, chatVenderCheckFactory);
            communityAttachedEventController.tryJump();
        }

        notificationView = (TextView) findViewById(R.id.notification);

        findViewById(R.id.header_title_img).setVisibility(View.GONE);

        // Restored from saved state or the intent, like needMenu. It controls the visibility of
        // the post button.
        needPost = savedInstanceState != null ? savedInstanceState
                .getBoolean("needPost") : CommunityActivityFactory
                .getArgNeedPost(getIntent());
        if (!needPost) {
            ((ImageButton) findViewById(R.id.btn_header_right_0))
                    .setVisibility(View.GONE);
        } else {
            ((ImageButton) findViewById(R.id.btn_header_right_0))
                    .setVisibility(View.VISIBLE);
            super.setTitle("系统消息");
        }

        imageFetcher = application.createScopedImageFetcher();

        metrics = application.getSystemManager().getDisplayMetrics();

        context = new CommunityItemView.Context(new AudioPlayMap(), this,
                zhiyueModel, imageFetcher, metrics, getApplicationContext(), application.getArticleContentTransform());

        refreshListView = (LoadMoreListView) findViewById(R.id.main_list);

        // On recreation, the saved ordinal indexes ContribType.values(); otherwise the type comes
        // from the intent.
        setType(savedInstanceState != null ? ContribProvider.ContribType
                .values()[savedInstanceState.getInt("contribType")]
                : CommunityActivityFactory.getArgContribType(getIntent()));

        // The first load prefers fresh server data.
        reloadImpl(ExcuteType.REMOTE_FIRST);

        // On the app's first run, after a 1000 ms delay the menu opens, then closes 1000 ms later,
        // and the app is marked as used so this happens only once.
        if (needMenu) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (application.isFirstTime()) {
                        menuController.toggleMenu();
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                menuController.closeMenu();
                            }
                        }, 1000);
                        application.setUsed();
                    }

                }
            }, 1000);
        }

    }

    /**
     * In menu mode, NOTICE gets POST_ORDER ("0") and every other type gets UPDATE_ORDER ("1"). On
     * an inner screen the order is always POST_ORDER.
     */
    private void setSortType(ContribType type) {
        if (needMenu) {
            switch (type) {
                case NOTICE:
                    sortType = POST_ORDER;
                    break;
                default:
                    sortType = UPDATE_ORDER;
            }
        } else {
            sortType = POST_ORDER;
        }
    }

    /**
     * Switches the current type and refreshes everything keyed by it: the sort order and the
     * last-update label read from the application under type.name().
     */
    private void setType(ContribProvider.ContribType type) {
        this.type = type;
        setSortType(this.type);
        lastUpdateTime = application.grabClipLastUpdateTime(type.name());
        refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                lastUpdateTime.toString());
    }

    /**
     * Does nothing when the type is unchanged. A change reloads with LOCAL_FIRST.
     */
    public void reload(ContribProvider.ContribType type) {
        if (this.type == null || this.type != type) {
            setType(type);
            reloadImpl(ExcuteType.LOCAL_FIRST);
        }
    }

    /**
     * Re-registers the pull listener and empties the list and footer before loading. A list
     * already cached in the model is shown without a load, except for CHNAGED, which always
     * fetches.
     */
    private void reloadImpl(final ExcuteType ioType) {

        /** 注册下拉刷新事件监听器 */
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    // 下拉刷新事件监听器
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // A pull during load-more or a header refresh is ignored, but
                        // onRefreshComplete is still needed to retract the pull header.
                        if (refreshListView.isLoadingMore()
                                || headRefreshing) {
                            refreshListView.onRefreshComplete();
                        } else {
                            loadContribList(ExcuteType.REMOTE, true);
                        }
                    }
                });

        // A null list puts the footer in the no-data state until results arrive.
        resetFooter(null);

        if (listViewAdapter == null) {
            initAdapter(null);
        } else {
            listViewAdapter.resetContribList(null);
        }

        Log.d(TAG, "reload data type = " + type.name());
        ContribList contribList = zhiyueModel.getContribManagers()
                .getContribList(type);
        // A cached list is shown through loadNewContribImpl with false, so a cache hit never
        // advances the last-update time.
        if (contribList == null || type == ContribType.CHNAGED) { // 系统消息的job总是需要获取最新数据的
            Log.d(TAG, "begin load ContribList");
            loadContribList(ioType, true);
        } else {
            loadNewContribImpl(null, contribList, false);
        }

    }

    /**
     * loadNew true fetches the newest page, which onLoadNewContrib then replaces. false appends a
     * page, which is reported through onLoadMoreContrib.
     */
    private void loadContribList(ExcuteType ioType, final boolean loadNew) {
        onBeginLoadContrib();
        if (contribListLoaderTask != null) contribListLoaderTask.cancel(true);
        contribListLoaderTask = new ContribListLoader(zhiyueModel, ioType, type, loadNew, sortType, loadSize);
        contribListLoaderTask.setCallback(this);
        contribListLoaderTask.execute();
    }

    @Override
    public void onBeginLoadContrib() {
        ViewUtils.showLoadingField(this);
    }

    /**
     * The footer is computed from the model's list for the current type, not from the result
     * passed to the callback.
     */
    private void onEndLoadContrib() {
        Log.d(TAG, "end load ContribList");
        headRefreshing = false;
        ViewUtils.hideLoadingField(this);
        resetFooter(zhiyueModel.getContribManagers().getContribList(type));
    }

    /**
     * Network-unavailable and other failures get different messages. Both are traced and also
     * shown in a short toast.
     */
    private void onLoadError(String actionName, Exception e) {
        if (e instanceof NetworkUnusableException) {
            MessageUtils.notifyNetWorkUnusable(this);
        } else {
            MessageUtils.notifyFailed(this, "获取数据失败：" + e.getMessage());
        }
        ZhiyueEventTrace.startException(this, "CommunityActivity load error " + type + e.getMessage());
        Toast.makeText(this, actionName + " : " + e.getMessage(),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadMoreContrib(ExcuteType ioType, Exception e, int moreCount) {
        onEndLoadContrib();
        if (e != null) {
            onLoadError("MoreContribList", e);
        } else {
            Log.d(TAG, "onLoadMoreContrib morecount = " + moreCount);
            if (moreCount > 0) {
                ContribList contribList = zhiyueModel.getContribManagers()
                        .getContribList(type);
                assert (listViewAdapter != null);
                listViewAdapter.resetContribList(contribList);
            } else {
                Log.d(TAG, "onLoadMoreContrib no more data");
            }

        }

    }

    /**
     * Stamps the current type's time with now, stores it through the application, and shows it in
     * the pull header.
     */
    private void refreshLastUpdateTime() {
        lastUpdateTime.setTime(System.currentTimeMillis());
        application.restoreLastUpdateTimes(lastUpdateTime);
        refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                lastUpdateTime.toString());
    }

    /**
     * Applies a new-list result. On error, only the message is shown and the adapter keeps its
     * rows.
     */
    private void loadNewContribImpl(Exception e, ContribList contribList,
                                    boolean needRereshLastUpdateTime) {
        onEndLoadContrib();
        if (e != null) {
            onLoadError("NewContribList", e);
        } else {

            Log.d(TAG, "loadNewContribImpl type = " + type);
            if (listViewAdapter == null) {
                Log.d(TAG, "loadNewContribImpl first  type");
                initAdapter(contribList);
            } else {
                Log.d(TAG, "loadNewContribImpl got new data");
                listViewAdapter.resetContribList(contribList);
            }

            // 刷新时间
            if (needRereshLastUpdateTime)
                refreshLastUpdateTime();

            // 是否是系统消息
            if (type == ContribType.CHNAGED)
                sysMsgViewed = true;

            if (contribList != null) {
                MyFeedback myFeedback = contribList.getCounts();
                // The banner appears only on non-system lists when the feedback counts are
                // non-zero and messages are not yet viewed. For example, star 0 and comment 3 show
                // the banner, while 0 and 0 hide it.
                if (type != ContribType.CHNAGED && myFeedback != null
                        && (myFeedback.getStar() != 0 || myFeedback.getComment() != 0)
                        && !sysMsgViewed) {
                    notificationView.setText(myFeedback.toString());
                    notificationView.setVisibility(View.VISIBLE);
                    notificationView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens this activity as an inner screen (no menu, no post button) on
                            // the CHNAGED type, and waits for its result.
                            CommunityActivityFactory.startForResult(
                                    CommunityActivity.this, false, ContribType.CHNAGED, false,
                                    REQUEST_CODE_SYSTEM_MESSAGE_LOADED);
                        }
                    });
                } else {
                    notificationView.setVisibility(View.GONE);
                }
                // Scrolls to the top after every successful new-list result.
                refreshListView.getRefreshableView().setSelection(0);
            }

        }

    }

    /**
     * True once the CHNAGED list has loaded in this instance. Cleared by the opener after it
     * consumes the viewed result.
     */
    private boolean sysMsgViewed = false;

    /**
     * Every exit path returns whether the system messages were viewed. Inner screens also play a
     * grow/shrink transition.
     */
    @Override
    public void finish() {
        setResult(sysMsgViewed ? RESULT_CODE_SYSMSG_VIEWED : RESULT_CODE_SYSMSG_NOT_VIEWED);
        super.finish();
        if (!needMenu) {
            overridePendingTransition(R.anim.grow_from_middle,
                    R.anim.shrink_to_middle);
        }
    }

    /**
     * For the bind requests, only result code 2 triggers the pending action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_BIND_SNS_FOR_SHARE_FLAG: {
                switch (resultCode) {
                    case 2:
                        if (info4BindSnsForShare != null) {
                            ShareActivity.start(this,
                                    info4BindSnsForShare.getArticleId(),
                                    info4BindSnsForShare.getShareUrl(),
                                    info4BindSnsForShare.getShareImageIndex(),
                                    info4BindSnsForShare.getCandiateImages());
                        }
                        break;
                }
                break;
            }
            // After messages were viewed, the banner is hidden and the cached counts are nulled,
            // so the next loadNewContribImpl finds no counts and keeps the banner hidden.
            case REQUEST_CODE_SYSTEM_MESSAGE_LOADED: {
                switch (resultCode) {
                    case RESULT_CODE_SYSMSG_VIEWED:
                        // 当查看系统消息，隐藏提示
                        notificationView.setVisibility(View.GONE);
                        ContribList contribList = zhiyueModel.getContribManagers().getContribList(type);
                        if (contribList != null) {
                            contribList.setCounts(null);
                            sysMsgViewed = false;
                        }
                        break;
                }
                break;
            }
            // 发帖前绑定微博的结果
            case REQUEST_CODE_BIND_SNS_FOR_POST_FLAG: {
                switch (resultCode) {
                    case 2:
                        goPost();
                        break;
                }
                break;
            }

            // 查看聊天页面的绑定结果
            case REQUEST_CODE_BIND_SNS_FOR_CHAT_FLAG: {
                if (needMenu) {
                    switch (resultCode) {
                        case 2:
                            chatVenderCheckFactory.onBinded(null);
                            break;
                    }
                }
                break;
            }

        }
    }

    /**
     * Builds the adapter and wires the row callbacks: like, comment, share, notice text and image
     * taps. Each callback resolves its item from the row and opens the matching screen.
     */
    private void initAdapter(final ContribList contribList) {

        listViewAdapter = new CommunityAdapter(contribList, context);
        // 点赞未绑定的处理
        listViewAdapter
                .setLikeOnNotBindedCallback(new CommunityItemView.LikeOnNotBindedListener() {

                    @Override
                    public void onNotBind(ContribItem contribItem) {
                        startSnsBindActivity(REQUEST_CODE_BIND_SNS_FOR_LIKE_FLAG);
                    }

                    @Override
                    public void likeOnBind() {
                    }

                    @Override
                    public void cancelLikeOnBind() {
                        // On the MYLIKE list, unliking changes what the list shows. The rows are
                        // redrawn and the footer is recomputed from the model's list, for example
                        // switching to no-data when its size is 0.
                        if (type == ContribType.MYLIKE) {
                            listViewAdapter.notifyDataSetChanged();
                            ContribList contribList = zhiyueModel
                                    .getContribManagers()
                                    .getContribList(type);
                            if (contribList != null) {
                                resetFooter(contribList);
                            }
                        }
                    }

                });

        // 点击评论的处理
        listViewAdapter
                .setCommentOnVenderCheckCallBack(new VenderLoader.CheckCallbak() {
                    // An unbound account is handled the same as a bound one, so the comment screen
                    // opens either way.
                    @Override
                    public void onNotBinded(Object context) {
                        onBinded(context);
                    }

                    @Override
                    public void onBinded(Object context) {
                        // The context object passed here is the tapped ContribItem.
                        ContribItem contribItem = (ContribItem) context;
                        List<ArticleComment> comments = contribItem
                                .getComments();
                        UserStat userStat = contribItem.getUserStat();
                        String id = contribItem.getId();
                        ContribStat stat = contribItem.getStat();

                        CommentActivityFactory.start(CommunityActivity.this, comments,
                                userStat, id, stat);
                    }
                });

        // 点击分享未绑定的处理
        listViewAdapter
                .setWeiboNotBindOnShareOnShareCallback(new ShareAction.WeiboNotBindOnShareCallback() {

                    @Override
                    public void onNotBind(ShareInfo shareInfo) {
                        // Remembers the share so the REQUEST_CODE_BIND_SNS_FOR_SHARE_FLAG result
                        // can start ShareActivity with it.
                        info4BindSnsForShare = shareInfo;
                        startSnsBindActivity(REQUEST_CODE_BIND_SNS_FOR_SHARE_FLAG);
                    }

                });

        // 公告消息点击事件监听器
        listViewAdapter.setNoticeTextOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The view's tag holds the ContribItem. Only an item with an article opens the
                // article screen titled "公告".
                ContribItem contribItem = (ContribItem) v.getTag();
                Article article = contribItem.getArticle();
                Log.d(TAG, "article = " + article);
                if (article != null) {
                    CardMetaAtom cardMetaAtom = null;
                    cardMetaAtom = new CardMetaAtom(article.getItemId(), article, null);
                    ArticleActivityFactory.start(CommunityActivity.this, "公告", cardMetaAtom, false, false, false);
                }
            }
        });

        // 图片点击事件监听器
        listViewAdapter.setImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag carries the item and the displayed image size, and the viewer URL is
                // built from the image id at that width and height.
                ImageViewTag tag = (ImageViewTag) v.getTag();
                ContribItem contribItem = tag.contribItem;
                String imageId = contribItem.getContent().getImageId();
                String url = ZhiyueUrl.genImageUrl0(imageId, tag.imgWidth,
                        tag.imgHeight);
                ImgViewerActivityFactory.start(CommunityActivity.this, url, contribItem.getId(),
                        contribItem.getTitle(), contribItem.getShareUrl());
            }

        });
        refreshListView.setAdapter(listViewAdapter);
    }

    /**
     * Chooses the footer state. A null or empty list means no data, noMore() means no more data,
     * and otherwise a load-more listener is attached.
     */
    private void resetFooter(ContribList contribList) {
        if (contribList != null) {
            if (contribList.size() == 0) {
                refreshListView.setNoData();
            } else if (contribList.noMore()) {
                refreshListView.setNoMoreData();
            } else {
                refreshListView.setMore(new OnLoadMoreListener() {
                    @Override
                    public boolean onLoadMore() {
                        // Returning false refuses the load-more while any refresh or page load is
                        // running, so two loaders never overlap from the footer.
                        if (headRefreshing) return false;
                        if (refreshListView.isRefreshing()
                                || refreshListView.isLoadingMore()) {
                            return false;
                        }

                        // Fetches the next page from the server only, appending instead of
                        // replacing.
                        loadContribList(ExcuteType.REMOTE_ONLY, false);
                        return true;
                    }
                });
            }
        } else {
            refreshListView.setNoData();
        }
    }

    /**
     * Retracts the pull header, then decides whether the last-update time advances. Local reads
     * never advance it. Remote reads advance it only on success with at least one item: REMOTE
     * returning 0 items gives false, and 20 items gives true.
     */
    @Override
    public void onLoadNewContrib(ExcuteType ioType, Exception e,
                                 ContribList contribList) {
        refreshListView.onRefreshComplete();
        boolean refreshLastUpdateTime = true;
        switch (ioType) {
            case LOCAL:
            case LOCAL_FIRST:
                refreshLastUpdateTime = false; // 只有服务器获取到最新数据才更新时间
                break;
            case REMOTE:
            case REMOTE_ONLY:
                refreshLastUpdateTime = (e == null && contribList != null && contribList
                        .size() > 0);
                break;
            case REMOTE_FIRST:
                refreshLastUpdateTime = (e == null && contribList != null && contribList
                        .size() > 0);
                break;
        }

        loadNewContribImpl(e, contribList, refreshLastUpdateTime);
    }

    /**
     * 如果用户没有绑定新浪微博、qq账号，需要跳转到设置页面
     */
    private void startSnsBindActivity(int requestCode) {
        SettingSNSConnectionActivity.startForResult(this, requestCode);
    }


    /**
     * The left header button toggles the menu in menu mode and acts as back in inner mode.
     */
    private void goMenu() {
        if (needMenu) {
            if (menuController != null) {
                menuController.toggleMenu();
            }
        } else {
            finish();
        }
    }

    /**
     * In menu mode, back first closes an open menu. Otherwise a press more than 2000 ms after the
     * last prompt shows the prompt again, and a second press within 2000 ms stops the draft upload
     * service and exits every activity. Every other key, and every key in inner mode, goes to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (needMenu && keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean isClose = false;
            if (menuController != null) {
                isClose = menuController.closeMenu();
            }
            if (!isClose) {
                if (System.currentTimeMillis() - tmpTime > 2000) {
                    MessageUtils.notifyReadyToExit(CommunityActivity.this);
                    tmpTime = System.currentTimeMillis();
                } else {
                    DraftUploadService.stopService(this);
                    ActivityManager.getInstance().exit();
                }
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Checks the account binding with LOCAL_FIRST. An unbound account is sent to the bind screen
     * with the post request code, whose result 2 calls goPost again. A bound account opens the
     * application's post activity.
     */
    private void goPost() {
        VenderLoader.check(zhiyueModel ,ExcuteType.LOCAL_FIRST,2, new VenderLoader.CheckCallbak() {

            @Override
            public void onNotBinded(Object context) {
                Toast.makeText((Context) context, "绑定微博才可以投稿", Toast.LENGTH_SHORT).show();
                startSnsBindActivity(REQUEST_CODE_BIND_SNS_FOR_POST_FLAG);
            }

            @Override
            public void onBinded(Object context) {
                Intent intent = new Intent((Context) context,
                        application.getPostNewActivity());
                startActivity(intent);

            }
        }, this);
    }

    public void btnActionHeaderLeft(View v) {
        goMenu();
    }

    /**
     * Ignored when posting is disabled for this screen.
     */
    public void btnActionHeaderRight0(View v) {
        if (needPost) {
            goPost();
        }
    }

    /**
     * Header refresh button. It starts a remote new-list load only when no header refresh, pull
     * refresh or load-more is running, and it sets headRefreshing to block the others until
     * onEndLoadContrib.
     */
    private void onRefresh() {
        if (headRefreshing || refreshListView.isRefreshing()
                || refreshListView.isLoadingMore()) {
            // do nothing
        } else {
            headRefreshing = true;
            onBeginLoadContrib();
            loadContribList(ExcuteType.REMOTE, true);
        }
    }

    public void btnActionHeaderRight1(View v) {
        onRefresh();
    }

}
