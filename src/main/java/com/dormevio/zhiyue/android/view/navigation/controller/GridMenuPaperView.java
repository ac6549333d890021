/*
 * Builds one page of the navigation menu: a GridView of two columns and three rows whose cells
 * show the clips that ClipMetaPage returns for this page index. The constructor inflates the page
 * layout and picks a square cell size from the screen width and the user frame height. It then
 * sets column width, spacing and padding from that size before attaching the inner adapter. The
 * adapter maps each clip's column type to a ViewType, which selects the item layout, the binding
 * path and the IMenuAction method a click calls. The chatting cell may also register an
 * application-wide badge controller, and name and description text is shrunk once per view to fit
 * the cell.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.controller.BadgeRefresher;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.controller.BadgeUpdateController;
import com.dormevio.zhiyue.android.view.widget.BadgeView;

/**
 * 九宫格页
 * 
 */
public class GridMenuPaperView {

    /**
     * 日志tag
     */
    private static final String TAG = "GridMenuPaperView";

    /**
     * Grid shape per page is 3 rows by 2 columns, so MAX_GRID_ITEM_PER_PAGE is 6; the size and
     * spacing maths below divide by these counts.
     */
    static final public int ROW_NUM = 3;
    static final public int COLUMN_NUM = 2;
    static final public int MAX_GRID_ITEM_PER_PAGE = ROW_NUM * COLUMN_NUM;

    final Context context;
    final LayoutInflater inflater;
    final ZhiyueScopedImageFetcher imageFetcher;
    final View rootView;
    /**
     * Shared with the adapter: together with paperIndex it selects which clips this page's cells
     * show, for both the count and the item lookups.
     */
    ClipMetaPage appClips;
    int paperIndex;
    final IMenuAction menuAction;
    final Resources res;
    final int screenWidth;
    /**
     * Taken from the application's user frame height rather than from the display metrics, so
     * vertical sizing works within that frame.
     */
    final int screenHeight;
    final GridView clipGridView;
    /**
     * Side length in pixels of every square cell; it is used as the column width, the image load
     * size, the cell height and the text budget.
     */
    final int itemSize;
    final GridViewAdapter clipGridAdapter;

    public GridMenuPaperView(Context context, DisplayMetrics metrics, ZhiyueScopedImageFetcher imageFetcher,
            LayoutInflater inflater, ClipMetaPage appClips, int paperIndex, IMenuAction mAction) {
        this.context = context;
        this.inflater = inflater;
        this.imageFetcher = imageFetcher;
        rootView = inflater.inflate(R.layout.nav_grid_page, null);
        this.appClips = appClips;
        this.paperIndex = paperIndex;
        this.menuAction = mAction;

        res = context.getResources();
        screenWidth = metrics.widthPixels;
        screenHeight = ((ZhiyueApplication) context.getApplicationContext()).getSystemManager()
                .getUserFrameHeight();
        clipGridView = (GridView) rootView.findViewById(R.id.nav_grid_page_grid);
        clipGridView.setNumColumns(COLUMN_NUM);
        // on horizantal mode, maximize grid view size
        if (screenWidth > screenHeight) {
            // Landscape sizes cells by width alone; portrait also shrinks them so that three rows
            // fit the height.
            itemSize = getItemSizeByWidth(screenWidth);
        } else {
            itemSize = getItemSizeV3(screenWidth, screenHeight);
        }

        Log.d(TAG, "itemSize:" + itemSize);
        clipGridView.setNumColumns(COLUMN_NUM);
        // With NO_STRETCH the columns keep exactly itemSize, so the leftover width is handed out
        // as spacing by reconfigGridView, which must run after itemSize is set.
        clipGridView.setColumnWidth(itemSize);
        clipGridView.setStretchMode(GridView.NO_STRETCH);
        clipGridAdapter = new GridViewAdapter();
        clipGridView.setAdapter(clipGridAdapter);
        reconfigGridView(clipGridView, itemSize, metrics);
        Log.d(TAG, "res padding: Y:" + res.getDimensionPixelSize(R.dimen.nav_grid_padding_y) + " X:"
                + res.getDimensionPixelSize(R.dimen.nav_grid_padding_x));
        Log.d(TAG, "padding: Top:" + clipGridView.getPaddingTop() + " Bottom:" + clipGridView.getPaddingBottom()
                + " Left:" + clipGridView.getPaddingLeft() + " Right:" + clipGridView.getPaddingRight());
    }

    /**
     * 按照屏幕高度保证3个item能够完全漫画
     * 
     * @param screenWidth
     *            屏幕宽度
     * @param screenHeight
     *            屏幕高度
     */
    private int getItemSize(int screenWidth, int screenHeight) {
        int itemSizeFromHeight = (int) ((screenHeight - (res.getDimensionPixelSize(R.dimen.banner_height)) - res
                .getDimensionPixelSize(R.dimen.nav_grid_spacing_y) * (ROW_NUM + 1)) / (float) ROW_NUM);
        int itemSizeFromWidth = 0;
        itemSizeFromWidth = (itemSizeFromHeight * COLUMN_NUM
                + res.getDimensionPixelSize(R.dimen.nav_grid_spacing_x) * (COLUMN_NUM + 1) - screenWidth);
        if (itemSizeFromWidth > 0) {
            itemSizeFromHeight -= (int) Math.ceil(itemSizeFromWidth / (float) 2);
        }

        return itemSizeFromHeight;
    }

    /**
     * 只考虑图标能放得下，item只是占格子面积的0.8
     */
    private int getItemSizeV2(int screenWidth, int screenHeight) {
        float fArea = (screenHeight - res.getDimensionPixelSize(R.dimen.banner_height)) * screenWidth
                / (float) (ROW_NUM * COLUMN_NUM);
        return (int) Math.floor(Math.sqrt(fArea) * 0.8);
    }

    /**
     * 尽可能把item size放大
     */
    private int getItemSizeV3(int screenWidth, int screenHeight) {
        // Width-based size is half of the width left after both side paddings and the one gap
        // between columns; the height left after two vertical gaps, one padding and the banner
        // must then hold three such rows. Example: width 720 with padding_x and spacing_x of 20
        // gives (720-40-20)/2 = 330; height 1100 with spacing_y 10, padding_y 20 and banner 100
        // leaves 960, so delta is 960-990 = -30 and each row loses ceil(30/3) = 10, giving 320.
        float itemSizeFromWidth = (float) (screenWidth - res.getDimensionPixelSize(R.dimen.nav_grid_padding_x) * 2
                - res.getDimensionPixelSize(R.dimen.nav_grid_spacing_x) * (COLUMN_NUM - 1))
                / (float) (COLUMN_NUM);

        float height = (float) screenHeight - res.getDimensionPixelSize(R.dimen.nav_grid_spacing_y) * 2
                - res.getDimensionPixelSize(R.dimen.nav_grid_padding_y) * 1
                - res.getDimensionPixelSize(R.dimen.banner_height);

        float delta = height - itemSizeFromWidth * ROW_NUM;
        Log.d(TAG, "getItemSizeV3: itemSizeFromWidth:" + itemSizeFromWidth + " delta:" + delta);
        if (delta >= 0) {
            return (int) itemSizeFromWidth;
        } else {
            // A shortfall is spread over the three rows and rounded up, so three rows fit within
            // the computed height.
            return (int) (itemSizeFromWidth - Math.ceil(-delta / (float) ROW_NUM));
        }
    }

    private int getItemSizeByWidth(int screenWidth) {
        // Same width formula as getItemSizeV3 without the height check; the float result is
        // truncated, so 330.5 becomes 330.
        float itemSizeFromWidth = (float) (screenWidth - res.getDimensionPixelSize(R.dimen.nav_grid_padding_x) * 2
                - res.getDimensionPixelSize(R.dimen.nav_grid_spacing_x) * (COLUMN_NUM - 1))
                / (float) (COLUMN_NUM);
        return (int) itemSizeFromWidth;
    }

    /**
     * 修改 grid view 的大小，主要是设置padding和spacing
     * 
     * @param gv
     *            GridView
     * @param itemSize
     *            grid中item的期望大小
     * @param metrics
     *            显示尺寸信息
     */
    private void reconfigGridView(GridView gv, int itemSize, DisplayMetrics metrics) {
        // Leftover width after two cells is split into three equal gaps, used between the columns
        // and as left and right padding. Leftover height after three cells and the banner is split
        // into four, used between rows and as top padding, with no bottom padding. Example: width
        // 720 and itemSize 320 give floor(80/3) = 26; height 1100 gives floor((1100-960-100)/4) =
        // 10. If the cells already exceed a span, the value comes out negative and is applied as
        // is.
        int horizontalSpacing = (int) Math.floor(getSpacingOnX() / (float) (COLUMN_NUM + 1));
        int verticalSpacing = (int) Math
                .floor((getSpacingOnY() - res.getDimensionPixelSize(R.dimen.banner_height))
                        / (float) (ROW_NUM + 1));

        gv.setHorizontalSpacing(horizontalSpacing);
        gv.setVerticalSpacing(verticalSpacing);
        gv.setPadding(horizontalSpacing, verticalSpacing, horizontalSpacing, 0);
    }

    private void reconfigGridViewFixed(GridView gv, int itemSize, DisplayMetrics metrics) {
        int horizontalSpacing = (int) ((getSpacingOnX() + (COLUMN_NUM - 1) * 10) / (float) (COLUMN_NUM + 1));
        horizontalSpacing -= (COLUMN_NUM - 1) * 10;
        int paddingTop = 0;
        int paddingBottom = 0;
        int paddingLeft = 0;
        int paddingRight = 0;

        paddingTop = getSpacingOnY() - res.getDimensionPixelSize(R.dimen.banner_height)
                - res.getDimensionPixelSize(R.dimen.nav_grid_spacing_y) * 2;

        int verticalSpacing = -1;

        paddingLeft = horizontalSpacing + (COLUMN_NUM - 1) * 10;
        paddingRight = paddingLeft;

        Log.d(TAG, "initFridViewFixed (padding, spacnig): X:" + paddingLeft + "," + horizontalSpacing + " Y:"
                + paddingTop + "," + verticalSpacing);
        gv.setHorizontalSpacing(horizontalSpacing);
        gv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    private int getSpacing(int totalSpan, int itemSize, int itemCount) {
        // Space along one axis not taken by itemCount cells; it is negative when the cells
        // overflow that axis.
        return totalSpan - itemSize * itemCount;
    }

    private int getSpacingOnX() {
        return getSpacing(screenWidth, itemSize, COLUMN_NUM);
    }

    private int getSpacingOnY() {
        return getSpacing(screenHeight, itemSize, ROW_NUM);
    }

    public View getView() {
        return rootView;
    }

    /**
     * Adapter for this page's cells; every lookup passes paperIndex, so positions run from 0 up to
     * getItemPageCount for this page only.
     */
    private class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appClips.getItemPageCount(paperIndex);
        }

        @Override
        public Object getItem(int p) {
            return appClips.getItem(paperIndex, p);
        }

        @Override
        public long getItemId(int p) {
            return p;
        }

        @Override
        public int getViewTypeCount() {
            // One view type per ViewType constant, matching the ordinals returned by
            // getItemViewType(int), so the GridView keeps separate recycled views for each kind.
            return ViewType.values().length;
        }

        @Override
        public View getView(int p, View convertView, ViewGroup parent) {
            final ClipMeta clipMeta = appClips.getItem(paperIndex, p);
            final ViewType viewType = getItemViewType(clipMeta);
            View view;
            if (convertView == null) {
                view = createView(clipMeta);
            } else {
                // The holder stored at creation records the layout kind. A view of another kind is
                // not rebound; its image children are recycled and a freshly inflated view
                // replaces it.
                ViewType oldViewType = getViewType(convertView);
                if (oldViewType == viewType) {
                    view = convertView;
                } else {
                    ImageWorker.recycleImageViewChilds(convertView);
                    view = createView(clipMeta);
                }
            }

            setView(view, clipMeta);

            // A new listener is attached on every bind, replacing the old one, so a reused view
            // acts for the clip and type of its current position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (viewType) {
                    case CHATTING:
                        ZhiyueApplication zhiyueApplication = (ZhiyueApplication) context
                                .getApplicationContext();
                        // The clip name is set as the application's chatting title before
                        // gotoChatting is called.
                        zhiyueApplication.setChattingTitle(clipMeta.getName());
                        menuAction.gotoChatting(v);
                        break;
                    case ALL_POST:
                        menuAction.gotoContriblist(v);
                        break;
                    case MY_LIKED:
                        menuAction.gotoMyLike(v);
                        break;
                    case USER_FEED:
                        menuAction.gotoUserFeed(v);
                        break;
                    case USER_CUSTOM:
                        menuAction.gotoClip(v);
                        break;
                    }
                }
            });

            return view;
        }

        private ViewType getViewType(View convertView) {
            ViewHolder vh = (ViewHolder) convertView.getTag();
            return vh.viewType;
        }

        private void setView(View view, ClipMeta clipMeta) {
            // Built-in kinds always get a name and description and then pass through the text
            // resize. Custom clips set the description only when both the view and the text exist,
            // load the image only for a non-blank image string at itemSize by itemSize, and force
            // the image view to that size.
            ViewHolder vh = (ViewHolder) view.getTag();
            if (vh.viewType != ViewType.USER_CUSTOM) {
                vh.clipDescView.setText(clipMeta.getDesc());
                vh.clipNameView.setText(clipMeta.getName());
                resizeTextViewInSPGrid(vh.clipNameView, vh.clipDescView);
            } else {
                if (vh.clipDescView != null && clipMeta.getDesc() != null) {
                    vh.clipDescView.setText(clipMeta.getDesc());
                }
                vh.clipNameView.setText(clipMeta.getName());
                if(StringUtils.isNotBlank(clipMeta.getImage()))
                {
                    imageFetcher.loadImage(clipMeta.getImage(), itemSize, itemSize, vh.img);
                }
                ((vh).img).getLayoutParams().width=itemSize;
                ((vh).img).getLayoutParams().height=itemSize;
            }
            // A freshly inflated view has no layout params because it was inflated with a null
            // parent, so square AbsListView params are created; a reused one keeps its width and
            // only has its height reset to itemSize.
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            } else {
                view.getLayoutParams().height = itemSize;
            }
        }

        private View createView(ClipMeta clipMeta) {

            // Inflates the layout for the clip's kind and caches its image, name and description
            // views in a ViewHolder set as the view's tag, which getViewType and setView later
            // read.
            ViewHolder vh = new ViewHolder();
            vh.viewType = getItemViewType(clipMeta);
            int resId = getResId(vh.viewType);
            View view = inflater.inflate(resId, null);
            vh.img = (ImageView) view.findViewById(R.id.nav_grid_item_img);
            ZhiyueApplication zhiyueApplication = (ZhiyueApplication) context.getApplicationContext();
            // 消息提示
            if (vh.viewType == ViewType.CHATTING) {

                // The application holds one badge controller: a chatting view builds one with its
                // own badge only when none is registered yet, so chatting views created while one
                // exists get no badge of their own.
                if (!zhiyueApplication.isBadgeUpdateControllerRegistered()) {
                    BadgeUpdateController updateController = new BadgeUpdateController(context,
                            initBadgeRefresher(vh), BadgeRequestFactory.Type.chat);
                    zhiyueApplication.registerBadgeUpdateController(updateController);
                }
            }

            vh.clipNameView = (TextView) view.findViewById(R.id.nav_grid_clip_name);
            vh.clipDescView = (TextView) view.findViewById(R.id.nav_grid_clip_desc);

            // Recorded at creation only; setView does not update it when the view is reused for
            // another clip.
            vh.clipMeta = clipMeta;
            view.setTag(vh);
            return view;
        }

        private int getResId(ViewType viewType) {
            int id;
            // Each built-in kind has its own layout; USER_CUSTOM falls through to the generic
            // nav_grid_item layout.
            switch (viewType) {
            case USER_FEED:
                id = R.layout.nav_grid_item_home;
                break;

            case CHATTING:
                id = R.layout.nav_grid_item_chatting;
                break;
            case MY_LIKED:
                id = R.layout.nav_grid_item_like;
                break;
            case ALL_POST:
                id = R.layout.nav_grid_item_allpost;
                break;
            default:
                id = R.layout.nav_grid_item;
            }
            return id;
        }

        @Override
        public int getItemViewType(int p) {
            ClipMeta clipMeta = appClips.getItem(paperIndex, p);
            // The ordinal serves as the type id, so it always stays below getViewTypeCount.
            return getItemViewType(clipMeta).ordinal();
        }

        private ViewType getItemViewType(ClipMeta clipMeta) {
            ViewType viewType;
            // Column types feed, dialog, contrib and user map to built-in kinds, and any other
            // value becomes USER_CUSTOM; a null column type would make the enum switch throw
            // NullPointerException.
            ClipMeta.ColumnType type = clipMeta.getColumnType();

            switch (type) {
            case feed:
                viewType = ViewType.USER_FEED;
                break;
            case dialog:
                viewType = ViewType.CHATTING;
                break;
            case contrib:
                viewType = ViewType.ALL_POST;
                break;
            case user:
                viewType = ViewType.MY_LIKED;
                break;
            default:
                viewType = ViewType.USER_CUSTOM;
            }
            return viewType;
        }

        private BadgeRefresher initBadgeRefresher(ViewHolder vh) {
            // The badge is attached to the parent of the cell's image, starts at 0 and is left
            // hidden; the BadgeRefresher wrapping it is what the update controller receives.
            BadgeView badge = ViewUtils.makeBadge(context, (View) vh.img.getParent(),
                    ViewUtils.badgeNumberBuilder(0), 0);

            badge.setBadgeBackgroundColor(Color.WHITE);
            // The colour resource is read as a string and parsed, so it must resolve to a form
            // Color.parseColor accepts, such as #RRGGBB or #AARRGGBB.
            badge.setTextColor(Color.parseColor(res.getString(R.color.nav_grid_item_allpost)));
            badge.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    res.getDimensionPixelSize(R.dimen.font_size_small));
            badge.setPadding(res.getDimensionPixelSize(R.dimen.nav_grid_badge_padding_x),
                    res.getDimensionPixelSize(R.dimen.nav_grid_badge_padding_y),
                    res.getDimensionPixelSize(R.dimen.nav_grid_badge_padding_x),
                    res.getDimensionPixelSize(R.dimen.nav_grid_badge_padding_y));
            badge.setBadgeMargin(res.getDimensionPixelSize(R.dimen.nav_grid_badge_margin),
                    res.getDimensionPixelSize(R.dimen.nav_grid_badge_margin));
            badge.hide();

            return new BadgeRefresher(badge);
        }

    }

    private void resizeTextViewInSPGrid(TextView tvMain, TextView tvDesc) {
        // Runs once per name view because the "checked" tag marks it, so a reused view keeps any
        // reduced size for later clips. Name and description together may use 40% of itemSize, and
        // if their measured heights exceed that, both text sizes are scaled by the same ratio.
        // Example: itemSize 320 gives 128; heights of 80 and 80 sum to 160, so the ratio is 0.8
        // and 20px text becomes 16px.
        if (tvMain.getTag() == null || !tvMain.getTag().equals("checked")) {
            tvMain.setTag("checked");
            int cHeight = (int) (this.itemSize * 0.4f);// 40%宽度

            int mHeight = SystemManagers.getTextHeight(tvMain.getText().toString(), tvMain.getTextSize(),
                    res.getColor(R.color.font_white));
            int dHeight = SystemManagers.getTextHeight(tvDesc.getText().toString(), tvDesc.getTextSize(),
                    res.getColor(R.color.font_white));
            if (mHeight + dHeight > cHeight) {
                float ratio = (float) cHeight / (mHeight + dHeight);
                Log.d(TAG, "ratio:" + ratio);
                tvMain.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvMain.getTextSize() * ratio);
                tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvDesc.getTextSize() * ratio);

            }
            tvMain.setTag("checked");
        }
    }

    /**
     * Kinds of cell; their declaration order supplies the adapter's view type ids, so reordering
     * the constants changes those ids.
     */
    private enum ViewType {
        USER_FEED, MY_LIKED, ALL_POST, CHATTING, USER_CUSTOM
    }

    /**
     * Per-cell cache kept as the cell's tag; viewType decides whether the cell can be reused for
     * another item.
     */
    public class ViewHolder {
        public ImageView img;
        public TextView clipNameView;
        public TextView clipDescView;
        public ClipMeta clipMeta;
        public ViewType viewType;
    }

}
