/*
 * Shows a scrolling feed of posts held in the application's shared model. Pages load on background
 * tasks, and each post is bound into a reusable row with its author, image, summary, up to two
 * comments and like and comment buttons. PostLoader fetches a page; then onGetNew swaps in the
 * whole list, while onGetMore redraws appended items or drops the load-more footer when nothing
 * was added. Liking and posting need vendor data and a bound social account: missing vendor data
 * is reloaded a limited number of times, and an unbound account starts a binding screen whose
 * result replays the pending action in onActivityResult. The adapter, footer, placeholder bitmap,
 * like drawables and display metrics are shared state set up in onCreate and read while rows are
 * bound.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribContent;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribStat;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.article.CommentListFooter;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.LikeCommiter;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.PostCommentItemViewFactory;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

public class AllPostActivity extends FrameActivity implements
		FrameActivity.FrameHeader3btn {

	private static final String TAG = "AllPostActivity";

	private ZhiyueModel zhiyueModel;

	LayoutInflater inflater;

	private String next = null;

	PostListAdapter postListAdapter;

	/**
	 * Audio players handed to the comment row factory and released together in onPause.
	 */
	private AudioPlayMap players = new AudioPlayMap();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every row's image view shows this one placeholder bitmap, so it is recycled only when
		// the activity is destroyed; the isRecycled check keeps it from being recycled twice.
		if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
			defaultBitmap.recycle();
		}
	}

	ListView postList;

	CommentListFooter commentListFooter;

	Bitmap defaultBitmap;

	Drawable likedDrawable;

	Drawable unlikeDrawable;

	DisplayMetrics metrics;

	/**
	 * Request codes for screens started for a result; onActivityResult switches on them to decide
	 * which pending action to resume.
	 */
	static final int BIND_UNUSED_FLAG = -1;

	static final int BIND_SNS_FOR_SHARE_FLAG = 1;

	static final int BIND_SNS_FOR_COMMENT_FLAG = 2;

	static final int BIND_SNS_FOR_LIKE_FLAG = 3;

	static final int BIND_SNS_FOR_DISLIKE_FLAG = 4;

	static final int BIND_SNS_FOR_POST_FLAG = 5;

	static final int COMMENT_FLAG = 6;

	static final int POST_FLAG = 7;

	/**
	 * Set just before the binding screen is opened for a like, read when that screen returns, and
	 * cleared after every result.
	 */
	ListItemContent bindSnsReturnBackContent;

	/**
	 * Snapshot of the row, its button and its post, kept so a like that triggered an account
	 * binding can be repeated once binding succeeds.
	 */
	private class ListItemContent {

		final Button button;

		final ViewGroup listItem;

		final ContribItem contribItem;

		private ListItemContent(Button button, ViewGroup listItem,
				ContribItem contribItem) {
			super();
			this.button = button;
			this.listItem = listItem;
			this.contribItem = contribItem;
		}

		public Button getButton() {
			return button;
		}

		public ViewGroup getListItem() {
			return listItem;
		}

		public ContribItem getContribItem() {
			return contribItem;
		}

	}

	ZhiyueScopedImageFetcher imageFetcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allpost);

		super.initHeader3BtnSP(R.string.title_activity_allpost, R.drawable.btn_style0,
				R.string.btn_return, R.drawable.ico_postnew, R.drawable.ico_refresh);

		vHeaderTitleImg.setVisibility(View.GONE);

		// inJustDecodeBounds is false, so the transparent drawable is fully decoded into a real
		// bitmap that serves as the placeholder while post images load.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		defaultBitmap = ImageResizer.decodeResource(getResources(),
				R.drawable.bg_trans, options);

		zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		imageFetcher = ((ZhiyueApplication) getApplication())
				.createScopedImageFetcher();

		ViewUtils.showLoadingField(this);
		postingView = findViewById(R.id.item_uploading_field);

		// Vendor data is warmed up here, local copy first, so that a later like or post tap
		// usually finds it already present instead of waiting for a reload.
		Vendors vendors = zhiyueModel.getVendors();
		if (vendors == null) {
			Log.d(TAG, "no vendor data, begin load");
			new VenderLoader(zhiyueModel, ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST).execute();
		}

		postList = (ListView) this.findViewById(R.id.list);
		inflater = this.getLayoutInflater();

		View footer = inflater.inflate(R.layout.comment_load_more, null);
		commentListFooter = new CommentListFooter(footer);
		// A footer tap requests the page after the last loaded post and shows the footer's loading
		// state until PostLoader reports back.
		commentListFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commentListFooter.setLoading();

				String next = null;

				// The last post's id is the paging cursor; with no list or an empty one, next
				// stays null, and PostLoader treats that as a fresh first-page load.
				ContribList contribList = zhiyueModel.getContribList();
				if (contribList != null && contribList.size() > 0) {
					next = contribList.get(contribList.size() - 1).getId();
				}

				Log.d(TAG, "try to get more, use next = " + next);
				new PostLoader(next).execute();
			}

		});

		// A list already held in the model is shown at once with no network call; otherwise the
		// first page is requested and the loading field stays up until PostLoader finishes.
		ContribList contribList = zhiyueModel.getContribList();
		if (contribList == null || contribList.size() == 0) {
			new PostLoader(null).execute();
		} else {
			onGetNew(contribList);
			ViewUtils.hideLoadingField(this);
		}

		// setCompoundDrawables draws with a drawable's own bounds, so bounds are set once here to
		// the intrinsic minimum size before the like buttons use them.
		Resources res = getResources();
		likedDrawable = res.getDrawable(R.drawable.tiny_liked);
		likedDrawable.setBounds(0, 0, likedDrawable.getMinimumWidth(),
				likedDrawable.getMinimumHeight());
		unlikeDrawable = res.getDrawable(R.drawable.tiny_like);
		unlikeDrawable.setBounds(0, 0, unlikeDrawable.getMinimumWidth(),
				unlikeDrawable.getMinimumHeight());
		// getView reads these metrics for the square image size and the image request size; they
		// are filled here, before the list is laid out.
		metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	@Override
	public void btnActionHeaderLeft(View v){
		finish();
	}
	
	@Override
	public void btnActionHeaderRight0(View v){
		// The 2 lets the vendor data be reloaded up to three more times (2, 1, 0) before the tap
		// is dropped.
		onPostNew(2);
	}
	
	@Override
	public void btnActionHeaderRight1(View v){
		onRefresh();
	}
	
	/**
	 * Full reload: a null cursor makes PostLoader replace the list rather than append to it.
	 */
	private void onRefresh() {
		ViewUtils.showLoadingField(this);
		new PostLoader(null).execute();
	}

	private void postNew() {
		Class<?> clz = ((ZhiyueApplication) getApplication())
				.getPostNewActivity();
		Log.d(TAG, "post new activity name = " + clz.getName());
		Intent intent = new Intent(this, clz);
		startActivityForResult(intent, POST_FLAG);
	}

	/**
	 * Vendor data present: post directly if an account is bound, else open binding with
	 * BIND_SNS_FOR_POST_FLAG. Absent: load it and call again with times - 1. Starting at 2, the
	 * calls run with 2, 1, 0 and stop at -1, so vendor data is loaded at most three times and then
	 * nothing happens.
	 */
	private void onPostNew(final int times) {
		Vendors vendors = zhiyueModel.getVendors();
		if (vendors != null) {
			if (vendors.hasBinded()) {
				postNew();
			} else {
				startSnsBindActivity(BIND_SNS_FOR_POST_FLAG);
			}
		} else if (times >= 0) {
			new VenderLoader(zhiyueModel, ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST)
					.setCallbak(new VenderLoader.Callbak() {
						@Override
						public void handle(Vendors vendors) {
							onPostNew(times - 1);
						}
					}).execute();
		}

	}

	/**
	 * Loads one page on a background thread. A null or "0" cursor is a fresh load; any other value
	 * asks for the posts after that id.
	 */
	private class PostLoader extends AsyncTask<Void, Void, ContribList> {

		final String next;

		final int oldSize;

		public PostLoader(String next) {
			super();

			this.next = next;

			zhiyueModel.getContribList();

			// The size is taken on the UI thread before the query, so onPostExecute can tell how
			// many items the page added.
			oldSize = getSize();
		}

		private int getSize() {
			ContribList contribList = zhiyueModel.getContribList();
			return contribList != null ? contribList.size() : 0;
		}

		@Override
		protected ContribList doInBackground(Void... params) {
			try {
				// On any of the caught failures the model's current list is returned instead, so
				// the result is null only when the model holds no list.
				return zhiyueModel.queryContribList(next);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (DataParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NetworkUnusableException e) {
				e.printStackTrace();
			}

			return zhiyueModel.getContribList();
		}

		@Override
		protected void onPostExecute(ContribList contribList) {
			super.onPostExecute(contribList);

			// A null result resets the footer so it can be tapped again, and shows a short failure
			// toast.
			if (contribList == null) {
				commentListFooter.finishLoad(true);
				Toast.makeText(AllPostActivity.this, "获取数据失败", Toast.LENGTH_SHORT)
						.show();
			} else {
				// A fresh load replaces the adapter's list; a paged load only reports how much the
				// model's list grew.
				if (this.next == null || next.equals("0")) {
					onGetNew(contribList);
				} else {
					int newSize = getSize();

					// Example: 20 items before and 30 after gives 10, so the footer stays and rows
					// redraw; 20 after gives 0, so the footer is removed as the end of the feed. A
					// negative value changes nothing.
					int appendSize = newSize - oldSize;

					onGetMore(appendSize);
				}
			}

			// Both the uploading field and the loading field are hidden whatever the outcome.
			AllPostActivity.this.findViewById(R.id.item_uploading_field)
					.setVisibility(View.GONE);
			ViewUtils.hideLoadingField(AllPostActivity.this);
		}

	}

	/**
	 * The most recent like request; it is cancelled when a newer one starts and when the activity
	 * finishes.
	 */
	LikeCommiter likeCommiterTask = null;

	/**
	 * A liked value of 0 sends a like (1) and a value of 1 sends an unlike (0); any other value
	 * does nothing. The local count and state change only when the callback gets result code 0.
	 */
	private void like(final Button likeButton, final ViewGroup listItem,
			final ContribItem contribItem) {
		UserStat userStat = contribItem.getUserStat();
		int liked = userStat.getLiked();
		ZhiyueApplication app = (ZhiyueApplication) getApplicationContext();
		boolean share = app.autoShare();
		switch (liked) {
		case 0:
			Log.d(TAG, "commit like");
			// Any earlier like request still running is cancelled before the new one starts.
			if (likeCommiterTask != null) {
				likeCommiterTask.cancel(true);
			}
			likeCommiterTask = new LikeCommiter(contribItem.getArticle(),
					1, share, zhiyueModel);
			likeCommiterTask.setCallbak(new LikeCommiter.Callbak() {

				@Override
				public void handle(Integer resultCode) {
					switch (resultCode) {
					case 0:
						Log.d(TAG, "commit like success");
						ContribStat stat = contribItem.getStat();
						// Count and liked flag are changed on the same ContribItem the adapter
						// reads, so notifyDataSetChanged redraws the row with the new number and
						// icon.
						stat.setLikeCount(stat.getLikeCount() + 1);

						contribItem.getUserStat().setLiked(1);
						postListAdapter.notifyDataSetChanged();
						break;
					default:
						Log.d(TAG, "commit like failed");
						ZhiyueEventTrace.commitLikeFailed(AllPostActivity.this);
						break;
					}
				}
			}).execute();
			break;

		case 1:
			Log.d(TAG, "commit cancel like");
			if (likeCommiterTask != null) {
				likeCommiterTask.cancel(true);
			}
			likeCommiterTask = new LikeCommiter(contribItem.getArticle(),
					0, share, zhiyueModel);
			likeCommiterTask.setCallbak(new LikeCommiter.Callbak() {

				@Override
				public void handle(Integer resultCode) {
					switch (resultCode) {
					case 0:
						Log.d(TAG, "commit cancel like success");
						ContribStat stat = contribItem.getStat();
						// Mirror of the like path: the count drops by one and the item is marked
						// unliked.
						stat.setLikeCount(stat.getLikeCount() - 1);

						contribItem.getUserStat().setLiked(0);
						postListAdapter.notifyDataSetChanged();
						break;
					default:
						Log.d(TAG, "commit cancel like failed");
						ZhiyueEventTrace.commitLikeFailed(AllPostActivity.this);
						break;
					}
				}
			}).execute();
			break;

		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();

		// Cancels the pending like request when the screen closes.
		if (likeCommiterTask != null) {
			likeCommiterTask.cancel(true);
		}
	}

	/**
	 * The comment screen gets the post's comments, user stat, id and stat; a result code of 1 from
	 * it triggers a redraw in onActivityResult.
	 */
	private void startCommentActivity(ContribItem contribItem) {
		CommentActivityFactory.startForResult(this,
				contribItem.getComments(), contribItem.getUserStat(),
				contribItem.getId(), contribItem.getStat(), COMMENT_FLAG);
	}

	private void comment(Button likeButton, ViewGroup listItem,
			ContribItem contribItem) {
		startCommentActivity(contribItem);
	}

	/**
	 * Opens the comment screen directly; no vendor or binding check is made on this path.
	 */
	private void onComment(int times, Button likeButton, ViewGroup listItem,
			ContribItem contribItem) {
		comment(likeButton, listItem, contribItem);
	}

	private void startSnsBindActivity(int returnCode) {
		SettingSNSConnectionActivity.startForResult(this, returnCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A binding screen returning result code 2 replays the stored like or comment, or starts
		// posting; any other result code does nothing.
		switch (requestCode) {
		case BIND_SNS_FOR_COMMENT_FLAG:
			switch (resultCode) {
			case 2:
				if (bindSnsReturnBackContent != null) {
					comment(bindSnsReturnBackContent.getButton(),
							bindSnsReturnBackContent.getListItem(),
							bindSnsReturnBackContent.getContribItem());
				}
				break;
			}
			break;
		case BIND_SNS_FOR_LIKE_FLAG:
			switch (resultCode) {
			case 2:
				if (bindSnsReturnBackContent != null) {
					like(bindSnsReturnBackContent.getButton(),
							bindSnsReturnBackContent.getListItem(),
							bindSnsReturnBackContent.getContribItem());
				}
				break;
			}
			break;
		case BIND_SNS_FOR_POST_FLAG:
			switch (resultCode) {
			case 2:
				postNew();
				break;
			}
			break;
		case COMMENT_FLAG:
			switch (resultCode) {
			case 1:
				postListAdapter.notifyDataSetChanged();
				break;
			}
			break;
		}
		// Cleared after every result so a stored row cannot be replayed by some later, unrelated
		// result.
		bindSnsReturnBackContent = null;
	}

	private void addContribList(ContribList contribList) {
	}

	/**
	 * A null or empty list is ignored, leaving the current rows. The adapter is created once, with
	 * the footer added before setAdapter; later loads re-add the footer if onGetMore removed it
	 * and swap in the new list.
	 */
	private void onGetNew(ContribList contribList) {
		if (contribList != null && contribList.size() > 0) {
			if (postListAdapter == null) {
				postListAdapter = new PostListAdapter(contribList);
				postList.addFooterView(commentListFooter.getFooter());
				postList.setAdapter(postListAdapter);
			} else {
				if (postList.getFooterViewsCount() == 0) {
					postList.addFooterView(commentListFooter.getFooter());
				}

				postListAdapter.setContribList(contribList);
			}

			// Puts the footer back into its idle state so another page can be requested.
			commentListFooter.finishLoad(true);
		}
	}

	/**
	 * Called only for paged loads with the number of items the page added.
	 */
	private void onGetMore(int appendSize) {
		if (appendSize > 0) {
			commentListFooter.finishLoad(true);
			postListAdapter.notifyDataSetChanged();
		} else if (appendSize == 0) {
			commentListFooter.finishLoad(false);
			postList.removeFooterView(commentListFooter.getFooter());
		}
	}

	View postingView;

	private void onGetPost() {
		postingView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the uploading indicator and shows the given message as a short toast.
	 */
	private void onPostFail(String msg) {
		postingView.setVisibility(View.GONE);
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same retry scheme as onPostNew: at most three vendor loads when times starts at 2. When no
	 * account is bound, the row is stored so onActivityResult can repeat the like after binding.
	 */
	private void onLike(final int times, final Button likeButton,
			final ViewGroup listItem, final ContribItem contribItem) {
		Vendors vendors = zhiyueModel.getVendors();
		if (vendors != null) {
			if (vendors.hasBinded()) {
				like(likeButton, listItem, contribItem);
			} else {
				Log.d(TAG, "has not bind sns, go to bind sns");
				bindSnsReturnBackContent = new ListItemContent(likeButton,
						listItem, contribItem);
				startSnsBindActivity(BIND_SNS_FOR_LIKE_FLAG);
			}
		} else if (times >= 0) {
			Log.d(TAG, "onLike, vender is null, retry load vender, times = "
					+ times);
			new VenderLoader(zhiyueModel, ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST)
					.setCallbak(new VenderLoader.Callbak() {
						@Override
						public void handle(Vendors vendors) {
							onLike(times - 1, likeButton, listItem, contribItem);
						}
					}).execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// the adapter only exists once the first list has been loaded
		if (postListAdapter != null) {
			postListAdapter.notifyDataSetChanged();
		}
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Image fetches are told to stop early and the cache is flushed while paused; onResume
		// turns fetching back on.
		imageFetcher.setExitTasksEarly(true);
		imageFetcher.flushCache();
		players.recycle();
	}

	/**
	 * Adapter over the model's post list; item ids are simply row positions.
	 */
	private class PostListAdapter extends BaseAdapter {

		ContribList contribList;

		PostCommentItemViewFactory viewFactory;

		private PostListAdapter(ContribList contribList) {
			super();
			this.contribList = contribList;
			this.viewFactory = new PostCommentItemViewFactory(AllPostActivity.this, zhiyueModel, players);
		}

		/**
		 * Swaps the backing list and redraws at once.
		 */
		public void setContribList(ContribList contribList) {
			this.contribList = contribList;
			this.notifyDataSetChanged();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return contribList.size();
		}

		@Override
		public Object getItem(int position) {
			return contribList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		View.OnClickListener likeListener;

		View.OnClickListener commentListener;

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			// The row is first reset or inflated, then filled section by section from the post at
			// this position.
			final ViewGroup item = getViewGroup(convertView, parent);

			final ContribItem contribItem = contribList.get(position);

			setCreator(item, contribItem);

			setContent(position, item, contribItem);

			setComment(item, contribItem);

			setFootStat(item, contribItem);

			return item;
		}

		/**
		 * The avatar is fetched only for a non-empty image id; a null name shows as empty text,
		 * and the time is passed through DateUtils.friendDate.
		 */
		private void setCreator(final ViewGroup item, final ContribItem contribItem) {
			ImageView postUserImage = (ImageView) item
					.findViewById(R.id.user_avatar);
			if (contribItem.getCreaterImageId() != null
					&& contribItem.getCreaterImageId().length() > 0) {
				imageFetcher.loadImage(contribItem.getCreaterImageId(),
						postUserImage);
			}

			TextView postUserName = (TextView) item.findViewById(R.id.user_name);
			postUserName
					.setText(contribItem.getCreaterName() == null ? ""
							: contribItem.getCreaterName());

			TextView postTime = (TextView) item.findViewById(R.id.post_date);
			postTime.setText(DateUtils.friendDate(contribItem.getCreateTime()));
		}

		private void setContent(int position, final ViewGroup item,
				final ContribItem contribItem) {
			ContribContent content = contribItem.getContent();

			final View frameView = item.findViewById(R.id.image_frame);
			final ImageView postImage = (ImageView) item.findViewById(R.id.post_img);
			final String imgeId = content.getImageId();
			// With an image id, the placeholder is set first and the image is then fetched at
			// screen size. A tap opens the image viewer with a URL built for the same size, plus
			// the post's id, title and share URL.
			if (imgeId != null && imgeId.length() > 0) {
				postImage.setImageBitmap(defaultBitmap);
				frameView.setVisibility(View.VISIBLE);
				postImage.setVisibility(View.VISIBLE);
				imageFetcher.loadImage(imgeId, metrics.widthPixels,
						metrics.heightPixels, postImage, defaultBitmap);
				
				final String id = contribItem.getId();
				final String shareText = contribItem.getShareUrl();
				final String title = contribItem.getTitle();
				
				postImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						String url = ZhiyueUrl.genImageUrl0(imgeId,
								metrics.widthPixels, metrics.heightPixels);
						ImgViewerActivityFactory.start(AllPostActivity.this, url,
								id, title, shareText);
					}
				});
			} else {
				// With no image id, both the frame and the image are hidden, so the row collapses
				// to text.
				frameView.setVisibility(View.GONE);
				postImage.setVisibility(View.GONE);
			}

			TextView postContent = (TextView) item.findViewById(R.id.text);
			postContent
					.setText(content.getSummary() == null ? "" : content
							.getSummary());
			
			// A non-empty target is shown as the clip name; otherwise the whole post_flag group is
			// hidden.
			if(contribItem.getTarget() != null && contribItem.getTarget().length() > 0){
				TextView clipName = (TextView) item.findViewById(R.id.clip_name);
				clipName.setText(contribItem.getTarget());
			} else {
				View postGroup = item.findViewById(R.id.post_flag);
				postGroup.setVisibility(View.GONE);
			}
		}

		/**
		 * If the post has no stat, the like and comment buttons are left as they were.
		 */
		private void setFootStat(final ViewGroup item, final ContribItem contribItem) {
			ContribStat stat = contribItem.getStat();
			if (stat != null) {
				final Button likeButton = (Button) item
						.findViewById(R.id.like_button);
				// A count of 0 shows the button's label instead of the number.
				if (stat.getLikeCount() != 0) {
					likeButton.setText("" + stat.getLikeCount());
				} else {
					likeButton.setText(R.string.btn_like);
				}

				UserStat userStat = contribItem.getUserStat();
				// Only a liked value of 1 shows the filled icon; any other value shows the unliked
				// one.
				if (userStat.getLiked() == 1) {
					likeButton.setCompoundDrawables(likedDrawable, null, null,
							null);
				} else {
					likeButton.setCompoundDrawables(unlikeDrawable, null, null,
							null);
				}

				likeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Starts the like flow with two vendor-load retries left.
						onLike(2, likeButton, item, contribItem);
					}
				});

				final Button commentButton = (Button) item
						.findViewById(R.id.comment_button);
				if (stat.getCommentCount() != 0) {
					commentButton.setText("" + stat.getCommentCount());
				} else {
					commentButton.setText(R.string.btn_comment);
				}
				
				commentButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						onComment(2,
								commentButton, item, contribItem);
					}
				});
			}
		}

		/**
		 * Fills the two fixed comment slots with the first two comments; the whole field is hidden
		 * when there are none.
		 */
		private void setComment(ViewGroup c, final ContribItem contribItem) {
			List<ArticleComment> comments = contribItem.getComments();
			// A null comment list is treated like an empty one.
			ViewGroup commentItemView = (ViewGroup) c
					.findViewById(R.id.comments_field);
			if (comments == null || comments.size() == 0) {
				commentItemView.setVisibility(View.GONE);
				// A null comment is passed so the factory can clear the slot.
				setCommentItem(commentItemView, null);
			} else {
				commentItemView.setVisibility(View.VISIBLE);

				ViewGroup commentItemView0 = (ViewGroup) commentItemView
						.findViewById(R.id.comment_item_0);
				ViewGroup commentItemView1 = (ViewGroup) commentItemView
						.findViewById(R.id.comment_item_1);
				setCommentItem(commentItemView0, comments.get(0));

				if (comments.size() > 1) {
					setCommentItem(commentItemView1, comments.get(1));
				} else {
					setCommentItem(commentItemView1, null);
				}
			}
		}

		private void setCommentItem(ViewGroup view, ArticleComment comment) {
			viewFactory.rebuild(view, comment);
		}

		/**
		 * A recycled row gets the placeholder image again, so the previous post's picture is not
		 * shown while the new one loads. A new row is inflated and its image made square: a
		 * 1080-pixel-wide screen gives 1060 by 1060.
		 */
		private ViewGroup getViewGroup(final View convertView, final ViewGroup parent) {
			ViewGroup root;
			if (convertView != null) {
				ImageView postImage = (ImageView) convertView.findViewById(R.id.post_img);
				postImage.setImageBitmap(defaultBitmap);
				root = (ViewGroup) convertView;
			} else {
				Context ctx = parent.getContext();
				LayoutInflater inflater = LayoutInflater.from(ctx);
				root = (ViewGroup) inflater
						.inflate(R.layout.allpost_item, null);

				ImageView postImage = (ImageView) root.findViewById(R.id.post_img);

				ViewGroup.LayoutParams params = postImage.getLayoutParams();
				params.width = metrics.widthPixels - 20;
				params.height = params.width;
				postImage.setLayoutParams(params);
				postImage.setImageBitmap(defaultBitmap);
			}
			return root;
		}
	}
}
