/*
 * Owns the grid view: it inflates a layout holding a multi-column pull-to-refresh list, adds a
 * footer that shows either a load-more spinner or a no-more message, and builds an adapter sized
 * by the list's column count. The frame event calls it to show or end refresh and load-more states
 * and to bind data. Its pull-to-refresh and load-more listeners call back into the frame event.
 * setData attaches the adapter and puts the view into the parent, while notifyDataSetChanged only
 * swaps the adapter's data and redraws.
 */
package com.dormevio.zhiyue.android.view.activity.main.grid;

import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.MultiColumnPullToRefreshListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

public class MainGridViewController {

	private static final String TAG = "MainGridViewController";
	
	private static final int LAYOUT_RES = R.layout.main_grid;
	
	final MainFrameContext context;
	final IMainFrameEvent frameEvent;
	final IMainFrameStatus frameStatus;
	
	final ViewGroup viewParent;
	
	final View view;

	MultiColumnPullToRefreshListView gridView;
	/** The content to display in as the footer */
	View footerView;
	
	MainGridAdapter gridAdapter;
	
	public MainGridViewController(MainFrameContext context, IMainFrameEvent frameEvent,  IMainFrameStatus frameStatus, ViewGroup viewParent, boolean needTitle){

		this.context = context;
		this.frameEvent = frameEvent;
		this.frameStatus = frameStatus;
		this.viewParent = viewParent;

		//创建根级别的主视图
		view = context.getInflater().inflate(LAYOUT_RES, null);

		gridView = (MultiColumnPullToRefreshListView) view.findViewById(R.id.main_grid);
		
		footerView = context.getInflater().inflate(R.layout.in_grid_footer_item, null);

		gridView.setSelector(R.drawable.selector_main_griditem);
		gridView.setShowLastUpdatedText(true);
		// The footer is added as not selectable, so tapping it does not fire the item click
		// listener.
		gridView.addFooterView(footerView, null, false);
		
		gridAdapter = new MainGridAdapter(context, gridView.getColumnCount(), needTitle);
	}
	
	public void setRefreshing(){
		Log.d(TAG, "setRefreshing");
		
		gridView.setRefreshing();	
		// frameStatus is kept in step with the list; onRefreshComplete sets it back to false.
		frameStatus.setRefreshing(true);
	}
	
	public void setRefreshingView() {
		// Removing the listener before entering the refreshing state keeps a refresh callback from
		// reaching frameEvent.refresh(false) while a load is running; onRefreshComplete reinstalls
		// it.
		gridView.setOnRefreshListener(null);
		setRefreshing();		
	}
	
	public boolean isRefreshing(){
		return gridView.isRefreshing();
	}
	
    /** UI响应刷新事件，让外界去完成刷新功能、刷新过后的操作。为了避免回调，这里应该先设置前者，在load方法执行完毕后，再设置回本对象。	 */
    MultiColumnPullToRefreshListView.OnRefreshListener mRefreshListener = new MultiColumnPullToRefreshListView.OnRefreshListener() {

        public void onRefresh() {
        	Log.d(TAG, "isLoadingMoreComplete:" + gridView.isLoadingMoreComplete());
        	// A pull while a load-more is still running is ended at once instead of starting a
        	// second fetch.
        	if(gridView.isLoadingMoreComplete())
        		frameEvent.refresh(false);
        	else {
        		onRefreshComplete();
        	}
        }
    };	
    
    /**
     * 刷新结束
     */
    public void onRefreshComplete(){
    	Log.d(TAG, "onRefreshComplete");
    	frameStatus.setRefreshing(false);
    	
    	gridView.onRefreshComplete();
    	gridView.setOnRefreshListener(mRefreshListener);
    	
    	hideFooter();
    }
    
    /**
     * 将外来的数据放到视图中显示
     * 
     * @param cardLink
     * @param showType
     * @param goTop
     */
    public void notifyDataSetChanged(final CardLink cardLink, CardLink.ShowType showType, boolean goTop) {
    	Log.d(TAG, "notifyDataSetChanged(CardLink cardLink, CardLink.ShowType showType, boolean goTop)");
    	
		resetListData(cardLink, showType);
    	gridAdapter.notifyDataSetChanged();
    	
    	//当需要goTop（通常是第一次显示，此时值得GridView显示的是新数据）时，且有数据时去go
    	if(goTop) {
    		// Scrolls only when the new data has items.
    		if(cardLink.atomSize() > 0)
    			gridView.scrollTo(0, 0);
    	}
    }
    
    public void clear(boolean sameShowType) {
    	
    	// Pending image requests are cancelled and image views recycled before the data or view is
    	// dropped.
    	context.getImageFetcher().cancelAll();
    	
    	ImageWorker.recycleImageViewChilds(gridView);
    	
    	
    	// 如果重用，只去释放可能得View资源
    	if(sameShowType)
    		gridAdapter.clear();
    	else {
    		// 如果可以，去释放可能的视图资源
    		viewParent.destroyDrawingCache();
    		viewParent.removeAllViews();
    	}
    	
    }
    
    public void setData(final CardLink cardLink, CardLink.ShowType showType){
    	
   		resetListData(cardLink, showType);
    	// The adapter is attached here rather than in the constructor, so the grid shows nothing
    	// until the first setData.
    	gridView.setAdapter(gridAdapter);
    	
    	Log.d(TAG, "setData(final CardLink cardLink, CardLink.ShowType showType) notifyDataSetChanged()");
    	gridAdapter.notifyDataSetChanged();
    	
    	
    	// Replaces whatever the parent held with this grid, filling the parent.
    	viewParent.destroyDrawingCache();
    	viewParent.removeAllViews();
    	viewParent.addView(view, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
    }
    
    private void resetListData(final CardLink cardLink, CardLink.ShowType showType) {
    	gridAdapter.setData(	cardLink );

		
		//重置FOOTER
		hideFooter();
		
    	// Listeners are set on each data reset; the click listener captures this call's cardLink,
    	// so clicks resolve against the latest data.
    	gridView.setOnRefreshListener(mRefreshListener);
    	gridView.setOnLoadMoreListener(mLoadMoreListener);
    	
    	gridView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// The list's position is one past the atom index, so position 1 opens atom 0.
				frameEvent.gotoArticle(cardLink.getAtom(position - 1));
			}
		});    	
    }
    
    MultiColumnListView.OnLoadMoreListener mLoadMoreListener = new MultiColumnListView.OnLoadMoreListener(){

 		@Override
 		public void onLoadMore() {
 			// Load-more is ignored while a refresh runs, and the list's load-more state is ended
 			// at once.
 			if(!isRefreshing()){
 				resetFooter();
 				frameEvent.loadMore();
 			}
 			else
 				onLoadMoreComplete();
 		}
    	
     };
     
     public void onLoadMoreComplete(){
     	gridView.onLoadMoreComplete();
     	hideFooter();
     }
     
     /**
      * The footer has three states: resetFooter shows the spinner, hideFooter shows nothing, and
      * onNoMoreToLoad shows the message. INVISIBLE keeps the footer's space in each case.
      */
     public void resetFooter(){
     	footerView.findViewById(R.id.load_more_progress).setVisibility(View.VISIBLE);
     	footerView.findViewById(R.id.no_more_msg).setVisibility(View.INVISIBLE);    	
     }
     
     public void hideFooter(){
     	footerView.findViewById(R.id.load_more_progress).setVisibility(View.INVISIBLE);
     	footerView.findViewById(R.id.no_more_msg).setVisibility(View.INVISIBLE);
     }
     
     public void onNoMoreToLoad(){
      	footerView.findViewById(R.id.load_more_progress).setVisibility(View.INVISIBLE);
      	footerView.findViewById(R.id.no_more_msg).setVisibility(View.VISIBLE);     	
     }
}
