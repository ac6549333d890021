/*
 * Flips vertically between pages of an adapter view, showing one adapter item at a time and
 * keeping a small window of neighbouring item views as children. A GestureDetector drag records
 * the gesture direction in firstOperationType and the drag offset in moveDistance. onLayout uses
 * both to slide the current page up or to pull the previous page down over it. Releasing past a
 * third of the content height, or flinging, flips to the adjacent item with a 300 ms
 * TranslateAnimation and shifts the window; shorter drags are laid back in place. Adapter data
 * changes rebuild the window around the clamped selection.
 */
package com.dormevio.zhiyue.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.LinkedList;

import junit.framework.Assert;

public class FlipPageNewView extends AdapterView<Adapter> {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    // 滑动操作过程中移动的距离
    private int moveDistance = 0;

    /**
     * 标识第一次按下的时间
     */
    private long firstDownTime;
    /**
     * 标识第一次操作的类型：0表示初始状态；小于0表示向下；大于0表示向上
     */
    private int firstOperationType = 0;

    /**
     * Keeps at most one detached view for reuse; any further released view is simply left out of
     * the cache.
     */
    private static final int MAX_RELEASED_VIEW_SIZE = 1;

    @ViewDebug.ExportedProperty
    private int flipOrientation;// 翻开方向：垂直或水平

    private GestureDetector gestureDetector;// 手势处理器
    private Adapter mAdapter;// 数据适配器
    private DataSetObserver adapterDataObserver;// 适配器数据更新观察者
    /**
     * Holds the adapter count, refreshed on setAdapter and on every data-set notification; all
     * position range checks use it instead of asking the adapter.
     */
    private int adapterDataCount = 0;// 适配器数据数量

    // 内部使用的Views缓存
    private final LinkedList<View> bufferedViews = new LinkedList<View>();

    // 被释放重复使用的Views缓存
    private final LinkedList<View> releasedViews = new LinkedList<View>();

    /**
     * Is -1 when the window is empty, which makes getSelectedView and getPrevView return null.
     */
    private int bufferIndex = -1;// bufferIndex position point to bufferedViews.
    /**
     * Differs from bufferIndex near the ends: position 0 sits at buffer index 0, but position 2
     * sits at buffer index 1.
     */
    private int adapterIndex = -1;// adapterindex point to adapterdata.

    // bufferedViews.size = sideBufferSize + 1 + sideBufferSize
    private int sideBufferSize = 1;
    /**
     * Set on every layout pass to a third of the content frame's height; an 1800 px frame gives
     * 600, so a slow release must be dragged more than 600 px to flip.
     */
    private int scrollThreshold;// 触发翻页的滚动最小距离

    private ViewFlipListener onViewFlipListener;// view翻开监听器

    public interface ViewFlipListener {
        /**
         * @param view     新的View
         * @param position 新的View所在的下标位置
         */
        void onViewFlipped(View view, int position);
    }

    public void setOnViewFlipListener(ViewFlipListener onViewFlipListener) {
        this.onViewFlipListener = onViewFlipListener;
    }

    public FlipPageNewView(Context context, int orientation) {
        super(context);
        init(context, orientation);
    }

    public FlipPageNewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlipPageNewView(Context context) {
        this(context, VERTICAL);
    }

    /**
     * The attribute-based constructors always start in VERTICAL orientation.
     */
    public FlipPageNewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, VERTICAL);
    }

    private void init(Context context, int orientation) {
        ViewConfiguration.get(getContext());
        this.flipOrientation = orientation;
        // The detector is fed from both onInterceptTouchEvent and onTouchEvent and calls back into
        // InternalGestureListener, which holds the drag and fling logic.
        this.gestureDetector = new GestureDetector(getContext(),
                new InternalGestureListener());// 创建手势处理器
    }


    // ==================================Layout====================================

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions come from the gesture state rather than from the arguments alone: every
        // buffered view fills this view's bounds except the one being dragged.
        scrollThreshold = getRootView().findViewById(android.R.id.content)
                .getHeight() / 3;
        if (bufferedViews.size() > 0) {
            View curView = getSelectedView();

            View preView = getPrevView();

            // 如果是向上翻开
            if (isFirstOperationUp()) {
                // On an upward drag moveDistance is positive, so the selected page is raised by it
                // and uncovers the next page, which lies beneath it in drawing order.
                if (curView != null) {
                    curView.layout(0, 0 - this.moveDistance, r - l,
                            b - t - this.moveDistance);
                }
                for (View bufferView : bufferedViews) {
                    if (bufferView == curView) continue;
                    bufferView.layout(0, 0, r - l, b - t);
                }
            } else if (isFirstOperationDown()) {// 如果是向下翻开
                // On a downward drag moveDistance is negative, so the previous page is placed one
                // height above the top and pulled down by it; a height of 1800 with moveDistance
                // -300 gives a span from -1500 to 300.
                if (preView != null) {
                    preView.setVisibility(View.VISIBLE);
                    preView.layout(0, preView.getHeight() * -1
                                    - this.moveDistance, r - l,
                            0 - this.moveDistance);
                }
                for (View bufferView : bufferedViews) {
                    if (bufferView == preView) continue;
                    bufferView.layout(0, 0, r - l, b - t);
                }
            } else {
                for (View bufferView : bufferedViews) {
                    // With no drag in progress, the previous page is parked just above the top
                    // edge so that a later downward drag can slide it in.
                    if(bufferView==preView){
                        bufferView.layout(0, t - b, r - l, 0);
                    }else{
                        bufferView.layout(0, 0, r - l, b - t);
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Each buffered child gets the same measure specs as this view, so all pages are measured
        // alike.
        for (View bufferView : bufferedViews) {
            bufferView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 获取当前View翻开监听器
     */
    public ViewFlipListener getOnViewFlipListener() {
        return onViewFlipListener;
    }

    // =======================Respone to gesture operation========================
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When the detector leaves an ACTION_UP unconsumed, as after a slow drag that is not a
        // fling, actionUp settles the page. A fling is settled in onFling instead. Because
        // onScroll returns true, interception starts at the first scroll, and later events of the
        // gesture come to onTouchEvent.
        boolean result = gestureDetector.onTouchEvent(event);
        if (!result && event.getAction() == MotionEvent.ACTION_UP) {
            actionUp();
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = gestureDetector.onTouchEvent(event);
        if (!result && event.getAction() == MotionEvent.ACTION_UP) {
            actionUp();
        }
        return result;
    }

    /**
     * Decides what a slow release does from the gesture direction and moveDistance. With a
     * threshold of 600, an upward drag of 700 flips to the next item when one is buffered, while
     * 400 lays the current page back. A downward drag needs moveDistance below -600 to flip back.
     * It returns false only when no drag direction was recorded.
     */
    private boolean actionUp() {
        boolean result = true;
        if (isFirstOperationUp()) {
            if (moveDistance > 0) {
                if (moveDistance > scrollThreshold) {
                    if (hasNextView()) {
                        // flip to the next view
                        flippedToView(adapterIndex + 1);
                    } else {// the current view is the last one, restore it
                        recoverCurrentViewByAnimation();
                    }
                } else {// not moved far enough, restore the current view
                    recoverCurrentViewByAnimation();
                }
            }
        } else if (isFirstOperationDown()) {
            if (moveDistance < 0) {
                if (moveDistance < scrollThreshold * -1) {
                    if (hasPreView()) {
                        // flip back to the previous view
                        flippedToView(adapterIndex - 1);
                    }
                } else {
                    recoverPrevViewByAnimation();
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    // 恢复当前View
    private void recoverCurrentViewByAnimation() {
        // Clearing moveDistance and the direction before requesting layout makes onLayout put the
        // pages back in their resting positions in one pass.
        View curView = this.getSelectedView();
        if (curView != null) {
            resetMoveDistance();
            resetFirstOperationType();
            curView.requestLayout();
        }
    }

    // 恢复前一个View
    private void recoverPrevViewByAnimation() {
        final View preView = getPrevView();
        if (preView != null) {
            resetMoveDistance();
            resetFirstOperationType();
            // The previous page is hidden again as well as moved back above the top edge, because
            // onLayout made it visible when the downward drag began.
            preView.setVisibility(View.INVISIBLE);
            preView.requestLayout();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // ===================Adapter-related stuff========================
    @Override
    public Adapter getAdapter() {
        return this.mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        setAdapter(adapter, 0);
    }

    public void setAdapter(Adapter adapter, int initialPosition) {

        // The old adapter's observer is removed first so its later notifications no longer rebuild
        // this view; if an adapter was set before, its children and caches are dropped too.
        if (mAdapter != null && adapterDataObserver != null) {
            mAdapter.unregisterDataSetObserver(adapterDataObserver);
        }
        if (mAdapter != null) {
            resetView();
        }

        mAdapter = adapter;

        // A fresh observer is registered for each adapter. A selection is made only when data
        // exists, because setSelection asserts that the position lies within the count; an empty
        // adapter leaves no children.
        if (mAdapter != null) {
            adapterDataCount = adapter.getCount();
            adapterDataObserver = new MyDataSetObserver();
            mAdapter.registerDataSetObserver(adapterDataObserver);

            if (adapterDataCount > 0) {
                setSelection(initialPosition);
            }
        }
    }

    private void resetView() {
        // Returns to the no-selection state: both caches are empty and both indices are at -1,
        // with all children removed without an immediate layout request.
        adapterDataCount = 0;
        bufferedViews.clear();
        releasedViews.clear();
        bufferIndex = -1;
        adapterIndex = -1;
        removeAllViewsInLayout();

        // Redraw the whole view after the adapter changes.
        invalidate();
    }

    @Override
    public View getSelectedView() {
        View result = null;
        // Returns null when nothing is selected (bufferIndex -1) or the index lies outside the
        // window.
        if (bufferIndex < bufferedViews.size() && bufferIndex >= 0) {
            result = bufferedViews.get(bufferIndex);
        }
        return result;
    }

    /**
     * Get the view before selected view.
     *
     * @return Null if not exists
     */
    public View getPrevView() {
        View result = null;
        if (bufferIndex - 1 >= 0) {
            result = bufferedViews.get(bufferIndex - 1);
        }
        return result;
    }

    /**
     * Get the view after selected view.
     *
     * @return Null if not exists
     */
    public View getNextView() {
        View result = null;
        // Neighbours are read from the buffer, not from the adapter, so they are null at either
        // end of the data.
        if (bufferIndex + 1 < bufferedViews.size()) {
            result = bufferedViews.get(bufferIndex + 1);
        }
        return result;
    }

    @Override
    public void setSelection(int position) {
        // Rebuilds the window from scratch around the position. Old views are released first so
        // one of them can be reused, then the selected view and up to sideBufferSize neighbours
        // per side are fetched. With five items, position 0 yields [item0, item1] and bufferIndex
        // 0, while position 2 yields [item1, item2, item3] and bufferIndex 1.
        if (mAdapter != null) {
            // An out-of-range position fails the JUnit assertion and throws AssertionFailedError,
            // so callers must keep 0 <= position < adapterDataCount.
            Assert.assertTrue("Invalid selection position: " + position,
                    position >= 0 && position < adapterDataCount);

            releaseViews();
            View newSelected = viewFromAdapter(position, true);
            bufferedViews.add(newSelected);

            for (int dir = 1; dir <= sideBufferSize; dir++) {
                int whichWayToExpand_L = position - dir;
                int whichWayToExpand_R = position + dir;
                // Previous items are appended at the end of the child list so they draw above the
                // selected page, while next items go to child index 0 so they draw beneath it; the
                // flip slides rely on this stacking.
                if (whichWayToExpand_L >= 0) {
                    View left = viewFromAdapter(whichWayToExpand_L, false);
                    bufferedViews.addFirst(left);
                }
                if (whichWayToExpand_R < adapterDataCount) {
                    View right = viewFromAdapter(whichWayToExpand_R, true);
                    bufferedViews.addLast(right);
                }
            }

            // bufferIndex is looked up only after both sides are filled, because each addFirst
            // shifts the selected view one place to the right.
            bufferIndex = bufferedViews.indexOf(newSelected);
            adapterIndex = position;
            requestLayout();

            // Only the selected page starts visible; its neighbours are laid out but stay
            // invisible until a drag or flip reveals them.
            updateVisibleView(bufferIndex);
        }
    }

    @Override
    public int getSelectedItemPosition() {
        return adapterIndex;
    }

    // If given view is recyclable, save it to
    // release Stack. Otherwise just drop it.
    private void releaseViews() {
        // Detaches every buffered view from this parent without destroying it; only as many as
        // MAX_RELEASED_VIEW_SIZE allows are kept in releasedViews for reuse.
        for (View view : bufferedViews) {
            releaseView(view);
        }
        bufferedViews.clear();
        bufferIndex = -1;
        adapterIndex = -1;
    }

    private void releaseView(View view) {
        // Detaching rather than removing leaves the view ready to be attached again by
        // setupAdapterView.
        Assert.assertNotNull(view);
        detachViewFromParent(view);
        addReleasedView(view);
    }

    private void addReleasedView(View view) {
        Assert.assertNotNull(view);
        if (releasedViews.size() < MAX_RELEASED_VIEW_SIZE) {
            releasedViews.add(view);
        }
    }

    private View viewFromAdapter(final int which_view, boolean addToTop) {
        Assert.assertNotNull(this.mAdapter);

        View recycledView = null;
        // The first released view, if any, is offered to the adapter as the convert view; whether
        // the adapter hands back that same object decides how the result is attached.
        if (!releasedViews.isEmpty()) {
            recycledView = releasedViews.removeFirst();
        }

        final View view = mAdapter.getView(which_view, recycledView, this);
        setupAdapterView(view, addToTop, (view == recycledView));

        return view;
    }

    private void setupAdapterView(View view, boolean addToTop,
                                  boolean isLayoutRequired) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view with no layout params fills this view through default MATCH_PARENT frame params.
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, 0);
        }

        // A reused view is re-attached after its earlier detachViewFromParent. A new view is added
        // instead, with addToTop choosing child index 0 (drawn first, underneath) over the end of
        // the list (drawn last, on top).
        if (isLayoutRequired) {
            attachViewToParent(view, addToTop ? 0 : getChildCount(), lp);
        } else {
            int where = getChildCount();
            if (addToTop) {
                where = 0;
            }
            addViewInLayout(view, where, lp, true);
        }
    }

    private void updateVisibleView(int before) {
        // This also clears isAnimationing, so every call, including the one from setSelection,
        // re-enables flipping; the view at the given buffer index becomes the only visible child.
        isAnimationing = false;
        for (int index = 0; index < bufferedViews.size(); index++) {
            bufferedViews.get(index).setVisibility(
                    before == index ? View.VISIBLE : View.INVISIBLE);
        }
    }

    void flippedToView(int toPosition) {
        // Only an adjacent position is honoured, and nothing happens while an animation runs or
        // when the target is out of range; a jump of two or more positions is ignored here and
        // must go through setSelection.
        if (isAnimationing) return;
        if (toPosition < 0 || toPosition >= adapterDataCount) return;
        if (toPosition == adapterIndex + 1) {
            if (adapterIndex < adapterDataCount - 1) {
                flippedToNextByAnimation();
            }
        } else if (toPosition == adapterIndex - 1) {
            if (adapterIndex > 0) {
                flippedToPrevByAnimation();
            }
        }
    }

    /**
     * Set when a flip animation starts and cleared when it ends or when the window is rebuilt;
     * while it is true, scrolls and flings are consumed without effect and flippedToView returns
     * at once.
     */
    private boolean isAnimationing = false;

    private void flippedToPrevByAnimation() {
        // moveDistance is cleared up front, but the direction is kept until the animation ends, so
        // onLayout keeps treating the gesture as downward in the meantime.
        resetMoveDistance();
        adapterIndex--;
        // Memory recycled
        if (bufferIndex - 1 >= 0) {

            final View preView = bufferedViews.get(bufferIndex - 1);

            final View curView = bufferedViews.get(bufferIndex);

            // The window shifts one item toward the start: a buffered next view is released, and
            // item adapterIndex - 1 is fetched to the front when it exists. With five items at
            // position 3, [item2, item3, item4] becomes [item1, item2, item3], and bufferIndex
            // stays 1, now pointing at item2.
            if (bufferIndex < bufferedViews.size() - 1) {
                View lastView = bufferedViews.removeLast();
                releaseView(lastView);
            }

            if (adapterIndex - sideBufferSize >= 0) {
                View newAddedView = viewFromAdapter(
                        adapterIndex - sideBufferSize, false);
                newAddedView.setVisibility(View.INVISIBLE);
                bufferedViews.addFirst(newAddedView);
            }

            bufferIndex = bufferedViews.indexOf(curView) - 1;
            requestLayout();

            // getTop is read before the requested layout pass runs, so the slide starts where the
            // drag left the page, for example -1500, and ends at its layout position 0; fill-after
            // holds the final frame.
            float fromYDelta = 1.0f * preView.getTop();
            float toYDelta = 0f;
            Animation animation = new TranslateAnimation(0, 0, fromYDelta,
                    toYDelta);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(300);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimationing = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // On completion the listener is detached and the animation cleared, then only
                    // the new selected page stays visible and the direction returns to neutral.
                    animation.setAnimationListener(null);
                    preView.clearAnimation();
                    updateVisibleView(bufferIndex);
                    animation.cancel();
                    resetFirstOperationType();
                    requestLayout();
                    isAnimationing = false;
                }
            });
            preView.startAnimation(animation);
        }
    }

    private void flippedToPrevDirectly() {
        // Shifts the window the same way as flippedToPrevByAnimation but applies it at once, so
        // the previous page becomes current in a single layout with no transition.
        adapterIndex--;

        View curView = bufferedViews.get(bufferIndex);
        if (bufferIndex < bufferedViews.size() - 1) {
            View lastView = bufferedViews.removeLast();
            releaseView(lastView);
        }

        if (adapterIndex - sideBufferSize >= 0) {
            View newAddedView = viewFromAdapter(adapterIndex - sideBufferSize,
                    false);
            bufferedViews.addFirst(newAddedView);
        }

        bufferIndex = bufferedViews.indexOf(curView) - 1;
        requestLayout();

        updateVisibleView(bufferIndex);
    }

    private void flippedToNextByAnimation() {
        resetMoveDistance();
        adapterIndex++;
        View curView = bufferedViews.get(bufferIndex);// 当前屏幕顶端显示的view
        if (bufferIndex + 1 < bufferedViews.size()) {

            final View nextView = bufferedViews.get(bufferIndex + 1);// 缓冲中下一个view

            // The removal applies only when a view precedes the current one; at the first position
            // the buffer simply grows by one at the end.
            if (bufferIndex > 0) {
                // release top item when screen scroll to third page, reduce
                // memory usage.
                // i.e.
                // AdaptorData[i]
                // AdaptorData[i + 1]:Screen Head
                // AdaptorData[i + 2]:Scroll center;
                // AdaptorData[i + 3]
                // -->
                // AdaptorData[i]:Release it. reduce memory usage.
                // AdaptorData[i + 1]
                // AdaptorData[i + 2]:Screen Head
                // AdaptorData[i + 3]:Scroll center
                // AdaptorData[i + 4]
                View firstView = bufferedViews.removeFirst();
                releaseView(firstView);
            }
            if (adapterIndex + sideBufferSize < adapterDataCount) {
                // buttom add next item below scrolled end.
                // AdaptorData[i + 2]:Screen Head
                // AdaptorData[i + 3]:Scroll center
                // AdaptorData[i + 4] :prepare for scroll. <-add
                // add next item to sideBufferSize bottom,for scroll prepare.
                View newAddedView = viewFromAdapter(adapterIndex
                        + sideBufferSize, true);
                bufferedViews.addLast(newAddedView);
            }
            // With five items at position 2, [item1, item2, item3] becomes [item2, item3, item4];
            // the old current view item2 now sits at index 0, so bufferIndex becomes 1 and points
            // at item3.
            bufferIndex = bufferedViews.indexOf(curView) + 1;
            requestLayout();

            // The old page slides from its dragged top to one full height above its layout
            // position, for example from -700 to -1800, uncovering the next page beneath it;
            // fill-after keeps it off screen until updateVisibleView hides it.
            float fromYDelta = 1.0f * curView.getTop();
            float toYDelta = 1.0f * curView.getHeight();
            toYDelta = -toYDelta;
            Animation animation = new TranslateAnimation(0, 0, fromYDelta,
                    toYDelta);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(300);
            animation.setFillAfter(true);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimationing = true;
                    // The next page is made visible as the slide starts, so it already shows under
                    // the page moving away.
                    nextView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animation.setAnimationListener(null);
                    curView.clearAnimation();
                    animation.cancel();
                    updateVisibleView(bufferIndex);
                    resetFirstOperationType();
                    isAnimationing = false;
                }
            });
            curView.startAnimation(animation);
        }
    }

    /**
     * Shifts the window forward like flippedToNextByAnimation and shows the new page without a
     * transition.
     */
    private void flippedToNextDirectly() {
        adapterIndex++;
        View curView = bufferedViews.get(bufferIndex);
        if (bufferIndex > 0) {
            View firstView = bufferedViews.removeFirst();
            releaseView(firstView);
        }
        if (adapterIndex + sideBufferSize < adapterDataCount) {
            View newAddedView = viewFromAdapter(adapterIndex + sideBufferSize,
                    true);
            bufferedViews.addLast(newAddedView);
        }
        bufferIndex = bufferedViews.indexOf(curView) + 1;
        requestLayout();

        updateVisibleView(bufferIndex);
    }

    // Handle data changed event.
    private void onDataChanged() {
        // Rebuilds the window after any data change and keeps the current position when it still
        // exists. At position 7 with a new count of 5 the selection moves to 4; with no prior
        // selection it starts at 0; an empty adapter leaves nothing selected.
        adapterDataCount = mAdapter.getCount();
        int newIndex = 0;
        if (adapterIndex < 0) {
            newIndex = 0;
        } else {
            newIndex = Math.min(adapterIndex, adapterDataCount - 1);
        }
        // Views are released before the count check, so an adapter that became empty leaves an
        // empty window behind.
        releaseViews();
        if (adapterDataCount > 0) {
            setSelection(newIndex);
        }
    }

    /**
     * Change and invalidation notifications both lead to the same full rebuild.
     */
    private class MyDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    }

    // ================================Listener for gesture
    // operation====================================
    private class InternalGestureListener implements
            GestureDetector.OnGestureListener {

        /**
         * Holds the y of the previous scroll event; the fling checks compare it with the final
         * touch point to learn which way the finger was last moving.
         */
        private float mLastMotionY;

        @Override
        public boolean onDown(MotionEvent e) {
            // Remembers the gesture's down time so onScroll can tie its scrolls to this gesture;
            // returning false keeps the down event from being intercepted, so children still
            // receive it.
            firstDownTime = e.getDownTime();
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Nothing to do
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // Scrolls that arrive during a flip animation are swallowed so they cannot move pages
            // mid-slide.
            if (isAnimationing) {
                return true;
            }
            // GestureDetector reports distanceY as the previous y minus the current y, so this sum
            // is the y of the previous event.
            mLastMotionY = e2.getY() + distanceY;
            boolean isFirstDown = e1 != null && e1.getDownTime() == firstDownTime;
            // only the scroll belonging to the latest down event sets the
            // operation type
            if (isFirstDown && e1 != null && e2 != null) {
                // The direction is the total displacement from the down point and is rewritten on
                // every scroll of the gesture: a finger moving from y 900 to 600 gives 300, an
                // upward drag.
                firstOperationType = (int) (e1.getY() - e2.getY());
            }

            if (e1 == null || e2 == null) return false;
            // slide up
            if (e1.getY() - e2.getY() > 0) {
                // The finger is above its start point, so the selected page is dragged up by the
                // displacement, but only when a next page exists to reveal; requestLayout on the
                // child propagates up to this view's onLayout.
                View curView = getSelectedView();

                View nextView = getNextView();
                if (nextView != null) {
                    nextView.setVisibility(View.VISIBLE);// 显示下一个view.
                    moveDistance = (int) (e1.getY() - e2.getY());
                    curView.requestLayout();
                }
            } else if (bufferIndex - 1 >= 0) {
                View preView = getPrevView();
                if (preView != null) {
                    moveDistance = (int) (e1.getY() - e2.getY());
                    preView.requestLayout();
                }
            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            // Nothing to do
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // Do flip motion here
            if (isAnimationing) return true;
            if (e1 == null || e2 == null) return false;
            // A fling flips without checking the threshold. The overall direction picks which page
            // is in play, and the direction of the last movement decides between flipping and
            // laying that page back. An upward drag that ends moving up flips forward, and one
            // that ends moving down returns the current page.
            if (isFirstOperationUp()) {
                if (isFlingUp(e1, e2)) {
                    if (hasNextView()) {
                        flippedToView(adapterIndex + 1);
                    } else {
                        recoverCurrentViewByAnimation();
                    }
                } else if (isFlingDown(e1, e2)) {
                    recoverCurrentViewByAnimation();
                }
            } else if (isFirstOperationDown()) {
                if (isFlingUp(e1, e2)) {
                    recoverPrevViewByAnimation();
                } else if (isFlingDown(e1, e2)) {
                    if (hasPreView()) {
                        flippedToView(adapterIndex - 1);
                    }
                }
            }
            // Returning true marks the up event as handled, so actionUp does not run for this
            // release.
            return true;
        }

        /**
         * True when the final point lies above the previous one, meaning the finger was still
         * moving up; equal positions count as neither up nor down.
         */
        private boolean isFlingUp(MotionEvent e1, MotionEvent e2) {
            return mLastMotionY - e2.getY() > 0;
        }

        private boolean isFlingDown(MotionEvent e1, MotionEvent e2) {
            return e2.getY() - mLastMotionY > 0;
        }
    }

    // 是否为向上翻开
    private boolean isFirstOperationUp() {
        return firstOperationType > 0;
    }

    // 是否为向下翻开
    private boolean isFirstOperationDown() {
        return firstOperationType < 0;
    }

    // 重置第一次翻页状态
    private void resetFirstOperationType() {
        firstOperationType = 0;
    }

    // 重置移动距离
    private void resetMoveDistance() {
        moveDistance = 0;
    }

    // 是否有下一个view
    private boolean hasNextView() {
        return getNextView() != null;
    }

    // 是否有前一个view
    private boolean hasPreView() {
        return getPrevView() != null;
    }
}
