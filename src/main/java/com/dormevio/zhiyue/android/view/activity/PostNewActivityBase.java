/*
 * Base screen for composing a post made of text plus an optional image, which it keeps in a
 * PostDraft. onCreate restores the draft from saved state or the launching intent, and
 * onSaveInstanceState writes it back as JSON. A picture picked through PictureDialogController
 * comes back in onActivityResult and is shown as a small thumbnail by onGotImageSuccess.
 * updatePostDraft copies the text, image and targets into the draft; deliever hands the draft to
 * DraftManager; post checks the content, queues the draft, starts the upload unless the user is
 * blocked, and closes the screen. Subclasses supply isTextMust and setPictureMust, and must call
 * setContentView before super.onCreate, because onCreate looks up views.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.factory.PostNewActivityBaseFactory;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

public abstract class PostNewActivityBase extends FrameActivity implements
		FrameActivity.FrameHeader2btn {

	protected ZhiyueModel zhiyueModel;

	/**
	 * Time in milliseconds that identifies the draft. It stays 0 until a draft is restored or
	 * updatePostDraft creates one.
	 */
	protected long post_time = 0L;
	/**
	 * Share target ids, each followed by a comma. updatePostDraft copies this into the draft each
	 * time it runs, and subclasses may change it.
	 */
	protected String targets = "";

	protected ZhiyueApplication zhiyueApplication;
	PictureDialogController pictureDialogController;

	/**
	 * Request codes given to PictureDialogController so it can tell camera results from album
	 * results in onActivityResult.
	 */
	static final int TAKE_PICTURE_FLAG = 1;
	static final int PEEK_PICTURE_FLAG = 2;

	/**
	 * Path and rotation of the chosen image. When it is null, updatePostDraft stores a null path
	 * and a rotation of 0.
	 */
	LocalImgInfo selectedImageInfo;

	EditText textInput;

	ImageView imageShow;
	User user;

	private static final String BOUNDLE_DRAFT = "draft";

	/**
	 * Once created, the draft is updated in place, so the same object is saved, queued and
	 * uploaded. postBitmap is the thumbnail this activity owns and recycles before replacing it.
	 */
	PostDraft postDraft = null;
	Bitmap postBitmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.initHeader2BtnSP2(R.string.title_activity_post_new,
				R.drawable.btn_style0, R.string.btn_cancel,
				R.drawable.btn_style1, R.string.btn_post);

		super.initSlidingMenu();

		// These views must exist in the layout that the subclass set before calling
		// super.onCreate.
		textInput = ((EditText) findViewById(R.id.edit_share_comment));
		textInput.requestFocus();

		imageShow = (ImageView) findViewById(R.id.share_img);

		zhiyueApplication = (ZhiyueApplication) getApplication();
		zhiyueModel = zhiyueApplication.getZhiyueModel();

		pictureDialogController = new PictureDialogController(this,
				zhiyueApplication.getSystemManager(), TAKE_PICTURE_FLAG,
				PEEK_PICTURE_FLAG);

		// 草稿，不为空的话，肯定是savedInstanceState传过来
		if (savedInstanceState != null) {
			// 如果系统回收了，能重新load回来
			String draft = savedInstanceState.getString(BOUNDLE_DRAFT);
			try {
				postDraft = JsonParser.getValue(
						JsonObjectMapper.getObjectMapper(), draft,
						PostDraft.class);
			} catch (DataParserException e) {
				// If the saved JSON cannot be parsed, the draft from the intent is used instead.
				postDraft = loadFromIntent();
			}
		} else {
			// 没有草稿，但是intent是从发草稿来的
			postDraft = loadFromIntent();
		}

		// 有啥草稿，就显示草稿的图
		if (postDraft != null) {
			String imgPath = postDraft.getPath();
			// A blank path means a text-only draft: no thumbnail is decoded and selectedImageInfo
			// stays null.
			if (StringUtils.isNotBlank(imgPath)) {
				int rotate = postDraft.getRotate();

				onGotImageSuccess(imgPath, rotate);

				// selectedImageInfo is set even when decoding fails, so the draft keeps its image
				// path.
				selectedImageInfo = new LocalImgInfo(imgPath, rotate);
			}

			post_time = postDraft.getPost_time();
			textInput.setText(postDraft.getPostText());
			textInput.setSelection(textInput.length());// 设置当前光标的位置
		}

		user = zhiyueModel.getUser();

		ZhiyueEventTrace.goPost(this);
	}

	/**
	 * Returns null when there are no extras, the draft string is blank, or parsing fails, so the
	 * caller treats every one of these as a new post.
	 */
	private PostDraft loadFromIntent() {
		Intent in = getIntent();
		if (in != null && in.getExtras() != null) {
			String draftStr = PostNewActivityBaseFactory.getDraft(in);
			if (StringUtils.isNotBlank(draftStr)) {
				try {
					return new JsonParser().getValue(draftStr,
							PostDraft.class);
				} catch (DataParserException e) {
					// do nothing
				}
			}
		}
		return null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Runs first so the saved JSON holds the current text and image. It also creates the draft
		// if none exists yet.
		updatePostDraft();

		// 如果序列化失败，就选择不保存Draft
		try {
			// If serialization fails, nothing is stored, and a later restore falls back to the
			// intent.
			outState.putString(BOUNDLE_DRAFT,
					JsonWriter.writeValue(postDraft));
		} catch (JsonFormaterException e) {
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful pick replaces selectedImageInfo, so a failed pick keeps the
		// previously chosen image.
		LocalImgInfo imageInfo = pictureDialogController.onActivityResult(
				requestCode, resultCode, data);

		if (imageInfo != null) {
			selectedImageInfo = imageInfo;
			if (onGotImageSuccess(selectedImageInfo.getPath(),
					selectedImageInfo.getRotate())) {
			}
		} else {
			notice("选择图片失败");
		}
	}

	protected void recycleSelectedBitmap() {
		// The isRecycled check avoids recycling twice. The field itself is not set to null.
		if (postBitmap != null && !postBitmap.isRecycled()) {
			postBitmap.recycle();
		}
	}

	/**
	 * Returns false when the file cannot be decoded; the old thumbnail is already recycled by
	 * then, so the view is cleared.
	 */
	protected boolean onGotImageSuccess(String path, int rotate) {
		recycleSelectedBitmap();

		// The 60 by 60 arguments are the target size passed to the sampled decode, which keeps the
		// preview small.
		postBitmap = ImageResizer.decodeSampledBitmapFromFile(path, 60, 60);
		if (postBitmap != null) {
			Bitmap bitmap = ImageResizer.rotateBitmap(postBitmap, rotate);
			if (bitmap != null) {
				// When rotation returns a new bitmap, the unrotated one is recycled and replaced.
				// When it returns null, the unrotated bitmap stays in use.
				if (bitmap != postBitmap) {
					postBitmap.recycle();
					postBitmap = bitmap;
				}
			} else {
				notice("图片旋转失败,使用未旋转图片");
			}

			imageShow.setImageBitmap(postBitmap);

			return true;
		} else {
			imageShow.setImageBitmap(null);
			notice("图片原始数据失效");
			return false;
		}
	}

	abstract void setPictureMust(boolean pictureMust);

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onPost() {
		// The subclass decides through isTextMust whether empty text is allowed.
		post(isTextMust());
	}

	abstract boolean isTextMust();

	/**
	 * With onlySave false, the draft is added to DraftManager but not flushed here. With true, a
	 * toast is shown and the flush runs on a background AsyncTask.
	 */
	protected void deliever(boolean onlySave) {
		updatePostDraft();

		final DraftManager draftManager = zhiyueApplication.getDraftManager();
		draftManager.addDraft(postDraft);

		if (onlySave) {
			Toast.makeText(this, "草稿已保存", Toast.LENGTH_SHORT).show();

			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					draftManager.flush();
					return null;
				}
			}.execute();
		}
	}

	/**
	 * A new draft gets the current time and UploadStat.UN_PROCESS. An existing draft has its path,
	 * rotation, text and targets overwritten but keeps its post_time and state.
	 */
	private void updatePostDraft() {
		String path = selectedImageInfo == null ? null : selectedImageInfo
				.getPath();
		int rotate = selectedImageInfo == null ? 0 : selectedImageInfo
				.getRotate();
		String text = textInput.getText().toString();

		if (postDraft == null) {
			post_time = System.currentTimeMillis();
			postDraft = new PostDraft(post_time, targets, text, path, rotate,
					UploadStat.UN_PROCESS);
		} else {
			postDraft.setPath(path);
			postDraft.setRotate(rotate);
			postDraft.setPostText(text);
			postDraft.setTargets(targets);
		}
	}

	/**
	 * Empty text is rejected when isTextMust is true (V2). When it is false (V3), empty text
	 * passes only if an image path is selected. Returning false leaves the screen open after a
	 * toast.
	 */
	private boolean post(boolean isTextMust) {
		String text = textInput.getText().toString();
		if (text == null || text.length() == 0) {
			if (isTextMust) {
				onPostFailed("不允许发布空内容");
				return false;
			} else {
				textInput.setText("");
				if (selectedImageInfo == null
						|| StringUtils.isBlank(selectedImageInfo.getPath())) {
					onPostFailed("不允许发布空内容和无图片");
					return false;
				}
			}
		}

		// deliever(false) makes sure postDraft exists and is queued before it is given to
		// DraftUploadService.
		deliever(false);

		// The upload starts only when checkBlocked returns false. The draft is queued either way.
		if (!VenderLoader.checkBlocked(user, this))
			DraftUploadService.start(this, postDraft, false);

		// super.finish is called explicitly, which skips the save-draft prompt that
		// PostNewV3Activity puts in its own finish.
		super.finish();

		return true;
	}

	protected void onPostFailed(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	// ===============侧边栏控制==========================
	@Override
	public void onPause() {
		super.onPause();
		// Sliding is turned off while paused and turned back on in onResume.
		menu.setSlidingEnabled(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		menu.setSlidingEnabled(true);
	}
}
