/*
 * Runs an article search screen. A query typed into the search box is sent to the model one page
 * at a time, and the returned feed items are listed with a tappable footer that fetches the next
 * page. btnActionHeaderRight0 starts a fresh search: it resets the shared paging fields and bumps
 * searchGeneration. Each PageTask fetches one page off the main thread and, back on it, appends
 * the items to feedItemBvos, which the adapter displays directly. Tapping a row builds an Article
 * and opens it, and opening the sliding menu closes the screen.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ArticleWithNoteBvo;
import com.dormevio.zhiyue.android.api.model.meta.FeedItemBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleSearchResult;
import com.dormevio.zhiyue.android.api.model.meta.VoSearchResult;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends FrameActivity implements
		FrameActivity.FrameHeader2btn {
	EditText txtSearch;
	TextView search_hint;
	ListView listView;
	ZhiyueApplication zhiyueApplication;
	ZhiyueModel zhiyueModel;
	ArticleListAdapter adapter;
	LayoutInflater inflater;
	SearchListFooter searchListFooter;
	/**
	 * Offset sent with the next request; it advances by 20 after each finished page and is reset
	 * to 0 by each new search. total holds the count reported with the latest page.
	 */
	int next_offset = 0;
	int total = 0;
	/**
	 * Bumped on every new search. Each PageTask remembers the value it was created under and drops
	 * its result if a newer search has started since.
	 */
	int searchGeneration = 0;
	/**
	 * Backing list shared with ArticleListAdapter, which keeps this same reference, so clearing or
	 * appending here and then calling notifyDataSetChanged updates the list on screen.
	 */
	List<FeedItemBvo> feedItemBvos = new ArrayList<FeedItemBvo>();
	private String q;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		inflater = getLayoutInflater();
		zhiyueApplication = (ZhiyueApplication) getApplication();
		zhiyueModel = zhiyueApplication.getZhiyueModel();
		listView = (ListView) findViewById(R.id.list);
		initSlidingMenu();
		// Opening the sliding menu hides the keyboard and closes the search screen instead of
		// showing a menu.
		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			public void onOpened() {
				ViewUtils.hideSoftInputMode(txtSearch,
						SearchResultActivity.this, true);
				finish();
			}
		});
		ViewGroup boxView = (ViewGroup) findViewById(R.id.search_box);
		txtSearch = (EditText) boxView.findViewById(R.id.search_text);
		txtSearch.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Enter is handled on key-down only, so the matching key-up does not start a
				// second search. A key code equal to EditorInfo.IME_ACTION_NEXT also searches, and
				// both cases consume the event.
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					btnActionHeaderRight0(v);
					ret = true;
				} else if (keyCode == EditorInfo.IME_ACTION_NEXT) {
					btnActionHeaderRight0(v);
					ret = true;
				}
				return ret;
			}
		});
		ImageButton btn_delete = (ImageButton) boxView
				.findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				txtSearch.setText("");
			}
		});
		search_hint = (TextView) findViewById(R.id.mis_search);
		// The footer is built once and reused for every search; PageTask adds it to the list or
		// removes it as paging requires.
		View footer = inflater.inflate(R.layout.search_load_more, null);
		searchListFooter = new SearchListFooter(footer);
		searchListFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// load more
				searchListFooter.setLoading();
				// Uses the last submitted query, not the box's current text, so edits that were
				// not resubmitted do not affect the next page.
				new PageTask().execute(q);
			}

		});
	}

	/**
	 * Every exit from this screen plays the same scale-in and push-down transition.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.fade_in_with_scale,
				R.anim.push_down_out);
	}

	/**
	 * Starts a new search from the box text. Paging state is reset and the list emptied before any
	 * request is made, and the generation bump makes pages still loading for the previous query
	 * get ignored when they finish.
	 */
	public void btnActionHeaderRight0(View v) {
		searchGeneration++;
		next_offset = 0;
		total = 0;
		feedItemBvos.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// INVISIBLE rather than GONE keeps the footer's space while the first page loads; PageTask
		// decides whether it is shown again.
		searchListFooter.getFooter().setVisibility(View.INVISIBLE);
		ViewUtils.hideSoftInputMode(txtSearch, this, true);
		q = txtSearch.getText().toString();
		// An empty query shows a hint and starts no request. Whitespace-only text is not empty, so
		// it is still sent.
		if (q.equals("")) {
			search_hint.setText("搜索输入不能为空");
			search_hint.setVisibility(View.VISIBLE);
			txtSearch.setFocusable(true);
		} else {
			search_hint.setVisibility(View.GONE);
			ViewUtils.setLoadingFieldText(this, R.string.searching_hint);
			ViewUtils.showLoadingField(this);
			new PageTask().execute(q);
		}
	}

	public void btnActionHeaderLeft(View v) {
		ViewUtils.hideSoftInputMode(txtSearch, this, true);
		finish();
	}

	/**
	 * Wraps the load-more footer and switches it between its "load more" text and a progress bar;
	 * only the text view takes clicks.
	 */
	private class SearchListFooter {

		final View footer;
		final TextView loadMore;
		final ProgressBar progressBar;

		/**
		 * 
		 * @param footer
		 *            the view to begin with
		 */
		public SearchListFooter(View footer) {
			this.footer = footer;
			this.footer.setVisibility(View.VISIBLE);
			loadMore = (TextView) footer.findViewById(R.id.load_more);
			loadMore.setVisibility(View.VISIBLE);
			progressBar = (ProgressBar) footer.findViewById(R.id.load_more_img);
			progressBar.setVisibility(View.GONE);
		}

		public void setLoading() {
			footer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			loadMore.setVisibility(View.GONE);
		}

		/**
		 * When more pages remain, the text comes back as the tap target; otherwise the whole
		 * footer is hidden.
		 */
		public void finishLoad(boolean hasMore) {
			Log.e("mytag", "has more = " + (hasMore ? "true" : "false"));
			progressBar.setVisibility(View.GONE);
			if (hasMore) {
				footer.setVisibility(View.VISIBLE);
				loadMore.setVisibility(View.VISIBLE);
			} else {
				loadMore.setVisibility(View.GONE);
				footer.setVisibility(View.GONE);
			}
		}


        public View getFooter() {
			return footer;
		}

        public void setOnClickListener(View.OnClickListener  onClickListener) {
            loadMore.setOnClickListener(onClickListener);
        }


    }

	/**
	 * Fetches one page of results for the query passed to execute, at whatever next_offset holds
	 * when doInBackground runs.
	 */
	private class PageTask extends
			AsyncTask<String, Integer, List<FeedItemBvo>> {

		private static final int INC_SIZE = 20;
		/**
		 * Captured when the task is constructed on the main thread, so it records which search
		 * this page belongs to.
		 */
		private final int generation = searchGeneration;
		private int count;

		@Override
		protected List<FeedItemBvo> doInBackground(String... params) {
			List<FeedItemBvo> ret = null;
			try {
				// The offset is sent as a decimal string, for example "40" for the third page.
				VoSearchResult searchResult = zhiyueModel.searchMoreArticles(
						params[0], next_offset + "");
				VoArticleSearchResult result = searchResult.getArticle();
				ret = result == null ? null : result.getItems();
				// count is written here on the worker thread and read in onPostExecute, which
				// AsyncTask runs after this method returns.
				count = result == null ? 0 : result.getCount();
				if (null == ret) {
					ret = new ArrayList<FeedItemBvo>(0);
				}
			} catch (Exception e) {
				// Any failure, including a null search result, is logged and treated as an empty
				// page, and count then stays 0.
				Log.e("search", e);
				ret = new ArrayList<FeedItemBvo>(0);
			}
			return ret;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(final List<FeedItemBvo> result) {
			// A page from a superseded search is discarded before it touches any shared state.
			if (generation != searchGeneration) {
				return;
			}
			total = count;
			ViewUtils.hideLoadingField(SearchResultActivity.this);
			// The offset grows by 20 whatever the page size. With a total of 45, the steps 0→20
			// and 20→40 keep the footer, while 40→60 gives 60 ≥ 45 and removes it. A failed first
			// request leaves total at 0, so 20 ≥ 0 removes the footer as well.
			next_offset += INC_SIZE;
			if (next_offset >= total) {
				listView.removeFooterView(searchListFooter.getFooter());
                searchListFooter.finishLoad(false);
			} else {
				// The footer is added only when absent so later pages do not add it twice; on the
				// first page this runs before setAdapter.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(searchListFooter.getFooter());
				}
                searchListFooter.finishLoad(true);
			}

			// set listview adapter
			boolean isFirstFetch = next_offset == INC_SIZE;
			// isFirstFetch is true only for the page requested at offset 0 (20 after the
			// increment). An empty first page shows the not-found hint and sets no adapter; a
			// later empty page just appends nothing.
			if (isFirstFetch && result.size() == 0) {
				search_hint.setText("没有找到相关内容");
				search_hint.setVisibility(View.VISIBLE);
			} else {
				feedItemBvos.addAll(result);
				if (isFirstFetch) {
					// Each new search gets a fresh adapter and click listener over the same
					// feedItemBvos list.
					adapter = new ArticleListAdapter(feedItemBvos);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Positions below the item count are articles. The position just after
							// the last item is the footer row, which loads the next page.
							if(position<feedItemBvos.size()){
								FeedItemBvo item = feedItemBvos.get(position);
								if (item != null) {
									Article articleAggregate = null;
									// If building the Article throws or returns null, nothing
									// opens; a thrown failure is reported with the item's article
									// id.
									try {
										articleAggregate = ArticleBuilder.make(
												item.getArticle(), null,
												zhiyueApplication.getHtmlParserImpl(),
												zhiyueModel.getMaxWidthPixels());
										if(articleAggregate==null){
											return;
										}
									} catch (Exception e) {
										if (item != null) {
											ZhiyueEventTrace.foundArticleMakeException(item
													.getArticle().getId(), e);
										}
										return;
									}
									CardMetaAtom metaAtom = new CardMetaAtom(
											articleAggregate.getItemId(),
											articleAggregate, null);
									ArticleActivityFactory.start(
											SearchResultActivity.this,
											getString(R.string.app_name),
											metaAtom,
											true,
											articleAggregate.getHref()==1,
											false);
								}
							}
							else if(position == feedItemBvos.size()){
								searchListFooter.setLoading();
								new PageTask().execute(q);
							}
						}
					});
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	class ArticleListAdapter extends BaseAdapter {

		private List<FeedItemBvo> list;

		public ArticleListAdapter(List<FeedItemBvo> list) {
			this.list = list;
		}

		/**
		 * Recycled rows reuse a holder stored in the view's tag, so the three text views are
		 * looked up once per inflated row. The time field shows the clip's name.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			FeedItemBvo feedItemBvo = list.get(position);
			ArticleWithNoteBvo article = feedItemBvo.getArticle();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_item, null);
				convertView.setTag(new SearchListItemView(convertView));
			}
			SearchListItemView itemView = (SearchListItemView) convertView
					.getTag();
			itemView.getArticle_item_title().setText(article.getTitle());
			itemView.getArticle_item_source().setText(
					article.getSource().getName());
			itemView.getArticle_item_time().setText(
					feedItemBvo.getClip().getName());
			return convertView;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		private class SearchListItemView {
			TextView article_item_title;
			TextView article_item_source;
			TextView article_item_time;

			public SearchListItemView(View view) {
				article_item_title = (TextView) view
						.findViewById(R.id.article_item_title);
				article_item_source = (TextView) view
						.findViewById(R.id.article_item_source);
				article_item_time = (TextView) view
						.findViewById(R.id.article_item_time);
			}

			public TextView getArticle_item_title() {
				return article_item_title;
			}

			public TextView getArticle_item_source() {
				return article_item_source;
			}

			public TextView getArticle_item_time() {
				return article_item_time;
			}
		}

	}
}
