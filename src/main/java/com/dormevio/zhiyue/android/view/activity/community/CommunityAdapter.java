/*
 * Feeds a list view with community contribution rows. Counts and items come from a ContribList
 * that can be replaced later with resetContribList. Each row is a CommunityItemView built with a
 * PostCommentItemViewFactory that all rows share. Listeners and callbacks passed to the setters
 * are kept on the adapter and pushed into every row on each getView.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.PostCommentItemViewFactory;

public class CommunityAdapter extends BaseAdapter {

	final static String TAG = "CommunityAdapter";

	/**
	 * Community context
	 */
	final CommunityItemView.Context context;

	/**
	 * post and comment view factory
	 */
	final PostCommentItemViewFactory postCommentItemViewFactory;

	/**
	 * community contribution list
	 */
	ContribList contribList;

	/**
	 * 未绑定账号时“点赞”的回调
	 */
	CommunityItemView.LikeOnNotBindedListener likeOnNotBindedlistener;

	private View.OnLongClickListener informOnclickListner;

	VenderLoader.CheckCallbak commentOnVenderCheckBackListener;
	
	ShareAction.WeiboNotBindOnShareCallback weiboNotBindOnShareOnShareCallback;
	/**
	 * 通知栏点击监听器
	 */
	View.OnClickListener noticeTextOnClickListener;
	/**
	 * 图片查看 监听器
	 */
	View.OnClickListener imageOnClickListener;

	/**
	 * Mirrors contribList != null, so a missing list appears as an empty adapter instead of
	 * failing in getCount or getItem.
	 */
	boolean valid;

	public CommunityAdapter(ContribList contribList, CommunityItemView.Context context) {
		this.context = context;
		// The factory is created once per adapter and passed to every newly created row view.
		this.postCommentItemViewFactory = new PostCommentItemViewFactory(
				context.getContext(), context.getZhiyueModel(),
				context.getPlayers());
		this.contribList = contribList;
		
		// Every callback starts as null, and rows receive null until the matching setter is
		// called.
		this.likeOnNotBindedlistener = null;
		this.commentOnVenderCheckBackListener = null;
		noticeTextOnClickListener = null;
		imageOnClickListener = null;
		weiboNotBindOnShareOnShareCallback=null;
		this.valid = contribList != null;
	}

	public void resetContribList(ContribList contribList) {
		this.contribList = contribList;
		this.valid = contribList != null;
		// The override below only delegates, so calling super here behaves the same as calling
		// notifyDataSetChanged.
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return valid ? contribList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return valid ? contribList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not follow an item when the list is replaced or reordered.
		return position;
	}

	public void setImageOnClickListener(View.OnClickListener imageOnClickListener) {
		this.imageOnClickListener = imageOnClickListener;
	}

	/**
	 * “点赞”回调
	 * 
	 * @param listener
	 */
	public void setLikeOnNotBindedCallback(CommunityItemView.LikeOnNotBindedListener listener) {
		this.likeOnNotBindedlistener = listener;
	}

	/**
	 * 评论时第三方账号检查回调
	 * 
	 * @param commentOnVenderCheckBackListener
	 */
	public void setCommentOnVenderCheckCallBack(
			VenderLoader.CheckCallbak commentOnVenderCheckBackListener) {
		this.commentOnVenderCheckBackListener = commentOnVenderCheckBackListener;
	}
	public void setWeiboNotBindOnShareOnShareCallback(
			ShareAction.WeiboNotBindOnShareCallback weiboNotBInd) {
		this.weiboNotBindOnShareOnShareCallback= weiboNotBInd;
	}
	/**
	 * 设置通知栏点击监听器
	 * 
	 * @param onClickList
	 */
	public void setNoticeTextOnClickListener(View.OnClickListener onClickList) {
		this.noticeTextOnClickListener = onClickList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommunityItemView itemView = getView(convertView, parent);

		// valid is not checked here; this relies on getCount returning 0 for a null list, so no
		// position is ever requested.
		ContribItem item = contribList.get(position);
		itemView.setData(item, noticeTextOnClickListener, imageOnClickListener);
		itemView.setLikeOnNotBindedCallback(likeOnNotBindedlistener);
		// Callbacks are reapplied on every bind, so a setter called while rows are visible reaches
		// those rows the next time they are bound, for example after notifyDataSetChanged.
		itemView.setMoreListener();
		itemView.setCommentOnVenderCheckCallBack(commentOnVenderCheckBackListener);
		itemView.setWeiboNotBindOnShareCallback(weiboNotBindOnShareOnShareCallback);
		
		// The recycling branch below casts this view's tag back to CommunityItemView, so the
		// returned view must carry the item view as its tag.
		return itemView.getRootView();
	}

	/**
	 * Uses the recycled row when the list view passes one; otherwise it creates a new
	 * CommunityItemView from the community_item layout under parent.
	 */
	private CommunityItemView getView(View convertView, ViewGroup parent) {
		CommunityItemView itemView;
		if (convertView == null) {
			itemView = new CommunityItemView(context, R.layout.community_item,
					parent, postCommentItemViewFactory);

		} else {
			CommunityItemView tag = (CommunityItemView) convertView.getTag();
			// The old row's image view goes through ImageWorker.recycleImageViewChilds before the
			// row is rebound to another item.
			ImageWorker.recycleImageViewChilds(tag
					.getChilds().getImageView());
			itemView = new CommunityItemView(tag);
		}
		return itemView;
	}

}
