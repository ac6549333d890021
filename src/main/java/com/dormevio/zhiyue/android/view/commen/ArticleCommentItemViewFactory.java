/*
 * Inflates or reuses a comment_list_item row and fills it from an ArticleComment. create inflates
 * only when given no view, then always goes through rebuild. rebuild recycles the row's images,
 * caches child views in a tag holder and sets name, badge, time and avatar. It then lets the base
 * class bind text or audio content and register playback. resetAudioState later returns a row's
 * audio controls to their idle state through the same cached holder.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

public class ArticleCommentItemViewFactory extends CommentItemViewFactoryBase {

	private class ViewHolder {
		ImageView imageView;
		TextView userNameView;
		TextView commentTimeView;
		View commentContentView;
		ImageView sns_source;
	}

	final ZhiyueScopedImageFetcher imageFetcher;
	final LayoutInflater inflater;

	public ArticleCommentItemViewFactory(Context context, ZhiyueModel zhiyueModel,
			ZhiyueScopedImageFetcher imageFetcher, AudioPlayMap players, LayoutInflater inflater) {
		super(context, zhiyueModel, players);
		this.imageFetcher = imageFetcher;
		this.inflater = inflater;
	}

	@Override
	public View rebuild(View root, ArticleComment comment) {
		ImageWorker.recycleImageViewChilds(root);

		ViewHolder viewHolder = null;
		Object holder = root.getTag();
		// The holder is built once per row view, so findViewById runs only on the first bind and
		// later rebuilds of the same view reuse the cached references.
		if (holder == null) {
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) root.findViewById(R.id.user_avatar);
			viewHolder.userNameView = (TextView) root.findViewById(R.id.user_name);
			viewHolder.sns_source = (ImageView) root.findViewById(R.id.user_icon);
			viewHolder.commentTimeView = (TextView) root.findViewById(R.id.comment_time);
			viewHolder.commentContentView = root.findViewById(R.id.comment_field);
			root.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) holder;
		}

		viewHolder.userNameView.setText((comment.getUserName()));

		// Same badge rule as the item view: source 11 or 12 shows its own badge, any other value
		// hides it, and a layout without user_icon skips this step.
		if (viewHolder.sns_source != null) {
			if (comment.getSource() == 11) {
				viewHolder.sns_source.setImageResource(R.drawable.sns_small_sinaweibo);
				viewHolder.sns_source.setVisibility(View.VISIBLE);
			} else if (comment.getSource() == 12) {
				viewHolder.sns_source.setImageResource(R.drawable.sns_small_qqweibo);
				viewHolder.sns_source.setVisibility(View.VISIBLE);
			} else {
				viewHolder.sns_source.setVisibility(View.GONE);
			}
		}

		viewHolder.commentTimeView.setText(DateUtils.friendDate(comment.getCreateTime()));
		// With a blank image id no avatar load is started.
		if (!StringUtils.isNotBlank(comment.getUserImageId())) {

		} else {
			imageFetcher.loadImage(comment.getUserImageId(), 0, 0, viewHolder.imageView);
		}

		super.initCommentContent(viewHolder.commentContentView, comment);

		return root;
	}

	@Override
	public void resetAudioState(View root, ArticleComment comment) {
		// A row never passed through rebuild has no tag, so nothing is reset; otherwise the cached
		// comment field is reset for this comment.
		ViewHolder holder = (ViewHolder) root.getTag();
		if (holder != null)
			super.resetAudioState(holder.commentContentView, comment);
	}
	
	public View create(View root, ArticleComment comment) {
		// Inflated without a parent; a non-null root is reused as is and fully rebound by rebuild.
		if (root == null) {
			root = inflater.inflate(R.layout.comment_list_item, null);
		}

		return rebuild(root, comment);
	}
}
