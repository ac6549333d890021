/*
 * Builds and starts the intents that open the app's main screens, passing a MainMeta serialised as
 * JSON under MAIN_META, and reads that meta back on the receiving side. supperStart fills a
 * MainMeta from application defaults plus any push article, draft or cover, then picks the target
 * from the app type and nav type. readMeta looks first in saved state, then in the launching
 * intent, and falls back to a default feed meta. onSaveInstanceState writes the same key, so a
 * recreated activity gets its meta back. The deprecated members use a separate set of per-field
 * extras.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.main.CommunityMeta;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.navigation.GridMenuActivity;

public class MainActivityFactory {

    /**
     * Per-field extra keys; each is read or written only by the deprecated members further down.
     */
    private static final String KEY_ARTICLEJSON = "articleJson";

    private static final String KEY_DATATYPE = "dataType";

    private static final String KEY_TITLE = "title";

    private static final String KEY_CLIPID = "clipId";

    private static final String KEY_COVER_STORY = "coverData";

    private static final String KEY_IMAGE_ID = "imageId";

    private static final String KEY_DRAFT = "draft";

    /**
     * Single key under which MainMeta JSON travels, both as an intent extra and in saved instance
     * state.
     */
    public static final String MAIN_META = "MAIN_META";

    /**
     * With onlyPush true, MainMeta is attached only when it holds an article or a draft to jump
     * to, or a cover to show. Otherwise the target falls back to the default meta in readMeta.
     */
    public static void startMainFrameOnlyPush(Context packageContext, MainMeta data) {
        Intent intent = buildMainFrameIntent(packageContext, data, true);
        packageContext.startActivity(intent);
    }

    /**
     * Passes onlyPush false, so the meta is attached whenever it serialises, even with no article,
     * draft or cover in it.
     */
    public static void startMainFrameNotOnlyPush(Context packageContext, MainMeta data) {
        Intent intent = buildMainFrameIntent(packageContext, data, false);
        packageContext.startActivity(intent);
    }

    /**
     * The meta starts from the application's title, default data type, default show type and nav
     * flag, with null as the first argument; the push article, draft and cover are then layered on
     * top.
     */
    public static void supperStart(Context context, ZhiyueApplication app, CoverMeta coverMeta, String articleJson, String draft) {
        MainMeta data = new MainMeta(null, app.getAppChName(), app.getMainDefaultDataType(),
                app.getDefaultShowType(), app.isNav());
        data.setDraft(draft);
        data.setArticleJson(articleJson);
        data.setCoverMeta(coverMeta);
        supperStart(context, app, data);
    }

    private static void supperStart(Context context, ZhiyueApplication app, MainMeta data) {

        // App types 0 and 2 route by nav type and type 1 opens the community screen; any other app
        // type starts nothing.
        switch (app.getAppType()) {

            case 0:
            case 2:
                AppParams.NavType navType = app.getNavType();
                switch (navType) {
                    case MENU:
                        // Only the MENU path marks the meta as main before serialising it; the
                        // CUBE_ACTIVITY path sends it unchanged, and any other nav type starts
                        // nothing.
                        data.setMain(true);
                        startMainFrameOnlyPush(context, data);
                        break;

                    case CUBE_ACTIVITY:
                        context.startActivity(buildNavIntent(context, data));// GridMenuActivity
                        break;

                }

                break;

            case 1:
                // 社区
                CommunityActivityFactory.start(context, true, ContribProvider.ContribType.ALL, new CommunityMeta(data.getArticleJson(),
                        data.getDraft()));
                break;
        }
    }

    public static void onSaveInstanceState(MainMeta metaData, Bundle outState) {
        // A null meta writes nothing, and a serialisation failure is swallowed, so the bundle then
        // lacks MAIN_META.
        if (metaData != null)
            try {
                String metaStr = JsonWriter.writeValue(metaData);
                outState.putString(MAIN_META, metaStr);
            } catch (JsonFormaterException e) {
            }
    }

    public static MainMeta readMeta(Activity activity, Bundle savedInstanceState, ZhiyueApplication app) {
        // When a saved bundle exists the intent is not consulted, even if the bundle has no
        // MAIN_META; that case goes straight to the default meta.
        String metaString = null;

        // 首先查看savedInstanceState
        if (savedInstanceState != null)
            metaString = savedInstanceState.getString(MAIN_META);
        else
            // 其次查看Intent
            metaString = activity.getIntent().getStringExtra(MAIN_META);

        MainMeta metaData = null;
        if (metaString != null)
            try {
                // A parse failure is printed and leaves metaData null, which triggers the default
                // below.
                metaData = JsonParser.getValue(JsonObjectMapper.getObjectMapper(), metaString, MainMeta.class);
            } catch (DataParserException e) {
                e.printStackTrace();
            }

        // 最后返回默认的MainMeta
        if (metaData == null) {
            String title = app.getFeedTitle();
            // Default is the user feed, titled with the application's feed title and using its
            // default show type.
            metaData = new MainMeta(null, title, IReLoadableMainActivity.DataType.USER_FEED, app.getDefaultShowType(), !app.isNav());
        }

        return metaData;
    }

    private static Intent buildNavIntent(Context packageContext, MainMeta data) {
        // Always applies the onlyPush true rule, so the grid menu receives the meta only when it
        // carries an article, a draft or a cover image.
        return MainActivityFactory.buildIntent(GridMenuActivity.class, packageContext, data, true);
    }

    /**
     * The meta is serialised when onlyPush is false, or when an article, a draft or a cover is
     * present. A serialisation failure still returns the intent, only without the extra.
     */
    private static Intent buildIntent(Class clazz, Context packageContext, MainMeta data, boolean onlyPush) {
        Intent intent = new Intent(packageContext, clazz);
        // Example: onlyPush true, blank article and draft, and a cover whose image is blank, gives
        // no extra, and the target falls back to its default meta.
        if (!onlyPush || StringUtils.isNotBlank(data.getArticleJson()) || StringUtils.isNotBlank(data.getDraft())
                || (data.getCoverMeta() != null && StringUtils.isNotBlank(data.getCoverMeta().getImage())))
            try {
                String metaStr = JsonWriter.writeValue(data);
                intent.putExtra(MAIN_META, metaStr);
            } catch (JsonFormaterException e) {
            }

        return intent;
    }

    private static Intent buildMainFrameIntent(Context packageContext, MainMeta data, boolean onlyPush) {
        return MainActivityFactory.buildIntent(MainFrameActivity.class, packageContext, data, onlyPush);
    }

    @Deprecated
    private static void startMainActivity(Context context, Class<?> mainActivityClass) {
        // Starts the given class with a fixed "userfeed" data type and the feed title from
        // resources, carrying no MainMeta.
        Intent intent = new Intent(context, mainActivityClass);
        intent.setClass(context, mainActivityClass);
        intent.putExtra(KEY_DATATYPE, "userfeed");
        intent.putExtra(KEY_TITLE, context.getResources().getString(R.string.title_activity_feed));
        context.startActivity(intent);
    }

    @Deprecated
    public static String getArticleJson(Intent intent) {
        return intent.getStringExtra(KEY_ARTICLEJSON);
    }

    @Deprecated
    public static String getTitle(Intent intent) {
        return intent.getStringExtra(KEY_TITLE);
    }

    @Deprecated
    public static String getDataType(Intent intent) {
        return intent.getStringExtra(KEY_DATATYPE);
    }

    @Deprecated
    public static String getClipId(Intent intent) {
        return intent.getStringExtra(KEY_CLIPID);
    }

    @Deprecated
    public static String getImageId(Intent intent) {
        return intent.getStringExtra(KEY_IMAGE_ID);
    }

    @Deprecated
    public static CoverMeta getCoverData(Intent intent) {
        String coverData = intent.getStringExtra(KEY_COVER_STORY);
        CoverMeta metaData = null;
        try {
            // Returns null when parsing throws DataParserException.
            metaData = JsonParser.getValueEx(coverData, CoverMeta.class);
        } catch (DataParserException e) {
        }
        return metaData;
    }

    @Deprecated
    public static Intent buildIntent(Context packageContext, Class<?> mainActivityClass, String title, String dataType,
                                     String clipId, String imageId, CoverMeta coverData, String articleJson, String draft) {
        Intent intent = new Intent(packageContext, mainActivityClass);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_DATATYPE, dataType);
        intent.putExtra(KEY_CLIPID, clipId);
        intent.putExtra(KEY_ARTICLEJSON, articleJson);
        intent.putExtra(KEY_DRAFT, draft);
        // The cover is serialised only when present; if that fails, the trace is printed and the
        // intent keeps its other extras without the cover.
        if (coverData != null) {
            try {
                String coverDataStr = JsonWriter.writeValue(coverData);
                intent.putExtra(KEY_COVER_STORY, coverDataStr);
            } catch (JsonFormaterException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra(KEY_IMAGE_ID, imageId);
        return intent;
    }
}
