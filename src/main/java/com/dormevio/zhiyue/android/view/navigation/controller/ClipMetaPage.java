/*
 * Splits a clip list into pages of six for a grid menu, using zero-based page numbers; every
 * lookup treats a null list as empty.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

public class ClipMetaPage {
    public static final int ITEM_PAGE_SIZE = 6;

    ClipMetaList appClips;

    public ClipMetaPage(ClipMetaList appClips) {
        super();
        this.appClips = appClips;
    }

    public ClipMetaList getAppClips() {
        return appClips;
    }

    public void setAppClips(ClipMetaList appClips) {
        this.appClips = appClips;
    }

    /**
     * Ceiling division: 13 clips give 13/6 = 2, and since 2*6 < 13 one page is added, giving 3; 12
     * clips give exactly 2.
     */
    public int getPageCount() {
        int n = 0;
        if (appClips == null) {
            n = 0;
        } else {
            n = appClips.size() / ITEM_PAGE_SIZE;
            if (n * ITEM_PAGE_SIZE < appClips.size()) {
                n += 1;
            }
        }
        return n;
    }

    /**
     * With 13 clips, page 2 holds 13 - 12 = 1 item, page 0 is capped at 6, and any page past the
     * end gives 0.
     */
    public int getItemPageCount(int curPage) {
        int count = 0;
        if (appClips != null) {
            count = appClips.size() - (curPage) * ITEM_PAGE_SIZE;
            if (count >= 0) {
                count = Math.min(count, ITEM_PAGE_SIZE);
            } else {
                count = 0;
            }
        }

        return count;
    }

    /**
     * Returns null when the list is null or empty or the index runs past the end; page 1, position
     * 2 maps to index 8.
     */
    public ClipMeta getItem(int page, int position) {
        ClipMeta clipMeta = null;
        if (appClips != null && appClips.size() != 0) {
            int index = getBaseIndex(page) + position;
            if (index < appClips.size()) {
                clipMeta = appClips.get(index);
            }
        }
        return clipMeta;
    }

    public static int getBaseIndex(int i) {
        return i * ITEM_PAGE_SIZE;
    }
}
