/*
 * Binds one community post (a ContribItem) to an inflated list-row layout and wires the row's
 * like, comment, share and more buttons. The outer class inflates the layout, tags the root view
 * with itself, and works out image bounds from the screen width. Its inner ChildView holds the
 * looked-up widgets and the item currently bound. The click handlers read that item when clicked
 * rather than capturing it, so setData must run before any button is used. The static Context
 * bundles the Android context, model, image fetcher and metrics shared by the rows, and the more
 * and delete dialogs are rebuilt each time they are opened.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribContent;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribStat;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.service.draft.DestoryPostAsyncTask;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.GloableBitmap;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.admin.AdminPostActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.AdminAuthorCheck;
import com.dormevio.zhiyue.android.view.ayncio.InformCommentTask;
import com.dormevio.zhiyue.android.view.ayncio.LikeCommiter;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.PostCommentItemViewFactory;
import com.dormevio.zhiyue.android.view.commen.TribleCommentsView;

import java.util.ArrayList;
import java.util.List;

public class CommunityItemView {

    /**
     * Shared row dependencies; every image load, model call and dialog in this class goes through
     * it.
     */
    final Context context;
    final PostCommentItemViewFactory postCommentItemViewFactory;
    /**
     * Overwritten by initMoreDialog on each more-button press, so it always refers to the most
     * recently built menu.
     */
    private AlertDialog moreDialog;
    private AlertDialog deletePostDialog;
    /**
     * Widest an image may be drawn, from getImageWidth; maxImageHeight is derived from it by the
     * 4:3 height/width ratio.
     */
    final int maxImageWidth;
    final int maxImageHeight;
    /**
     * Vertical frame padding passed to ImageUtils; the two constructors compute it from different
     * dimension resources.
     */
    final int imageFrameEdge;

    public PostCommentItemViewFactory getPostCommentItemViewFactory() {
        return postCommentItemViewFactory;
    }

    public Context getContext() {
        return context;
    }

    public View getRootView() {
        return rootView;
    }

    final View rootView;
    final ChildView childs;

    /**
     * Inflates without a parent, so the layout params come from the layout alone, and tags the
     * root with this wrapper so an adapter can recover it from a recycled view.
     * MAX_IMAGE_HEIGHT_DIV_WIDTH is declared further down, but Java runs field initializers before
     * the constructor body, so it already holds 4/3 here. Example: a maxImageWidth of 600 gives
     * maxImageHeight = (int)(600 * 1.333...) = 800.
     */
    public CommunityItemView(Context context, int layoutId, ViewGroup root, PostCommentItemViewFactory postCommentItemViewFactory) {
        this.context = context;
        this.postCommentItemViewFactory = postCommentItemViewFactory;
        rootView = View.inflate(context.getContext(), layoutId, null);
        childs = new ChildView(rootView);
        rootView.setTag(this);

        maxImageWidth = getImageWidth(context);
        maxImageHeight = (int) (maxImageWidth * MAX_IMAGE_HEIGHT_DIV_WIDTH);
        imageFrameEdge = getDimenPixel(R.dimen.img_frame_top) + getDimenPixel(R.dimen.img_frame_bottom);
    }

    /**
     * Wraps the same root view and ChildView as the given instance, so both objects drive the same
     * widgets. The root's tag still points to the original, and the frame edge comes from
     * article_item_img_frame_padding instead of the top/bottom pair.
     */
    public CommunityItemView(CommunityItemView view) {
        rootView = view.getRootView();
        childs = view.getChilds();
        context = view.getContext();
        postCommentItemViewFactory = view.getPostCommentItemViewFactory();

        maxImageWidth = getImageWidth(context);
        maxImageHeight = (int) (maxImageWidth * MAX_IMAGE_HEIGHT_DIV_WIDTH);
        imageFrameEdge = SystemManagers.getDimensionPixelSize(context.getContext(), R.dimen.article_item_img_frame_padding);
    }

    private int getDimenPixel(int dimId) {
        return SystemManagers.getDimensionPixelSize(context.getContext(), dimId);
    }

    /**
     * Screen width minus the left and right image frame and the row padding on both sides. For
     * example, 720 - 12 - 12 - 2*24 = 648 pixels.
     */
    private int getImageWidth(Context context) {
        int imgFrameLeft = SystemManagers.getDimensionPixelSize(context.getContext(), R.dimen.image_frame_left);
        int imgFrameRight = SystemManagers.getDimensionPixelSize(context.getContext(), R.dimen.image_frame_right);
        int padding = SystemManagers.getDimensionPixelSize(context.getContext(), R.dimen.post_item_padding);
        int maxImageWidth = context.getMetrics().widthPixels - imgFrameLeft - imgFrameRight - padding * 2;
        return maxImageWidth;
    }

    public ChildView getChilds() {
        return childs;
    }

    /**
     * Despite the argument, the like button's handler is built with a null listener, as
     * ChildView.setLikeOnNotBindListener shows.
     */
    public void setLikeOnNotBindedCallback(LikeOnNotBindedListener likeNotBindOnShareCallback) {
        this.childs.setLikeOnNotBindListener(likeNotBindOnShareCallback);
    }

    public void setMoreListener() {
        this.childs.setBtnMoreListner();

    }

    public void setCommentOnVenderCheckCallBack(VenderLoader.CheckCallbak commentOnVenderCheckCallBack) {
        this.childs.setCommentOnVenderCheckCallBack(commentOnVenderCheckCallBack);
    }

    public void setWeiboNotBindOnShareCallback(ShareAction.WeiboNotBindOnShareCallback weiboNotBindOnShareCallback) {
        this.childs.setWeiboNotBindOnShareCallback(weiboNotBindOnShareCallback);
    }

    /**
     * Takes an ordinal of ViewType; true for both NOTICE and BOTH, the two kinds that show the
     * announcement flag.
     */
    public boolean isNotice(int currItemview) {
        return ViewType.NOTICE.ordinal() == currItemview || ViewType.BOTH.ordinal() == currItemview;
    }


    /**
     * The item is stored first because setText, setImage and all the click handlers read
     * ChildView.contribItem. The item's type is used as an index into ViewType, so a value outside
     * 0 to 3 throws ArrayIndexOutOfBoundsException. The like state counts as set only when the
     * user stat's liked value is exactly 1.
     */
    public void setData(ContribItem contribItem, View.OnClickListener noticeTextOnclickListener, View.OnClickListener imageOnClickListener) {
        childs.setData(contribItem);
        childs.setPin(contribItem.isPin());
        childs.setTitle(contribItem.getTitle());

        ViewType viewType = ViewType.values()[contribItem.getType()];
        childs.setType(viewType);

        childs.setLike(contribItem.getUserStat().getLiked() == 1, contribItem.getStat().getLikeCount());
        childs.setComment(contribItem.getUserStat().isCommented(), contribItem.getStat().getCommentCount());

        childs.setPostTime(contribItem.getCreateTime());
        childs.setUserName(contribItem.getCreaterName());
        childs.setText(viewType, contribItem.getContent().getSummary(), noticeTextOnclickListener);


        childs.setImage(contribItem.getContent().getImageId(), imageOnClickListener);

        childs.setComments(context.getZhiyueModel(),contribItem.getStat().getCommentCount(),contribItem.getComments());
    }

    /**
     * Order matters: ordinals are compared with ContribItem.getType(), so 0 is NORMAL, 1 NOTICE, 2
     * RECOMMEND and 3 BOTH.
     */
    private static enum ViewType {
        NORMAL,
        NOTICE,
        RECOMMEND,
        BOTH
    }

    ;
    /**
     * Height-to-width cap for images. Taller images are limited to this ratio and get the sawtooth
     * cover.
     */
    final float MAX_IMAGE_HEIGHT_DIV_WIDTH = 4 / 3.0f;

    /**
     * Holds the widgets of one row plus the item bound to it. It is an inner class so its handlers
     * can reach the outer context, the image bounds and the shared dialog fields.
     */
    public class ChildView {
        View flagPin;
        View flagNotice;
        View flagRecommend;
        View imgFrame;
        View imgSawtooth;
        ImageView img;
        TribleCommentsView commentView;
        TextView userName;
        TextView postTime;
        TextView title;
        TextView text;
        View btnField;
        View commentField;
        View btnShare;
        ImageView btnShareImg;
        TextView btnShareText;

        View btnComment;
        ImageView btnCommentImg;
        TextView btnCommentText;

        View btnLike;
        ImageView btnLikeImg;
        TextView btnLikeText;

        View btnMore;
        ImageButton btn_edit_post;

        ContribItem contribItem;

        ChildView(View v) {
            flagPin = v.findViewById(R.id.flag_top);
            flagNotice = v.findViewById(R.id.flag_announcement);
            flagRecommend = v.findViewById(R.id.flag_recommend);
            imgFrame = v.findViewById(R.id.image_frame);
            // The sawtooth cover is looked up inside the image frame, so the layout must nest
            // overflow_cover_bottom within image_frame.
            imgSawtooth = imgFrame.findViewById(R.id.overflow_cover_bottom);
            btnField = v.findViewById(R.id.btn_field);
            commentField=v.findViewById(R.id.comments_field);
            // The comments area is handed to TribleCommentsView, which fills it through the
            // factory given to the outer class.
            commentView=new TribleCommentsView(postCommentItemViewFactory,commentField);
            title = (TextView) v.findViewById(R.id.title);
            img = (ImageView) v.findViewById(R.id.img);
            // The drawing cache is kept on so ShareOnClickListener can take the drawn bitmap with
            // getDrawingCache.
            img.setDrawingCacheEnabled(true);
            text = (TextView) v.findViewById(R.id.text);
            postTime = (TextView) v.findViewById(R.id.post_date);
            userName = (TextView) v.findViewById(R.id.user_name);

            btnLike = v.findViewById(R.id.btn_like);
            btnMore = v.findViewById(R.id.btn_more);

            btnLikeImg = (ImageView) v.findViewById(R.id.btn_like_img);
            btnLikeText = (TextView) v.findViewById(R.id.btn_like_text);

            btnComment = v.findViewById(R.id.btn_comment);

            btnCommentImg = (ImageView) v.findViewById(R.id.btn_comment_img);
            btnCommentText = (TextView) v.findViewById(R.id.btn_comment_text);

            btnShare = v.findViewById(R.id.btn_share);
            btnShareImg = (ImageView) v.findViewById(R.id.btn_share_img);
            btnShareText = (TextView) v.findViewById(R.id.btn_share_text);
        }

        public void setData(ContribItem contribItem) {
            this.contribItem = contribItem;
        }

        /**
         * Returns the row to a plain, unpinned, empty-text state. It does not touch the image,
         * title, counts or listeners.
         */
        public void reset() {
            setType(ViewType.NORMAL);
            setPin(false);
            text.setText("");
        }

        public ImageView getImageView() {
            return img;
        }

        /**
         * Drops the old drawing cache first, so a recycled row does not share the previous post's
         * picture. A blank id hides the whole frame; otherwise the sawtooth is hidden until the
         * load callback decides. The frame and image layout params are handed to ImageUtils along
         * with the source size and the max bounds, and the fetch size it returns is used both for
         * loading and in the click tag.
         */
        public void setImage(String imageId, View.OnClickListener imageOnClickListener) {
            img.destroyDrawingCache();
            if (StringUtils.isNotBlank(imageId)) {
                imgFrame.setVisibility(View.VISIBLE);
                imgSawtooth.setVisibility(View.GONE);
                final ImageView imageView = img;
                final ViewGroup.LayoutParams lp = img.getLayoutParams();
                final ViewGroup.LayoutParams imgFrameLp = imgFrame.getLayoutParams();

                // Assumes a non-blank image id comes with image info; its width and height feed
                // the sizing call.
                ImageInfo imageInfo = contribItem.getContent().getImageInfo();
                ImageUtils.ImageDrawInfo imageDrawInfo = ImageUtils.fixWidthOptimizeDrawInfoForStart(imgFrameLp, imageFrameEdge, lp, imageInfo.getWidth(), imageInfo.getHeight(), maxImageWidth, maxImageHeight);

                context.getImageFetcher().loadImage(imageId, imageDrawInfo.imageFetcherWidth, imageDrawInfo.imageFetcherHeight, imageView, new ImageWorker.ImageQuery.Callback() {
                    public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
                        // border processing
                        if (lp.height > maxImageHeight) {
                            imgSawtooth.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // The tag carries the item and fetch size for the click listener. It is cleared
                // when there is no listener, so a recycled row does not keep a stale item.
                if (imageOnClickListener != null) {
                    imgFrame.setTag(new ImageViewTag(contribItem, imageDrawInfo.imageFetcherWidth, imageDrawInfo.imageFetcherHeight));
                    imgFrame.setOnClickListener(imageOnClickListener);
                } else {
                    imgFrame.setTag(null);
                }
            } else {
                imgFrame.setVisibility(View.GONE);
            }
        }

        /**
         * Character limit for announcement text before it is cut and a suffix is added.
         */
        static final int MAX_NOTICE_LENGTH = 100;

        /**
         * Only NOTICE is shortened and clickable; BOTH and the other types show the full text with
         * no listener. Example: a 150-character notice shows its first 100 characters followed by
         * the fixed suffix. A notice of exactly 100 characters is left whole, since the test is
         * strictly greater than.
         */
        public void setText(ViewType type, String text, View.OnClickListener listener) {
            if (type != ViewType.NOTICE) {
                this.text.setText(text);
                this.text.setOnClickListener(null);
                // The tag is set in both branches so a listener can find the bound item from the
                // text view.
                this.text.setTag(contribItem);

            } else {
                String summary = text;
                if (summary.length() > MAX_NOTICE_LENGTH) {
                    summary = summary.substring(0, MAX_NOTICE_LENGTH) + "......" + "详细>>";
                }

                this.text.setOnClickListener(listener);
                this.text.setTag(contribItem);
                this.text.setText(summary);
            }
        }

        public void setUserName(String userName) {
            this.userName.setText(userName);
        }

        public void setPostTime(String postTime) {
            this.postTime.setText(postTime);
        }

        /**
         * Converts the epoch-millisecond time into a readable string with DateUtils.friendDate,
         * then reuses the string overload.
         */
        public void setPostTime(long postTime) {
            setPostTime(DateUtils.friendDate(postTime));
        }

        /**
         * The active icon is a shared static GloableBitmap decoded with the class-wide options,
         * while the idle icon comes from a resource. A count of zero or less shows the plain
         * label; a positive count shows the number, for example 3 shows "3".
         */
        public void setComment(boolean selfCommented, int commentCount) {
            if (selfCommented) {
                this.btnCommentImg.setImageBitmap(bitmapCommentActive.get(context.getContext().getResources()));
            } else {
                this.btnCommentImg.setImageResource(R.drawable.ico_community_comment);
            }

            if (commentCount > 0) {
                this.btnCommentText.setText("" + commentCount);
            } else {
                this.btnCommentText.setText("评论");
            }
        }

        /**
         * Only the count and list reach the comments view; the model argument is not passed on.
         */
        public void setComments(ZhiyueModel zhiyueModel,int commentCount,List<ArticleComment> comments){
           commentView.setComments(commentCount,comments);
        }

        /**
         * A null, empty or whitespace-only title hides the title view, so recycled rows do not
         * show an old title.
         */
        public void setTitle(String title) {
            if (StringUtils.isBlank(title)) {
                this.title.setVisibility(View.GONE);
                ;
            } else {
                this.title.setVisibility(View.VISIBLE);
                this.title.setText(title);
            }
        }

        /**
         * Same pattern as setComment: shared active bitmap or resource icon, and the count only
         * when above zero.
         */
        public void setLike(boolean selfLiked, int likeCount) {
            if (selfLiked) {
                this.btnLikeImg.setImageBitmap(bitmapLikeActive.get(context.getContext().getResources()));
            } else {
                this.btnLikeImg.setImageResource(R.drawable.ico_community_like);
            }

            if (likeCount > 0) {
                this.btnLikeText.setText("" + likeCount);
            } else {
                this.btnLikeText.setText("喜欢");
            }
        }

        /**
         * Calls MoreOnClickListener.onBinded directly, with no binding check, for the item bound
         * when the button is clicked.
         */
        public void setBtnMoreListner() {
            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new MoreOnClickListener().onBinded(contribItem);
                }
            });
        }


        /**
         * Builds LikeOnClickListener with null and calls onBinded straight away, so the like
         * toggles without a binding check and no listener callbacks fire.
         */
        public void setLikeOnNotBindListener(final LikeOnNotBindedListener listener) {
            btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new LikeOnClickListener(null).onBinded(contribItem);
                }
            });
        }

        /**
         * One listener serves both the comment button and the comments view's "view more" action.
         * Both run the vendor check with the bound item and report to the given callback.
         */
        public void setCommentOnVenderCheckCallBack(VenderLoader.CheckCallbak callbak) {
            DefaultOnClickListener defaultListener = new DefaultOnClickListener(callbak);
            btnComment.setOnClickListener(defaultListener);
            commentView.setViewMoreOnClickListener(defaultListener);
        }

        public void setWeiboNotBindOnShareCallback(ShareAction.WeiboNotBindOnShareCallback weiboNotBindOnShareCallback) {
            btnShare.setOnClickListener(new ShareOnClickListener(weiboNotBindOnShareCallback));
        }

        /**
         * Uses INVISIBLE rather than GONE, so the button bar keeps its layout width for notice
         * rows.
         */
        private void hideLikeShareAndMore() {
            btnLike.setVisibility(View.INVISIBLE);
            btnShare.setVisibility(View.INVISIBLE);
        }

        private void showLikeAndShare() {
            btnLike.setVisibility(View.VISIBLE);
            btnShare.setVisibility(View.VISIBLE);
        }

        /**
         * NOTICE and BOTH show the announcement flag and hide like and share. NORMAL and RECOMMEND
         * show them. The recommend flag follows RECOMMEND and BOTH.
         */
        public void setType(ViewType type) {
            switch (type) {
                case NORMAL:
                    flagNotice.setVisibility(View.GONE);
                    flagRecommend.setVisibility(View.GONE);
                    showLikeAndShare();
                    break;
                case NOTICE:
                    flagNotice.setVisibility(View.VISIBLE);
                    flagRecommend.setVisibility(View.GONE);
                    hideLikeShareAndMore();
                    break;
                case RECOMMEND:
                    flagNotice.setVisibility(View.GONE);
                    flagRecommend.setVisibility(View.VISIBLE);
                    showLikeAndShare();
                    break;
                case BOTH:
                    flagNotice.setVisibility(View.VISIBLE);
                    flagRecommend.setVisibility(View.VISIBLE);
                    hideLikeShareAndMore();
                    break;
            }
        }

        public void setPin(boolean isTop) {
            flagPin.setVisibility(isTop ? View.VISIBLE : View.GONE);
        }


        /**
         * 初始化对话框
         */
        @SuppressWarnings("deprecation")
        private void initMoreDialog(int dialogType) {	//1：仅举报  3：举报、发布、删除
            final CharSequence[] items;
            items = dialogType == 1 ? (new CharSequence[]{"举报"}) : dialogType == 3 ? (new CharSequence[]{"举报", "发布", "删除"}) : null;
            final android.content.Context dialogContext = context.getContext();
            AlertDialog.Builder editPostMenuDialog = new AlertDialog.Builder(dialogContext);
            editPostMenuDialog.setTitle(R.string.btn_edit_post);
            editPostMenuDialog.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:
                            // The report goes out as an async task with the item id and a fixed 1.
                            // A result code of 0 shows the success toast, and any other code shows
                            // the failure toast.
                            new InformCommentTask(dialogContext, contribItem.getId(), 1, context.getZhiyueModel()).setCallbak(new InformCommentTask.Callbak() {
                                @Override
                                public void handle(Integer resultCode) {
                                    if (resultCode == 0) {
                                        Toast.makeText(dialogContext, "举报成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(dialogContext, "举报失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }).execute();
                            // The menu is dismissed right after the task starts, without waiting
                            // for its result.
                            moreDialog.dismiss();
                            break;
                        case 1:
                            // Copies the post into a new draft stamped with the current time,
                            // keeping its summary, id and image id. Width and height fall back to
                            // 0 when the item has no image info, and the draft is marked
                            // UN_PROCESS.
                            ContribContent content = contribItem.getContent();
                            ImageInfo imageInfo = content.getImageInfo();
                            ArticlePostDraft draft = new ArticlePostDraft(System.currentTimeMillis(), content.getSummary(), null, "", "", contribItem.getId(), content.getImageId(),
                                    imageInfo == null ? 0 : imageInfo.getWidth(), imageInfo == null ? 0 : imageInfo.getHeight(), UploadStat.UN_PROCESS);
                            try {
                                AdminPostActivityFactory.startArticlePostDraft(dialogContext, draft);
                            } catch (JsonFormaterException e) {
                                // A JSON failure while starting the post screen is only logged,
                                // and the menu still closes.
                                Log.e(TAG, "failed to start AdminPostActivity, json error");
                            }
                            moreDialog.dismiss();
                            break;
                        case 2:
                            // The confirmation dialog is rebuilt here before it is shown, since
                            // the field may still be null or hold an old dialog.
                            initDeletePostDialog();
                            deletePostDialog.show();
                            moreDialog.dismiss();
                            break;
                    }
                }
            });

            moreDialog = editPostMenuDialog.create();
            moreDialog.setCanceledOnTouchOutside(true);
        }


        /**
         * 初始化删除确认对话框
         */
        @SuppressWarnings("deprecation")
        private void initDeletePostDialog() {
            final CharSequence[] items;
            items = new CharSequence[]{"删除", "取消"};
            final android.content.Context dialogContext = context.getContext();
            AlertDialog.Builder deletePostDialog = new AlertDialog.Builder(dialogContext);
            deletePostDialog.setTitle(R.string.btn_delete_post);
            deletePostDialog.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:
                            // The destroy task is given the item id. Code 0 shows a fixed success
                            // toast; otherwise the server's message text is shown.
                            new DestoryPostAsyncTask(context.getZhiyueModel()).setCallback(new DestoryPostAsyncTask.Callback() {

                                @Override
                                public void handle(ActionMessage message) {
                                    if (message.getCode() == 0) {
                                        Toast.makeText(dialogContext, "删除成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(dialogContext, message.getMessage(), Toast.LENGTH_SHORT).show();
                                    }

                                }

                            }).execute(contribItem.getId());

                            CommunityItemView.this.deletePostDialog.dismiss();
                            break;
                        case 1:
                            CommunityItemView.this.deletePostDialog.dismiss();
                            break;
                    }
                }
            });

            CommunityItemView.this.deletePostDialog = deletePostDialog.create();
            CommunityItemView.this.deletePostDialog.setCanceledOnTouchOutside(true);
        }


        /**
         * Toggles the user's like on a post. It acts as a binding-check callback, but the like
         * button calls onBinded directly.
         */
        private class LikeOnClickListener implements VenderLoader.CheckCallbak {
            final LikeOnNotBindedListener listener;

            public LikeOnClickListener(LikeOnNotBindedListener listener) {
                super();
                this.listener = listener;
            }

            @Override
            public void onBinded(final Object bindedObject) {
                final ContribItem contribItem = (ContribItem) bindedObject;
                UserStat userStat = contribItem.getUserStat();
                ContribStat contribStat = contribItem.getStat();
                int liked = userStat.getLiked();
                switch (liked) {
                    case 0:
                        like(contribItem);
                        context.getZhiyueModel().getContribManagers().likeContrib(contribItem.getId());
                        setLike(true, contribStat.getLikeCount());
                        if (listener != null) {
                            listener.likeOnBind();
                        }
                        break;
                    case 1:
                        cancelLike(contribItem);
                        context.getZhiyueModel().getContribManagers().cancelLikeContrib(contribItem.getId());
                        setLike(false, contribStat.getLikeCount());
                        if (listener != null) {
                            listener.cancelLikeOnBind();
                        }
                        break;
                }
            }

            @Override
            public void onNotBinded(Object context) {
                listener.onNotBind((ContribItem) context);
            }

            /**
             * Sends like state 0 with auto-share off. A non-zero result is only logged and traced
             * as a failed like commit; the button is not reverted.
             */
            private void cancelLike(final ContribItem contribItem) {
                Log.d(TAG, "commit cancel like");
                new LikeCommiter(contribItem.getArticle(), 0, false, context.getZhiyueModel()).setCallbak(new LikeCommiter.Callbak() {
                    @Override
                    public void handle(Integer resultCode) {
                        switch (resultCode) {
                            case 0:
                                Log.d(TAG, "commit cancel like success");
                                break;
                            default:
                                Log.d(TAG, "commit cancel like failed");
                                ZhiyueEventTrace.commitLikeFailed(context.getContext());
                                break;
                        }
                    }
                }).execute();
            }

            /**
             * Requires the application context to be a ZhiyueApplication, or the cast throws. Its
             * autoShare setting is sent with the like, state 1.
             */
            private void like(final ContribItem contribItem) {
                Log.d(TAG, "commit like");
                ZhiyueApplication app = (ZhiyueApplication) context.getApplicationContext();
                boolean autoShare = app.autoShare();

                new LikeCommiter(contribItem.getArticle(), 1, autoShare, context.getZhiyueModel()).setCallbak(new LikeCommiter.Callbak() {
                    @Override
                    public void handle(Integer resultCode) {
                        switch (resultCode) {
                            case 0:
                                Log.d(TAG, "commit like success");
                                break;
                            default:
                                Log.d(TAG, "commit like failed");
                                ZhiyueEventTrace.commitLikeFailed(context.getContext());
                                break;
                        }
                    }
                }).execute();

            }
        }


        /**
         * Picks the menu for the more button: the full menu only when the user passes the admin
         * check and the post is NORMAL, otherwise report only.
         */
        private class MoreOnClickListener implements VenderLoader.CheckCallbak {


            public MoreOnClickListener() {
                super();
            }

            @Override
            public void onBinded(final Object bindedObject) {
                Log.d(TAG, "edit contribItem");
                // Reads the outer bound item rather than bindedObject, so the check uses whatever
                // row data is bound when clicked.
                if (AdminAuthorCheck.isValid(context.getZhiyueModel()) && contribItem.getType() == ViewType.NORMAL.ordinal()) {
                    initMoreDialog(3);
                } else {
                    initMoreDialog(1);
                }
                moreDialog.show();
            }

            @Override
            public void onNotBinded(Object context) {
                initMoreDialog(1);
                moreDialog.show();
            }
        }


        /**
         * Builds a fresh share dialog on every click from the bound item.
         */
        private class ShareOnClickListener implements View.OnClickListener {

            final ShareAction.WeiboNotBindOnShareCallback weiboNotBindOnShareCallback;

            private ShareOnClickListener(ShareAction.WeiboNotBindOnShareCallback weiboNotBindOnShareCallback) {
                this.weiboNotBindOnShareCallback = weiboNotBindOnShareCallback;
            }

            @Override
            public void onClick(View view) {
                ImageView imageView = childs.getImageView();
                // This is the image's drawing cache from setImage. It can be null if the image has
                // not been drawn, for example when the frame is hidden.
                Bitmap bitmap = imageView.getDrawingCache();
                // The list holds the item's image info, or stays empty when there is none.
                List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
                ImageInfo imageInfo = contribItem.getContent().getImageInfo();
                if (imageInfo != null) {
                    imageInfos.add(imageInfo);
                }
                // The fixed 0 argument and the share text and URL are passed through to ShareInfo
                // unchanged.
                ShareInfo shareInfo = new ShareInfo(contribItem.getContent().getSummary(), contribItem.getTitle(), contribItem.getId(), contribItem.getShareText(), 0, contribItem.getShareUrl(), imageInfos, bitmap);
                ShareAction shareAction = new ShareAction(context.getContext(), shareInfo, context.getImageFetcher(), context.getZhiyueModel(), context.getArticleContentTransform());
                shareAction.setWeiboNotBindOnShareCallback(weiboNotBindOnShareCallback);
                shareAction.getDialog().show();
            }
        }

        /**
         * Runs VenderLoader.check with LOCAL_FIRST, the fixed value 2, the given callback and the
         * item bound at click time. The callback then gets that item as its argument.
         */
        private class DefaultOnClickListener implements View.OnClickListener {

            final VenderLoader.CheckCallbak callbak;

            public DefaultOnClickListener(VenderLoader.CheckCallbak callbak) {
                this.callbak = callbak;
            }

            @Override
            public void onClick(View view) {
                VenderLoader.check(context.getZhiyueModel(), ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, 2, callbak, contribItem);
            }
        }
    }

    /**
     * Callbacks for like events: onNotBind when the binding check fails, and likeOnBind or
     * cancelLikeOnBind after the local like state has changed.
     */
    public static interface LikeOnNotBindedListener {
        void onNotBind(ContribItem contribItem);

        void likeOnBind();

        void cancelLikeOnBind();
    }

    ;

    /**
     * Dependency holder shared by rows. Its name hides android.content.Context inside this file,
     * which is why Android contexts are written with their full name.
     */
    public static class Context {
        final android.content.Context context;
        final ZhiyueModel zhiyueModel;
        final ZhiyueScopedImageFetcher imageFetcher;
        final DisplayMetrics metrics;
        /**
         * Kept apart from the view context; LikeOnClickListener casts it to ZhiyueApplication to
         * read the auto-share setting.
         */
        final android.content.Context applicationContext;
        final ArticleContentTransform articleContentTransform;
        final AudioPlayMap players;

        public Context(AudioPlayMap players,android.content.Context context, ZhiyueModel zhiyueModel,
                       ZhiyueScopedImageFetcher imageFetcher,
                       DisplayMetrics metrics, android.content.Context applicationContext, ArticleContentTransform articleContentTransform) {
            super();
            this.players=players;
            this.context = context;
            this.zhiyueModel = zhiyueModel;
            this.imageFetcher = imageFetcher;
            this.metrics = metrics;
            this.applicationContext = applicationContext;
            this.articleContentTransform = articleContentTransform;
        }

        public ArticleContentTransform getArticleContentTransform() {
            return articleContentTransform;
        }

        public android.content.Context getApplicationContext() {
            return applicationContext;
        }

        public AudioPlayMap getPlayers(){return players;}

        public android.content.Context getContext() {
            return context;
        }

        public ZhiyueModel getZhiyueModel() {
            return zhiyueModel;
        }

        public ZhiyueScopedImageFetcher getImageFetcher() {
            return imageFetcher;
        }

        public DisplayMetrics getMetrics() {
            return metrics;
        }
    }

    /**
     * Set as the image frame's tag so the image click listener can get the post and the size the
     * image was fetched at.
     */
    public static class ImageViewTag {
        public final ContribItem contribItem;
        public final int imgWidth;
        public final int imgHeight;

        public ImageViewTag(ContribItem contribItem,
                            int imgWidth, int imgHeight) {
            this.contribItem = contribItem;
            this.imgWidth = imgWidth;
            this.imgHeight = imgHeight;
        }

    }

    final static String TAG = "CommunityItemView";

    /**
     * Decode options shared by the two static bitmaps. The static block runs before the bitmap
     * initializers below, because static initializers run in the order they are written.
     */
    static BitmapFactory.Options opts = new BitmapFactory.Options();

    static {
        opts.inJustDecodeBounds = false;
    }

    /**
     * Static and shared by all rows, so the active comment and like icons are held once rather
     * than once per row.
     */
    static GloableBitmap bitmapCommentActive = new GloableBitmap(R.drawable.btn_community_comment_active, opts);
    static GloableBitmap bitmapLikeActive = new GloableBitmap(R.drawable.btn_community_like_active, opts);
}
