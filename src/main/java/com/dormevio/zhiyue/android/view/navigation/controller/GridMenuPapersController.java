/*
 * Fills a ViewPager with menu pages, each a GridMenuPaperView built on demand for its position.
 * All pages share one ClipMetaPage that wraps the application's clip list and supplies the page
 * count. resetAppClips swaps the list inside it, notifies the adapter and animates back to the
 * first page. Because every page reports POSITION_NONE, a data change makes the pager drop and
 * rebuild all pages from the new list.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

/**
 * 九宫格页管理
 * 
 */
public class GridMenuPapersController {

    final static String TAG = "GridMenuPapersController";
    final Context context;
    final LayoutInflater layoutInflater;
    final ZhiyueScopedImageFetcher imageFetcher;
    final ViewPager viewPager;
    final IMenuAction menuAction;
    final PapersAdapter papersAdapter;
    final DisplayMetrics displayMetrics;

    public GridMenuPapersController(Activity activity, ZhiyueScopedImageFetcher imageFetcher, ViewPager viewPager,
            IMenuAction mAction) {
        context = activity;
        layoutInflater = activity.getLayoutInflater();
        this.imageFetcher = imageFetcher;
        this.viewPager = viewPager;
        this.menuAction = mAction;
        ZhiyueApplication zhiyueApplication = (ZhiyueApplication) activity.getApplicationContext();
        ClipMetaList appClips = zhiyueApplication.getZhiyueModel().getAppClips();
        papersAdapter = new PapersAdapter(appClips, layoutInflater);
        // Set before the adapter is attached, since building a page reads it.
        displayMetrics = zhiyueApplication.getDisplayMetrics();
        this.viewPager.setAdapter(papersAdapter);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        viewPager.setOnPageChangeListener(onPageChangeListener);
    }

    public void resetAppClips(ClipMetaList appClips) {
        papersAdapter.setAppClips(appClips);
        papersAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0, true);
    }

    private class PapersAdapter extends PagerAdapter {

        final LayoutInflater inflater;
        final ClipMetaPage appClips;

        public PapersAdapter(ClipMetaList appClipList, LayoutInflater inflater) {
            this.inflater = inflater;
            this.appClips = new ClipMetaPage(appClipList);
        }

        public void setAppClips(ClipMetaList appClipList) {
            this.appClips.setAppClips(appClipList);
        }

        @Override
        public int getCount() {
            return this.appClips.getPageCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page's root view is the key returned to the pager, and isViewFromObject compares
            // it by identity; the GridMenuPaperView object itself is not kept.
            GridMenuPaperView gridPaperView = new GridMenuPaperView(context, displayMetrics, imageFetcher,
                    inflater, this.appClips, position, menuAction);
            container.addView(gridPaperView.getView());
            return gridPaperView.getView();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Image children are recycled before the view leaves the container.
            ImageWorker.recycleImageViewChilds((View) object);
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports that no page keeps its position, so notifyDataSetChanged destroys and
            // recreates every page.
            return POSITION_NONE;
        }

    }
}
