/*
 * Lists previously published covers: on creation it sets up the header and sliding menu, then
 * starts a background task that fetches the cover history from the application's model. The task
 * shows a loading field before fetching and hides it afterwards. On a non-empty result it binds an
 * adapter that draws each cover's id, name and a 90x90 image. Choosing a row makes the
 * application's reloadable main activity reload with that cover's feed, then closes this screen.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMetaList;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.MessageUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;

import org.apache.http.HttpException;

/**
 * 封面頁列表
 * 
 */
public class CoverListActivity extends FrameActivity implements
		FrameActivity.FrameHeader1btn {
	
	private static final String LOG_TAG = CoverListActivity.class.getName();

	private LayoutInflater inflater;
	
	/**
	 * Image fetcher scoped to this activity; it comes from the application in init and the adapter
	 * uses it for every row's image.
	 */
	private ZhiyueScopedImageFetcher imageFetcher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coverlist);
		
		init();
	}
	
	private void init() {
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
		super.setHeaderTitle(R.string.title_activity_cover);
		super.initSlidingMenu();
		// The task starts last, after the inflater and image fetcher are set, because the adapter
		// built in its onPostExecute uses both.
		new GetCoverList().execute();
		
	}
	
	/**
	 * 获取历史封面页列表
	 * 
	 */
	private class GetCoverList extends AsyncTask<Void, Void, CoverMetaList> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			ViewUtils.showLoadingField(CoverListActivity.this);
		}

		@Override
		protected CoverMetaList doInBackground(Void... args) {

			// Stays null on HTTP or network-unusable failures, so onPostExecute reports a network
			// error. Any other exception is logged and replaced by an empty list, which shows no
			// error and leaves the list unbound.
			CoverMetaList coverList = null;
			try {
				coverList = ((ZhiyueApplication) getApplication())
						.getZhiyueModel().getCoverManager().getCoverHistory();
			} catch (HttpException | NetworkUnusableException e) {
				
			} catch (Exception e) {
				Log.e(LOG_TAG, e);
				//对异常情况作hack
				coverList = new CoverMetaList(0);
			}
			
			return coverList;
		}

		@Override
		protected void onPostExecute(final CoverMetaList result) {
			super.onPostExecute(result);

			if (result == null) {
				MessageUtils.notifyNetworkError(CoverListActivity.this);
			}
			
			// Only a non-empty list gets an adapter and click handling; a null or empty result
			// leaves the list view without an adapter, but the loading field is still hidden
			// below.
			if (null != result && result.size() > 0) {
				
				
				final CoverListAdapter adapter = new CoverListAdapter(result);
				ListView coverListView = (ListView) findViewById(R.id.cover_list);
				coverListView.setAdapter(adapter);
				coverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// The adapter's getItem returns the position rather than the cover, so the
						// cover is read by position from the captured result list.
						CoverMeta meta = result.get(position);
						
						ZhiyueApplication app = (ZhiyueApplication) getApplication();
						IReLoadableMainActivity mainActivity = app.getReLoadableMainActivity();
						// The show type comes from the cover's template, with the application's
						// default type passed as the fallback. The main activity then reloads as a
						// clip feed keyed by the cover id and titled with its name.
						CardLink.ShowType type = CardLink.ShowType.getType(meta.getTemplate(), app.getDefaultShowType());
						mainActivity.reload(type, meta.getName(), IReLoadableMainActivity.DataType.CLIP_FEED, meta.getId());
						CoverListActivity.this.finish();
						
					}
				});
				adapter.notifyDataSetChanged();
			}

			ViewUtils.hideLoadingField(CoverListActivity.this);
		}

	}
	
	private class CoverListAdapter extends BaseAdapter {
		
		private CoverMetaList coverList;
		
		public CoverListAdapter(CoverMetaList coverList) {
			this.coverList = coverList;
		}
		
		@Override
		public int getCount() {
			return coverList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled rows are reused as they are and only new rows are inflated; the id, title
			// and image are set again below, so a reused row does not keep an earlier cover.
			if (null == view) {
				view = inflater
                        .inflate(R.layout.in_cover_list_item,
                                null);
			}
			
			CoverMeta meta = coverList.get(position);
			TextView coverItemId = (TextView) view.findViewById(R.id.cover_item_id);
			coverItemId.setText(meta.getId());
			TextView coverItemTitle = (TextView) view.findViewById(R.id.cover_item_title);
			coverItemTitle.setText(meta.getName());
			
			imageFetcher.loadImage(meta.getImage(),
                    90, 90, (ImageView) view.findViewById(R.id.cover_item_img));
			return view;
		}
		
	}


	@Override
	public void btnActionHeaderLeft(View v) {
		
		finish();
	}

}
