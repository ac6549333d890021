/*
 * Inflates a list footer holding a label and a progress bar and drives it through four states.
 * Each public setter delegates to FooterHolder, which records the FooterStat and switches the
 * label text, its visibility and the progress bar together. setStat dispatches a stored state back
 * to the matching setter. isLoading reports LOADING so callers can avoid starting a second load.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

public class LoadMoreListFooterView {

	public static enum FooterStat {
		NODATA, HAS_MORE, NO_MORE, LOADING
	}

	private class FooterHolder {
		/**
		 * Starts as NODATA, while the constructor puts the more text on the label.
		 */
		FooterStat stat = FooterStat.NODATA;
		final TextView loadMoreTextView;
		final ProgressBar loadMoreProgress;

		public FooterHolder(TextView loadMoreTextView, ProgressBar loadMoreProgress) {
			this.loadMoreTextView = loadMoreTextView;
			this.loadMoreTextView.setText(R.string.more);
			this.loadMoreProgress = loadMoreProgress;
			this.loadMoreProgress.setVisibility(View.GONE);
		}

		public void reset() {
			stat = FooterStat.NODATA;
			loadMoreTextView.setText(R.string.no_article_message);
			loadMoreTextView.setVisibility(View.VISIBLE);
			loadMoreProgress.setVisibility(View.GONE);
		}

		public void setLoadingMore() {
			stat = FooterStat.LOADING;
			loadMoreTextView.setVisibility(View.GONE);
			loadMoreProgress.setVisibility(View.VISIBLE);
		}

		public boolean isLoadingMore() {
			return stat == FooterStat.LOADING;
		}

		public FooterStat getStat() {
			return stat;
		}

		public void setMore() {
			// reset runs first so that, coming from LOADING, the label is shown again and the
			// progress bar hidden; the stat and text are then overwritten.
			reset();
			stat = FooterStat.HAS_MORE;
			loadMoreTextView.setText(R.string.more);
		}

		public void setNoMoreData() {
			reset();
			stat = FooterStat.NO_MORE;
			loadMoreTextView.setText(R.string.no_more);
		}

		public void setNoData() {
			reset();
			stat = FooterStat.NODATA;
			loadMoreTextView.setText(R.string.no_article_message);
		}
	}

	FooterHolder footerHolder;
	View footer;

	public LoadMoreListFooterView(Context context, int resource, ViewGroup root) {
		 // View.inflate attaches the layout to a non-null root and returns that root, so footer is
		 // then the parent rather than the inflated layout; with null it is the layout itself.
		 footer = View.inflate(context, resource, root);
		 
		 footerHolder = new FooterHolder(
					(TextView) footer.findViewById(R.id.load_more),
					(ProgressBar) footer.findViewById(R.id.load_more_img));
	}
	
	public void setOnClickListener(View.OnClickListener listener){
		footer.setOnClickListener(listener);
	}
	
	public void setLoadingMore(){
		footerHolder.setLoadingMore();
	}

	public void reset(){
		footerHolder.reset();
	}
	
	public void setNoData(){
		footerHolder.setNoData();
	}
	public void setMore(){
		footerHolder.setMore();
	}
	public void setNoMoreData(){
		footerHolder.setNoMoreData();
	}
	
	public View getRouteView(){
		return footer;
	}
	
	public boolean isLoading(){
		return footerHolder.isLoadingMore();
	}
	
	public FooterStat getStat(){
		return footerHolder.getStat();
	}
	
	public void setStat(FooterStat stat){
		// A null stat throws from the switch.
		switch(stat){
		case NODATA:
			setNoData();
			break;
		case HAS_MORE:
			setMore();
			break;
		case NO_MORE:
			setNoMoreData();
			break;
		case LOADING:
			setLoadingMore();
			break;
		}
	}
}
