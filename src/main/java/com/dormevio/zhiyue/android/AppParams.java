/*
 * Resolves the app's settings (list layout, theme, app type, feature switches, ad slot, share key,
 * navigation and chat refresh bounds) from a BuildParam when one can be obtained, and otherwise
 * from string resources or bundled asset files. Most public getters call the private buildParam(),
 * which fetches the BuildParam from the ZhiyueModel and caches it once a fetch succeeds. Keyed
 * values come from the BuildParam's runtime map through getRuntimeParam and its integer variant.
 * Resource values are parsed by string2Boolean and getIntConfig. Parse failures mostly become
 * defaults instead of exceptions; appType's resource fallback is the exception, since it can
 * throw.
 */
package com.dormevio.zhiyue.android;

import android.content.Context;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.IOUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class AppParams {

    final static String TAG = "AppParams";
    final Context context;
    /**
     * Cached result of buildParam(). It stays null until a fetch succeeds and is never refetched
     * afterwards, even if setZhiyueModel installs a different model.
     */
    BuildParam buildParam;
    ZhiyueModel zhiyueModel;

    public AppParams(Context context, ZhiyueModel zhiyueModel) {
        this.context = context;
        this.zhiyueModel = zhiyueModel;
        buildParam = null;
    }

    public void setZhiyueModel(ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
    }

    /**
     * listStyle values 0 to 5 map directly to a ShowType. Any other value falls through to the
     * list_style resource, where an unrecognised string yields LIEFTPIC_LIST. For example,
     * listStyle 7 with resource "2" gives RIGHTPIC_LIST.
     */
    public CardLink.ShowType showType() {
        BuildParam buildParam = buildParam();
        if (buildParam != null) {
            switch (buildParam.getListStyle()) {
                case 0:
                    return CardLink.ShowType.CARD;
                case 1:
                    return CardLink.ShowType.LIEFTPIC_LIST;
                case 2:
                    return CardLink.ShowType.RIGHTPIC_LIST;
                case 3:
                    return CardLink.ShowType.SPTOPIC;
                case 4:
                    return CardLink.ShowType.GRID;
                case 5:
                    return CardLink.ShowType.GRID_NO_TITLE;
            }
        }

        String listStype = context.getString(R.string.list_style);
        return listStype.equalsIgnoreCase("0") ? CardLink.ShowType.CARD : listStype
                .equalsIgnoreCase("1") ? CardLink.ShowType.LIEFTPIC_LIST : listStype
                .equalsIgnoreCase("2") ? CardLink.ShowType.RIGHTPIC_LIST : listStype
                .equalsIgnoreCase("3") ? CardLink.ShowType.SPTOPIC : listStype.equalsIgnoreCase("4") ? CardLink.ShowType.GRID
                : listStype.equalsIgnoreCase("5") ? CardLink.ShowType.GRID_NO_TITLE
                : CardLink.ShowType.LIEFTPIC_LIST;
    }

    /**
     * Reads the buildParam field directly instead of calling buildParam(). If no other getter has
     * loaded the cache yet, the answer comes from the list_style resource even when the model has
     * a BuildParam. Only style 0 (CARD) yields true.
     */
    public boolean needSummary() {
        boolean s = true;
        if (buildParam != null) {
            s = buildParam.getListStyle() == 0 ? true : false;
        } else {
            String listStype = context.getString(R.string.list_style);
            s = (listStype != null && listStype.equalsIgnoreCase("0")) ? true : false;
        }
        return s;
    }

    public String theme() {
        String theme = null;
        BuildParam buildParam = buildParam();
        if (buildParam != null) {
            theme = buildParam.getTheme();
        } else {
            theme = context.getString(R.string.theme);
        }
        // A blank theme or plain grey_st01 is mapped to grey_st01_2
        if (StringUtils.isBlank(theme) || theme.equalsIgnoreCase("grey_st01")) {
            theme = "grey_st01_2";
        }

        return theme;
    }

    public boolean isVipSystem() {
        // True only for app type 2; types 0, 1 and any other value give false.
        return appType() == 2;
    }

    public String appChName() {
        BuildParam buildParam = buildParam();
        if (buildParam != null) {
            return buildParam.getName();
        }
        return context.getString(R.string.app_name);
    }

    public int appType() {
        int appType = 0;
        BuildParam buildParam = buildParam();
        if (buildParam != null) {
            appType = buildParam.getAppType();
        } else {
            String apptype = context.getString(R.string.app_type);
            // Unlike the other numeric lookups, this parse is not guarded. A non-numeric app_type
            // resource throws NumberFormatException to the caller and also to isVipSystem and
            // needPost.
            appType = Integer.parseInt(apptype);
        }
        return appType;
    }

    public boolean userUpload() {
        boolean upload = true;
        BuildParam buildParam = buildParam();
        if (buildParam != null) {
            // Only a flag value of 1 enables upload; 0 or any other number disables it.
            upload = buildParam.getUserUpload() == 1 ? true : false;
        } else {
            upload = string2Boolean(R.string.user_upload);
        }
        return upload;
    }

    public boolean isFull() {
        boolean full = true;
        BuildParam buildParam = buildParam();
        if (buildParam != null) {
            full = buildParam.getFull() == 1 ? true : false;
        } else {
            full = string2Boolean(R.string.full);
        }
        return full;
    }

    /**
     * App types 0 and 2 take the contrib flag or the need_post resource. Type 1 always allows
     * posting, and every other type forbids it.
     */
    public boolean needPost() {
        boolean post = true;
        int appType = appType();
        switch (appType) {
            case 0:
            case 2: {
                BuildParam buildParam = buildParam();
                if (buildParam != null) {
                    post = buildParam.getContrib() == 1 ? true : false;
                } else {
                    post = string2Boolean(R.string.need_post);
                }
            }
            break;
            case 1: {
                post = true;
            }
            break;
            default:
                post = false;
        }
        return post;
    }

    public boolean defaultAutoShare() {
        boolean autoshare = true;
        BuildParam buildParam = buildParam();
        if (buildParam != null) {
            autoshare = buildParam.getDefaultShare() == 1 ? true : false;
        } else {
            autoshare = string2Boolean(R.string.autoshare);
        }
        return autoshare;
    }

    public boolean needPush() {
        boolean push = true;
        BuildParam buildParam = buildParam();
        if (buildParam != null) {
            push = buildParam.getPush() == 1 ? true : false;
        } else {
            push = string2Boolean(R.string.need_push);
        }
        return push;
    }

    /**
     * Assets are opened through the passed context, not the stored one. A BuildParam intro is
     * returned as is and may be null; a read failure yields an empty string.
     */
    public String getAbout(Context context) {
        String about = null;
        BuildParam buildParam = buildParam();
        if (buildParam != null) {
            about = buildParam.getIntro();
        } else {
            InputStream in = null;
            try {
                in = context.getAssets().open("raw/about.txt");
                about = IOUtils.toString(in, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
                about = "";
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return about;
    }

    /**
     * Always reads the bundled raw/columns JSON array, whether or not a BuildParam exists. It
     * returns null when the asset cannot be read or the JSON fails to parse into ClipMeta items.
     */
    public List<ClipMeta> complierClips(Context context) {
        List<ClipMeta> clips = null;
        String str = null;
        InputStream in = null;
        try {
            in = context.getAssets().open("raw/columns");
            str = IOUtils.toString(in, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            str = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        if (str != null) {
            try {
                clips = JsonParser.getArrayEx(str, ClipMeta.class);
            } catch (DataParserException e) {
                e.printStackTrace();
                clips = null;
            }
        }
        return clips;
    }

    public boolean needAd() {
        boolean adneed = true;
        BuildParam buildParam = buildParam();
        if (buildParam != null) {
            adneed = buildParam.getAd() == 1 ? true : false;
        } else {
            adneed = string2Boolean(R.string.need_ad);
        }
        return adneed;
    }

    public String slotId() {
        String slotId = null;
        BuildParam buildParam = buildParam();
        if (buildParam != null) {
            slotId = buildParam.getAndroidAdSlot();
        }
        // The resource is also used when a BuildParam exists but its Android ad slot is blank.
        if (StringUtils.isBlank(slotId)) {
            slotId = context.getString(R.string.slot_id);
        }
        return slotId;
    }

    public boolean needCover() {
        boolean cover = true;
        BuildParam buildParam = buildParam();
        if (buildParam != null) {
            Log.d(TAG, "buildParam IS NOT NULL, buildParam.getHideCover() = " + buildParam.getHideCover());
            // The flag is inverted: hideCover 0 means the cover is shown, and any other value
            // hides it.
            cover = buildParam.getHideCover() == 0 ? true : false;
        } else {
            cover = string2Boolean(R.string.need_cover);
        }

        return cover;
    }

    public boolean showNoteUser() {
        Integer shownoteuser = getIntegerRuntimeParam("shownoteuser");
        if (shownoteuser != null) {
            // A runtime value of 0 means show; any other integer means hide. A missing or
            // non-numeric value defers to the resource.
            return shownoteuser == 0 ? true : false;
        }
        boolean b = string2Boolean(R.string.shownoteuser);
        return b;
    }

    public String getWxKey() {
        String wxKey = getRuntimeParam("wxKey");
        // The literal string "null" counts as absent in both sources, so the method returns either
        // a usable key or null.
        if (StringUtils.isNotBlank(wxKey) && !wxKey.equals("null")) {
            Log.d(TAG, "runtimeParam wxKey found");
        } else {
            wxKey = context.getString(R.string.wxkey);
            if (StringUtils.isNotBlank(wxKey) && !wxKey.equals("null")) {
                Log.d(TAG, "configParam wxKey found");
            } else {
                Log.d(TAG, "wxKey is null");
                wxKey = null;
            }
        }
        return wxKey;
    }

    public NavType getNavType() {
        String navi = getRuntimeParam("navi");
        // Only a blank runtime value falls back to the resource. A present but non-numeric runtime
        // value such as "x" goes straight to MENU, even if the resource says "1".
        if (StringUtils.isBlank(navi))
            navi = context.getString(R.string.navi);
        if (StringUtils.isNotBlank(navi)) {
            try {
                int v = Integer.parseInt(navi);
                // Only the upper bound is checked. A negative index such as "-1" throws inside the
                // try, is swallowed, and ends at MENU.
                if (v < NavType.values().length)
                    return NavType.values()[v];
            } catch (Exception e) {
            }
        }
        return NavType.MENU;
    }

    public int getMinChattingRefreshFrequence() {
        Integer freq = getIntegerRuntimeParam("minChattingFreq");
        if (freq == null) {
            freq = getIntConfig(R.string.minChattingFreq);
        }
        // Lookup order is runtime map, then resource, then the constant 10. A non-numeric runtime
        // value counts as missing.
        return freq != null ? freq : 10;
    }

    public int getMaxChattingRefreshFrequence() {
        Integer freq = getIntegerRuntimeParam("maxChattingFreq");
        if (freq == null) {
            freq = getIntConfig(R.string.maxChattingFreq);
        }
        // Same order as the minimum, with 300 as the final default.
        return freq != null ? freq : 300;
    }

    /**
     * Returns null when there is no BuildParam, no runtime map, or no entry for the key.
     */
    private String getRuntimeParam(String key) {
        BuildParam buildParam = buildParam();
        if (buildParam != null) {
            Map<String, String> runtime = buildParam.getRuntime();
            if (runtime != null) {
                return runtime.get(key);
            }
        }
        return null;
    }

    private Integer getIntegerRuntimeParam(String key) {
        String param = getRuntimeParam(key);
        if (param != null) {
            try {
                // Any parse failure, including overflow beyond int range, makes the caller see
                // null.
                return new Integer(Integer.parseInt(param));
            } catch (Exception e) {
            }
        }
        return null;
    }

    private Integer getIntConfig(int res) {
        String param = context.getString(res);
        // A resource holding the text "null" counts as unset, just as an unparseable one does.
        if (param != null && !param.equals("null")) {
            try {
                return new Integer(Integer.parseInt(param));
            } catch (Exception e) {
            }
        }
        return null;
    }

    private boolean string2Boolean(int res) {
        boolean result = false;
        String str = context.getString(res);
        // Only "true" in any letter case counts; values such as "1" or "yes" read as false.
        result = (str != null && str.equalsIgnoreCase("true")) ? true : false;
        return result;
    }

    private BuildParam buildParam() {
        // The fetch is attempted only while nothing is cached and a model is set. A
        // DataParserException is logged and leaves the field null, so the next call tries again.
        if (null == buildParam && zhiyueModel != null) {
            try {
                buildParam = zhiyueModel.buildParam();
            } catch (DataParserException e) {
                Log.d(TAG, "buildParam() " + e.getMessage());
            }
        }
        return buildParam;
    }

    /**
     * getNavType picks by ordinal, so position 0 is MENU and position 1 is CUBE_ACTIVITY;
     * reordering these constants changes how stored navi numbers are read.
     */
    public enum NavType {
        MENU, CUBE_ACTIVITY
    }

}
