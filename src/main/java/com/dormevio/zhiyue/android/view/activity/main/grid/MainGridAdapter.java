/*
 * Supplies the cells of a multi-column grid from a CardLink given through setData; each cell shows
 * an article's main image fitted to a fixed column width, an optional title, a hit count and an
 * image count. getView either inflates a new cell and stores a GridViewHolder in its tag, or
 * reuses a recycled cell after releasing its old image and text. The item count stays zero until
 * setData is called, and clear drops the data and notifies the list.
 */
package com.dormevio.zhiyue.android.view.activity.main.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.huewu.pla.lib.internal.PLA_AbsListView;

public class MainGridAdapter extends BaseAdapter {

	private static final String TAG = "MainGridAdapter";
	
	final MainFrameContext context;
	final int gridItemWidth;
	final boolean needTitle;

	public MainGridAdapter(MainFrameContext context, int collumCount, boolean needTitle){
		
		this.context = context;
		int space = context.getResources().getDimensionPixelSize(R.dimen.grid_item_spacing) * 2;	//间距分左右，因此乘2
		// Screen width minus three doubled spacings, then split evenly by column; e.g. spacing 4px
		// gives space 8, so a 720px screen leaves 696px, and 2 columns give gridItemWidth 348.
		int gridWidth = context.getDisplayMetrics().widthPixels - space * 3;
		gridItemWidth = gridWidth / collumCount;
		this.needTitle = needTitle;

	}
	
	private CardLink cardData;
	
	@Override
	public int getCount() {
		// With no data the grid is empty; getItem and getView have no such null check, so they
		// rely on setData having been called first.
		return cardData == null ? 0 : cardData.atomSize();
	}

	@Override
	public Object getItem(int position) {
		return cardData.getAtom(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//销毁convertView中原有的ImageView的资源
		
		Log.d(TAG, "getView(final int position, View convertView, ViewGroup parent)");

		//没有convertView，创建新的
		GridViewHolder viewHolder;
		if(convertView == null){
			// The holder caches the child views found once here, so reused cells skip the
			// findViewById lookups.
			convertView = context.getInflater().inflate(R.layout.in_grid_item, null);
			viewHolder = new GridViewHolder(convertView);
			convertView.setTag(viewHolder);
			
		}
		else {
			//有convertView，则释放其中的对等重要资源
			//然后重用
			viewHolder = (GridViewHolder) convertView.getTag();
			
			// Releasing first keeps a reused cell from briefly showing the previous article's
			// image or text.
			releaseView(viewHolder);
		}
		
		CardMetaAtom article = cardData.getAtom( position );
		// GONE rather than INVISIBLE, so a hidden title takes no height in the cell.
		if(needTitle){
			viewHolder.content.setText(article.getArticleTitle());
			viewHolder.content.setVisibility(View.VISIBLE);
		}
		else
			viewHolder.content.setVisibility(View.GONE);
		viewHolder.setHitCount(article.getHotCount());
		
		ImageInfo imageInfo = article.getArticle().getMainImageInfo();
		if (imageInfo != null) {
			// The draw info gives two sizes: one for the fetch request and one for the cell's
			// layout, both derived from the image's own width and height against gridItemWidth.
			ImageUtils.ImageDrawInfo drawInfo = ImageUtils.fixWidthOptimizeDrawInfoForStart(imageInfo.getWidth(), imageInfo.getHeight(), gridItemWidth);

			context.getImageFetcher().loadImage(imageInfo.getImageId(), 
											drawInfo.imageFetcherWidth, 
											drawInfo.imageFetcherHeight, 
											viewHolder.image);
			
			viewHolder.setImageCount(article.getArticle().getContent().getImageInfos().size());

			// Sets the cell's height from the image's proportions; when there is no main image
			// this is skipped, so a reused cell keeps whatever layout params it already had.
			PLA_AbsListView.LayoutParams layoutParams = new PLA_AbsListView.LayoutParams(drawInfo.imageWidth, drawInfo.imageHeight);
			convertView.setLayoutParams(layoutParams);
		}
		else {
			Log.d(TAG, "mainImageInfo == NULL, articleId = " + article.getArticleId());
		}
		
		return convertView;
	}
	
	private void releaseView(GridViewHolder viewHolder) {
		// recycle the image view for reuse
		ImageWorker.recycleImageViewChilds(viewHolder.image);
		// free the text of the text views for reuse
		ViewUtils.recycleTextView(viewHolder.content);
		ViewUtils.recycleTextView(viewHolder.imageCount);
		ViewUtils.recycleTextView(viewHolder.hitCount);
	}
	
	private class GridViewHolder {
		
		GridViewHolder(View v){
			image = (ImageView) v.findViewById(R.id.grid_img);
			infobox = (ViewGroup) v.findViewById(R.id.grid_infobox);
			content = (TextView) v.findViewById(R.id.grid_text);
			imageCount = (TextView) v.findViewById(R.id.grid_count);
			hitCount = (TextView) v.findViewById(R.id.hit_count_num);
			hitCountIco = (ImageView) v.findViewById(R.id.hit_count_ico);
		}
		
		ImageView image;
		ViewGroup infobox;
		TextView content;
		TextView imageCount;
		TextView hitCount;
		ImageView hitCountIco;			
		
		void setHitCount(int count){
			// A count of zero or less hides both the number and its icon.
			if(count > 0) {
				hitCount.setText("" + count);
				hitCount.setVisibility(View.VISIBLE);
				hitCountIco.setVisibility(View.VISIBLE);
			}
			else {
				hitCount.setVisibility(View.GONE);
				hitCountIco.setVisibility(View.GONE);
			}
		}
		
		void setImageCount(int count){
			if(count > 0) {
				// The count is formatted into the main_grid_count string resource.
				imageCount.setText(String.format(context.getResources().getString(R.string.main_grid_count), count));
				imageCount.setVisibility(View.VISIBLE);
			}
			else {
				imageCount.setVisibility(View.GONE);
			}
		}				
	}
	
	/**
	 * Unlike setData, this notifies the list itself.
	 */
	public void clear() {
		cardData = null;
		notifyDataSetChanged();
	}
	
	/**
	 * Does not notify the list; callers must call notifyDataSetChanged afterwards, and the adapter
	 * is returned for chaining.
	 */
	public MainGridAdapter setData(CardLink cardData) {
		this.cardData = cardData;
		return this;
	}	
	
}
