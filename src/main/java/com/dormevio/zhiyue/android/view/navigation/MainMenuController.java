/*
 * Builds and drives the app's left-hand sliding menu. The constructor creates the menu view and
 * its adapter, shows cached data or starts background loads, and then attaches the view to the
 * activity. Menu items come from the model's app clips, and the header comes from the bound user
 * and the VIP state held by the application. A refresh flag, kept both here and in the
 * application, is set by a delayed timer check and used up when the menu next opens, so items are
 * rebuilt only on open. navigate opens and then closes the menu on a timer on first use.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.MessageUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ayncio.AppClipsLoader;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.widget.MenuView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpException;

/**
 * 主菜单控制器
 */
public class MainMenuController {
    static final String TAG = "MainMenuController";
    private AppClipsLoader getMenuItemsTask;
    private VendorQueryTask vendorQueryTask;
    private Activity context;
    private ZhiyueApplication application;
    private ZhiyueModel zhiyueModel;
    private SlidingMenu slidingMenu;
    private MenuView menuView;
    private MenuAction menuAction;
    /**
     * Atomic because the Timer thread writes it while the open listener reads it on the UI thread;
     * setNeedRefreshMenu mirrors it into the application's flag.
     */
    private volatile AtomicBoolean needRefreshMenu = new AtomicBoolean(false);
    MainMenuAdapter mainMenuAdapter;

    /**
     * Order matters: the adapter starts empty and is attached to menuView before loadData, because
     * loadData uses both menuView and the adapter. initSlidingMenu runs last, so the filled view
     * is what gets installed as the menu.
     */
    public MainMenuController(Activity context, SlidingMenu slidingMenu, MenuAction menuAction) {
        this.context = context;
        this.menuAction = menuAction;
        this.application = (ZhiyueApplication) context.getApplicationContext();
        this.zhiyueModel = ((ZhiyueApplication) context.getApplicationContext()).getZhiyueModel();
        this.slidingMenu = slidingMenu;
        menuView = new MenuView(context);
        mainMenuAdapter = new MainMenuAdapter(context, new ArrayList<>(0), application,
                menuView, menuAction, this);
        menuView.setMainMenuAdapter(mainMenuAdapter);
        loadData();
        initSlidingMenu();
    }

    private void initSlidingMenu() {
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow_sliding);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(context, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(menuView);
        slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

            @Override
            public void onOpen() {
                if (menuView != null) {
                    // Rebuilds items and user info only when a refresh is pending, then clears
                    // both flags so later opens do not rebuild again.
                    if (isNeedRefreshMenu()) {
                        Log.d(TAG, "isNeedRefreshMenu() = " + isNeedRefreshMenu());
                        refreshMenuItem();
                        setNeedRefreshMenu(false);
                    }
                }
            }
        });
        delayRefreshMenu();
    }

    /**
     * Returns true only when the menu was showing and this call toggled it shut; otherwise it
     * returns false and changes nothing.
     */
    public boolean closeMenu() {
        if (slidingMenu != null && slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
            return true;
        } else {
            return false;
        }
    }

    public void toggleMenu() {
        if (slidingMenu != null) {
            slidingMenu.toggle();
        }
    }

    /**
     * Replaces the adapter's items with whatever clips the model currently holds.
     */
    private void setDynamicMenuItems() {
        Log.d(TAG, "setDynamicMenuItems()");
        mainMenuAdapter.resetClipMetas(zhiyueModel.getAppClips());
    }

    /**
     * 刷新菜单栏的数据
     */
    public void refreshMenuItem() {
        setDynamicMenuItems();
        updateUserInfo();
    }

    /**
     * Null vendors count as unbound.
     */
    private boolean isUserBinded() {
        Vendors vendors = zhiyueModel.getVendors();
        if (vendors != null && vendors.hasBinded()) {
            return true;
        }
        return false;
    }

    /**
     * Passes the user only when bound, so an unbound state is shown with a null user. The
     * listeners are installed again on each call and read VIP and binding state at click time.
     */
    public void updateUserInfo() {
        User user = null;
        if (isUserBinded()) {
            user = zhiyueModel.getUser();
        }
        menuView.setUserInfo(user, application.isVipSystem(), application.isVip(),
                application.getVipName());
        menuView.setUserItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (application.isVipSystem()) {
                    if (application.isVip()) {
                        menuAction.gotoShowVipInfo(v);
                    } else {
                        menuAction.gotoBindVip(v);
                    }
                } else {
                    // In the non-VIP system a click from a bound user does nothing; only an
                    // unbound user is sent to binding.
                    if (!isUserBinded()) {
                        menuAction.gotoBindUser(v);
                    }
                }
            }
        });

        menuView.setSettingsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuAction.gotoSetting(v);
            }
        });
    }

    /**
     * Shows any cached user info first, then fills the gaps in the background: a vendor query when
     * vendors or user is missing, and a clip load when no clips are cached.
     */
    private void loadData() {
        // init user
        updateUserInfo();

        // init vendor and user info
        if (zhiyueModel.getVendors() == null || zhiyueModel.getUser() == null) {
            Log.d(TAG, "vendor = " + zhiyueModel.getVendors() + ", user = "
                    + zhiyueModel.getUser());
            vendorQueryTask = new VendorQueryTask(context);
            vendorQueryTask.setCallback(new VendorQueryTask.Callback() {

                @Override
                public void success() {
                    Log.d(TAG + " vendorQueryTask task success, ",
                            "vendor = " + zhiyueModel.getVendors() + ", user = "
                                    + zhiyueModel.getUser());
                    // Refreshes only when both vendors and user arrived; a partial result leaves
                    // the header as it was.
                    if (zhiyueModel.getVendors() != null && zhiyueModel.getUser() != null) {
                        updateUserInfo();
                    }
                }
            });
            vendorQueryTask.execute();
        }
        if (zhiyueModel.getAppClips() != null) {
            setDynamicMenuItems();
        } else {
            // Cancels any earlier load so that only the newest one is kept in the field.
            if (getMenuItemsTask != null) {
                getMenuItemsTask.cancel(true);
            }
            getMenuItemsTask = new AppClipsLoader(zhiyueModel, ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST,
                    application.isNav()).setCallback(new AppClipsLoader.Callback() {
                @Override
                public void handle(Exception ex, ClipMetaList comps) {
                    // On success the items are re-read from the model rather than taken from
                    // comps; a null list without an exception does nothing.
                    if (ex == null && comps != null) {
                        setDynamicMenuItems();
                    } else if (ex != null) {
                        // Network and HTTP failures get the network-unusable notice, and any other
                        // exception gets the load-failed notice; both are traced with the message.
                        if (ex instanceof NetworkUnusableException || ex instanceof HttpException) {
                            ZhiyueEventTrace.startException(context, "Menu getAppClips - "
                                    + ex.getMessage());
                            MessageUtils.notifyNetWorkUnusable(context);
                        } else {
                            ZhiyueEventTrace.startException(context, "Menu getAppClips - "
                                    + ex.getMessage());
                            MessageUtils.notifyGetAppclipsFailed(context);
                        }
                    }
                }
            });
            getMenuItemsTask.execute();
        }
    }

    /**
     * Runs only when startup did not succeed. Thirty seconds later, on the Timer's own thread, the
     * model checks for new clips, and the result becomes the refresh flag. No views are touched
     * there; the open listener applies the refresh.
     */
    private void delayRefreshMenu() {
        if (!application.isAppStartupSuccess()) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    setNeedRefreshMenu(
                            zhiyueModel.checkAndUpdateAppClips(application.isNav()));
                }
            }, 30 * 1000);
        }
    }

    /**
     * Sets both copies, so either one can carry a pending refresh.
     */
    private void setNeedRefreshMenu(boolean needRefresh) {
        Log.d(TAG, "setNeedRefreshMenu = " + needRefresh);
        this.needRefreshMenu.set(needRefresh);
        application.setNeedRefreshMainMenu(needRefresh);
    }

    public boolean isNeedRefreshMenu() {
        Log.d(TAG, "needRefreshMenu.get() = " + needRefreshMenu.get());
        Log.d(TAG, "application.needRefreshMainMenu() = " + application.needRefreshMainMenu());
        return needRefreshMenu.get() || application.needRefreshMainMenu();
    }

    /**
     * 新手引导页
     * 
     * @param delaySecond
     */
    public void navigate(final int delaySecond) {
        // Runs only on first use. new Handler() binds to the calling thread's Looper, so this
        // needs a thread that has one. With delaySecond 2, the menu opens at 2 s and closes at 4
        // s; setUsed is called right after opening.
        if (application.isFirstTime()) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    toggleMenu();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeMenu();
                        }
                    }, delaySecond * 1000);
                    application.setUsed();
                }
            }, delaySecond * 1000);
        }
    }
}
