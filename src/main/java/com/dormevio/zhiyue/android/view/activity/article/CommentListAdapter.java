/*
 * Adapts a list of ArticleComment objects for a list view and builds each row through
 * ArticleCommentItemViewFactory. Tapping a row opens a three-choice menu: reply stores a reply
 * prefix and the comment id in the shared CommentReservedInfo, report starts an InformCommentTask
 * and toasts the outcome, and cancel just closes the menu. The list belongs to the caller:
 * setComments keeps the reference, and addComment and appendComment change it in place before
 * refreshing.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.CommentActivity;
import com.dormevio.zhiyue.android.view.ayncio.InformCommentTask;
import com.dormevio.zhiyue.android.view.commen.ArticleCommentItemViewFactory;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	final Context context;
	final ZhiyueModel zhiyueModel;
	final LayoutInflater inflater;
	final ZhiyueScopedImageFetcher imageFetcher;
	final AudioPlayMap players;
	List<ArticleComment> comments;
	View.OnClickListener onItemClickListener;
	final ArticleCommentItemViewFactory itemViewFactory;
	final CommentActivity.CommentReservedInfo commentReservedInfo;
	/**
	 * Rebuilt on each row tap, so it always belongs to the comment tapped most recently.
	 */
	private AlertDialog infoDialog;

	public CommentListAdapter(Context context, LayoutInflater inflater,
			ZhiyueModel zhiyueModel, List<ArticleComment> comments,
			ZhiyueScopedImageFetcher imageFetcher, AudioPlayMap players,
			CommentActivity.CommentReservedInfo commentReservedInfo) {
		super();
		this.context = context;
		this.zhiyueModel = zhiyueModel;
		this.comments = comments;
		this.imageFetcher = imageFetcher;
		this.inflater = inflater;
		this.players = players;
		this.onItemClickListener = null;
		this.itemViewFactory = new ArticleCommentItemViewFactory(context,
				zhiyueModel, imageFetcher, players, inflater);
		this.commentReservedInfo = commentReservedInfo;
	}

	public CommentListAdapter setOnItemClickListener(
			View.OnClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		return this;
	}

	public void setComments(List<ArticleComment> comments) {
		this.comments = comments;
		notifyDataSetChanged();
	}

	public List<ArticleComment> getComments() {
		return this.comments;
	}


	/**
	 * Inserts at index 0, so a new comment shows at the top and every existing row moves down one
	 * position.
	 */
	public void addComment(ArticleComment comment) {
		this.comments.add(0, comment);
		notifyDataSetChanged();
	}

	/**
	 * A null or empty list changes nothing and skips the refresh.
	 */
	public void appendComment(List<ArticleComment> comment) {
		if (comment != null && comment.size() > 0) {
			this.comments.addAll(comment);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids shift when addComment inserts at the front.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ArticleComment articleComment = comments.get(position);
		View view = itemViewFactory.create(convertView, articleComment);
		// A new listener is attached on every bind, so a recycled row always acts on the comment
		// it now shows.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears any earlier reply target first. Only the reply choice sets a new one, so
				// report or cancel leave none.
				commentReservedInfo.clear();
				initInfoDialog(articleComment.getId(),articleComment.getUserName());
				infoDialog.show();
			}
		});
		return view;
	}

	public void loadImage(String imageId, ImageView imageView) {
		imageFetcher.loadImage(imageId, imageView);
	}

	private void setCommentContext(String commentId_local, String userName) {
		// For a user named abc this gives "回复 abc：", which is stored together with the comment id.
		String infoText = "回复 " + userName + "：";
		commentReservedInfo.reset(infoText, commentId_local);
	}

	private void initInfoDialog(final String commentId_local, final String userName) {
		final CharSequence[] items = { "回复评论", "举报评论", "取消" };

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.btn_comment_next);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					setCommentContext(commentId_local,userName);
					infoDialog.dismiss();
					break;
				case 1:
					new InformCommentTask(context, commentId_local,
							2, zhiyueModel)
							.setCallbak(new InformCommentTask.Callbak() {
								@Override
								public void handle(Integer resultCode) {
									// Only result code 0 shows the success toast; every other code
									// shows the failure toast.
									if (resultCode == 0) {
										Toast.makeText(context, "举报成功",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(context, "举报失败",
												Toast.LENGTH_SHORT).show();
									}
								}
							}).execute();
					// The menu closes at once while the task keeps running, so its toast appears
					// later.
					infoDialog.dismiss();
					break;
				case 2:
					infoDialog.dismiss();
					break;
				}
			}
		});
		infoDialog = builder.create();
		infoDialog.setCanceledOnTouchOutside(true);
	}
}
