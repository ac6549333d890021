/*
 * Lets an admin write a post (title, body, optional image and a target clip picked in a spinner)
 * by editing an ArticleDraft or an ArticlePostDraft received as JSON, then either uploads it or
 * saves it as a draft. onCreate keeps only postable clips for the spinner, restores the draft from
 * the saved bundle or else from the launching intent, and reloadData copies the draft's text,
 * title, clip and image into the views. Local images are decoded small and rotated for preview,
 * while remote images are fetched by id. Posting and the save-draft dialog both go through
 * deliever, which validates the inputs, writes the screen back into the draft and registers it
 * with DraftManager. onSaveInstanceState serializes both drafts and the chosen image as JSON under
 * keys that loadFromSaved reads back.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;

import java.util.ArrayList;
import java.util.List;

public class AdminPostActivity extends FrameActivity implements
		FrameActivity.FrameHeader2btn {

	/**
	 * Passed as both the width and height target when decoding a local file, so the preview bitmap
	 * is sampled down near this size rather than loaded at full resolution.
	 */
	private static final int FIX_HEIGHT = 200;

	/**
	 * 选择或图片的最大尺寸
	 */

	int MAX_WIDTH;
	/**
	 * Derived from MAX_WIDTH in onCreate at a 4:3 ratio and used by adjust as the limit for
	 * portrait or square images.
	 */
	int MAX_HEIGHT;

	ZhiyueApplication zhiyueApplication;
	Spinner postClip;
	ZhiyueModel zhiyueModel;
	MetaParser metaParser;
	View changeImage;
	View postImageFrame;
	EditText titleInput;
	EditText textInput;
	ArticleDraft articleDraft;
	ArticlePostDraft articlePostDraft;
	LocalImgInfo selectedImageInfo;
	private AlertDialog saveDraftDialog;

	View adminAddImage;
	View adminEditImage;

	static final int TAKE_PICTURE_FLAG = 1;
	static final int PEEK_PICTURE_FLAG = 2;

	ImageView imageShow;
	Bitmap postBitmap = null;

	/**
	 * Parallel to the spinner labels built by buildDatas: spinner position i is
	 * clipMetaList.get(i), which loadClipId and reloadData rely on.
	 */
	List<ClipMeta> clipMetaList;
	AdminPostActivityFactory.AdminSource source;
	/**
	 * Filled by loadClipId just before checkText and updateDraft read it; reloadData uses its own
	 * local clipId instead.
	 */
	String clipId;
	PictureDialogController pictureDialogController;

	ZhiyueScopedImageFetcher imageFetcher;

	private PictureDialogBuilder pictureDialogBuilder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_post);

		initHeader2BtnSP2(R.string.title_activity_admin_post, R.drawable.btn_style0,
				R.string.btn_cancel, R.drawable.btn_style1, R.string.btn_post);
		initSlidingMenu();

		postClip = (Spinner) findViewById(R.id.post_clip);
		zhiyueApplication = (ZhiyueApplication) this.getApplication();
		zhiyueModel = zhiyueApplication.getZhiyueModel();
		metaParser = new MetaParser(new JsonParser());

		MAX_WIDTH = zhiyueModel.getMaxWidthPixels();
		// Integer division happens first, e.g. MAX_WIDTH 720 gives 720 / 4 = 180, times 3 = 540.
		MAX_HEIGHT = MAX_WIDTH / 4 * 3;

		ClipMetaList appClips = zhiyueModel.getAppClips();
		List<String> datas = buildDatas(appClips);

		// An empty list (no clips, or none editable) ends the activity through super.finish, so
		// the save-draft check in the overriding finish is skipped and the rest of the setup never
		// runs.
		if (datas.isEmpty()) {
			notice("没有找到拥有发布权限的栏目，请在设置中清空缓存或重启应用");
			super.finish();
		} else {
			SpinAdapter spinAdapter = new SpinAdapter(this,
					android.R.layout.simple_spinner_item,
					datas.toArray(new String[datas.size()]), getLayoutInflater(),
					getResources(), postClip);
			postClip.setAdapter(spinAdapter);

			// The two request codes given here are the ones the controller recognises later in
			// onActivityResult.
			pictureDialogController = new PictureDialogController(this,
					zhiyueApplication.getSystemManager(), TAKE_PICTURE_FLAG,
					PEEK_PICTURE_FLAG);
			pictureDialogBuilder = new PictureDialogBuilder(this,
					pictureDialogController);

			imageShow = (ImageView) findViewById(R.id.admin_post_field_img);
			// Must run before reloadData, because showing a restored image toggles adminAddImage,
			// adminEditImage and changeImage.
			initImageOpView();

			textInput = (EditText) findViewById(R.id.post_content);
			titleInput = (EditText) findViewById(R.id.post_title);

			// Created before reloadData because loadRemoteImage uses it for an ArticlePostDraft
			// that has an image id.
			imageFetcher = zhiyueApplication.createScopedImageFetcher();

			// After recreation only the bundle is read; the intent extras are ignored and source
			// stays unset.
			if (savedInstanceState != null) {
				loadFromSaved(savedInstanceState);
			} else {
				loadFromIntent();
			}

			reloadData(appClips);

			View.OnClickListener chooseImageOnClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					pictureDialogBuilder.show();
				}

			};
			// The change button and the add-image placeholder open the same picture dialog.
			findViewById(R.id.change_img).setOnClickListener(
					chooseImageOnClickListener);
			adminAddImage.setOnClickListener(chooseImageOnClickListener);
		}
	}

	/**
	 * Keys written by onSaveInstanceState and read by loadFromSaved; both must use the same
	 * strings.
	 */
	private static final String BOUNDLE_ARTICLE_DRAFT = "article_draft";
	private static final String BOUNDLE_ARTICLE_POST_DRAFT = "article_post_draft";
	private static final String BOUNDLE_SELECTED_IMAGE_INFO = "selected_image_info";

	/**
	 * Each of the three JSON values is parsed on its own; a blank value or a DataParserException
	 * leaves that field null, so one bad entry does not block the others.
	 */
	private void loadFromSaved(Bundle savedInstanceState) {
		String articleDraftJson = savedInstanceState
				.getString(BOUNDLE_ARTICLE_DRAFT);

		if (StringUtils.isNotBlank(articleDraftJson)) {
			try {
				articleDraft = metaParser.toArticleDraft(articleDraftJson);
			} catch (DataParserException e) {
			}
		}

		String articlePostDraftJson = savedInstanceState
				.getString(BOUNDLE_ARTICLE_POST_DRAFT);
		if (StringUtils.isNotBlank(articlePostDraftJson)) {
			try {
				articlePostDraft = metaParser
						.toArticlePostDraft(articlePostDraftJson);
			} catch (DataParserException e) {
			}
		}

		String selectedImageJson = savedInstanceState
				.getString(BOUNDLE_SELECTED_IMAGE_INFO);
		if (StringUtils.isNotBlank(selectedImageJson)) {
			try {
				selectedImageInfo = metaParser
						.toLocalImgInfo(selectedImageJson);
			} catch (DataParserException e) {
			}
		}

	}

	private void loadFromIntent() {
		Intent intent = this.getIntent();
		// The source is the stored ordinal of AdminSource; without the extra, getSource returns 0,
		// which maps to article.
		source = AdminPostActivityFactory.AdminSource.values()[AdminPostActivityFactory.getSource(intent)];
		String json = AdminPostActivityFactory.getJson(intent);

		// Only the draft matching the source is parsed; if parsing fails it stays null and
		// reloadData fills nothing from it.
		switch (source) {
		case article:
			try {
				articleDraft = metaParser.toArticleDraft(json);
			} catch (DataParserException e) {
			}
			break;
		case article_post:
			try {
				articlePostDraft = metaParser.toArticlePostDraft(json);
			} catch (DataParserException e) {
			}
			break;
		}
	}

	/**
	 * Both drafts are checked in turn, so if both exist the ArticlePostDraft's text, title and
	 * clip overwrite the ArticleDraft's.
	 */
	private void reloadData(ClipMetaList appClips) {
		String postText = null;
		String title = null;
		String clipId = null;

		if (articleDraft != null) {
			postText = articleDraft.getPostText();
			title = articleDraft.getTitle();
			clipId = articleDraft.getClipId();

			// Replaces any image info restored from the bundle with the draft's path and rotation,
			// even when the path is blank; only a non-blank path is decoded.
			selectedImageInfo = new LocalImgInfo(articleDraft.getPath(),
					articleDraft.getRotate());
			if (StringUtils.isNotBlank(articleDraft.getPath())) {
				reloadLocalImage();
			}
		}

		if (articlePostDraft != null) {
			postText = articlePostDraft.getPostText();
			title = articlePostDraft.getTitle();
			clipId = articlePostDraft.getClipId();

			String imageId = articlePostDraft.getImageId();
			if (StringUtils.isNotBlank(imageId)) {
				loadRemoteImage(imageId, articlePostDraft.getWidth(), articlePostDraft.getHeight());
			}
		}

		// The id is parsed as a long, looked up in the full clip list and then located in the
		// filtered list; a clip absent from the filtered list gives -1 and falls back to position
		// 0, and a non-numeric id throws, which is caught and leaves the spinner unchanged.
		if (StringUtils.isNotBlank(clipId)) {
			try {
				int postion = clipMetaList.indexOf(appClips.getClip(Long
						.parseLong(clipId)));
				postClip.setSelection(postion < 0 ? 0 : postion);
			} catch (Exception e) {
			}
		}

		if (StringUtils.isNotBlank(postText)) {
			textInput.setText(postText);
		}
		if (StringUtils.isNotBlank(title)) {
			titleInput.setText(title);
		}

	}

	/**
	 * Keeps clips whose type equals the normal ordinal and whose editable flag is 1, adding each
	 * name and its ClipMeta in the same order so list indexes match; null input yields two empty
	 * lists.
	 */
	private List<String> buildDatas(ClipMetaList appClips) {
		List<String> datas = new ArrayList<String>(0);
		clipMetaList = new ArrayList<ClipMeta>(0);

		if (appClips != null) {
			for (ClipMeta clip : appClips) {
				if (clip.getType() == ClipMeta.ColumnType.normal.ordinal()
						&& clip.getEditable() == 1) {
					datas.add(clip.getName());
					clipMetaList.add(clip);
				}
			}
		}

		return datas;
	}

	private void initImageOpView() {

		adminAddImage = findViewById(R.id.admin_post_field_add_img);
		adminEditImage = findViewById(R.id.admin_post_field_edit_img);
		// The change button is looked up inside the edit-image container, so it shows only when
		// that container is visible.
		changeImage = adminEditImage.findViewById(R.id.change_img);
		postImageFrame = findViewById(R.id.admin_post_filed_img_frame);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The controller maps the request code and result to image info; null (cancelled or
		// failed) shows a notice and keeps the previous selection and preview.
		LocalImgInfo pickedImageInfo = pictureDialogController.onActivityResult(requestCode, resultCode, data);
		if (pickedImageInfo == null) {
			notice("选择图片失败");
			return;
		}
		selectedImageInfo = pickedImageInfo;
		reloadLocalImage();
	}

	/**
	 * Only when decoding succeeds does the add-image placeholder give way to the preview with its
	 * change button; on failure the views stay as they were.
	 */
	private void reloadLocalImage() {
		if (selectedImageInfo != null) {
			boolean success = onGotImageSuccess(selectedImageInfo.getPath(),
					selectedImageInfo.getRotate());
			if (success) {
				showEditImage();
				changeImage.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showEditImage() {
		adminAddImage.setVisibility(View.GONE);
		adminEditImage.setVisibility(View.VISIBLE);
	}

	/**
	 * The view is sized from the given dimensions before loading, and the change button is hidden
	 * so a remote image is shown but not offered for replacement here.
	 */
	protected void loadRemoteImage(String imageId, int width, int height) {
		adjust(width, height);
		showEditImage();
		changeImage.setVisibility(View.GONE);
		imageFetcher.loadImage(imageId, width, height, imageShow);
	}

	/**
	 * The ImageView is cleared before recycling so it never draws a recycled bitmap.
	 */
	protected void recycleSelectedBitmap() {
		if (postBitmap != null && !postBitmap.isRecycled()) {
			imageShow.setImageBitmap(null);
			postBitmap.recycle();
		}
	}

	/**
	 * Frees the previous preview, decodes the file scaled toward FIX_HEIGHT, applies the rotation,
	 * resizes the view to fit and displays it; false only when decoding returns null.
	 */
	protected boolean onGotImageSuccess(String path, int rotate) {
		boolean success;

		recycleSelectedBitmap();
		postBitmap = ImageResizer.decodeSampledBitmapFromFile(path, FIX_HEIGHT,
				FIX_HEIGHT);   // 避免内存溢出显示错图，这里进行压缩处理
		if (postBitmap != null) {

			Bitmap rotated = ImageResizer
					.rotateBitmap(postBitmap, rotate);
			if (rotated != null) {
				// When rotation yields a new bitmap the unrotated one is recycled; when the same
				// instance comes back there is nothing to free.
				if (rotated != postBitmap) {
					postBitmap.recycle();
					postBitmap = rotated;
				}
			} else {
				// A null from rotation keeps the unrotated bitmap, so the method still reports
				// success.
				notice("图片旋转失败,使用未旋转图片");
			}

			if (postBitmap != null && postBitmap.getWidth() > 0)
				adjust(postBitmap.getWidth(), postBitmap.getHeight());

			imageShow.setImageBitmap(postBitmap);

			success = true;
		} else {
			notice("图片原始数据失效");
			success = false;
		}

		return success;
	}

	/**
	 * Landscape images (width > height) are fitted against MAX_WIDTH, all others against
	 * MAX_HEIGHT; the resulting size goes into whichever drafts exist and into the ImageView
	 * layout, so an equal width and height takes the height-limited branch.
	 */
	private void adjust(int pwidth, int pheight) {
		ImageUtils.ImageDrawInfo imageDrawInfo;

		if (pwidth > pheight) {
			imageDrawInfo = ImageUtils.fixWidthOptimizeDrawInfoForStart(pwidth,
					pheight, MAX_WIDTH);
		} else {
			imageDrawInfo = ImageUtils.fixWidthOptimizeDrawInfoForStartInHeight(
					pwidth, pheight, MAX_HEIGHT);
		}

		int width = imageDrawInfo.imageWidth;
		int height = imageDrawInfo.imageHeight;

		if (articleDraft != null) {
			articleDraft.setWidth(width);
			articleDraft.setHeight(height);
		}

		if (articlePostDraft != null) {
			articlePostDraft.setWidth(width);
			articlePostDraft.setHeight(height);
		}

		ViewGroup.LayoutParams layoutParams = imageShow.getLayoutParams();
		layoutParams.height = height;
		layoutParams.width = width;
		imageShow.setLayoutParams(layoutParams);
	}

	@Override
	public void btnActionHeaderLeft(View paramView) {
		finish();
	}

	/**
	 * A view that was never found counts as empty, so finish also works when onCreate exited
	 * early.
	 */
	private static boolean textEmpty(EditText inputer) {
		return inputer == null || inputer.getText() == null
				|| StringUtils.isBlank(inputer.getText().toString());
	}

	@Override
	public void finish() {
		// Any body text, title or selected image leads to the save prompt instead of closing.
		if (textEmpty(textInput) && textEmpty(titleInput) && selectedImageInfo == null) {
			super.finish();
		} else {
			initSaveDraftDialog();
			// The sliding menu is closed first so the dialog is not shown behind an open menu.
			if (menu.isMenuShowing()) {
				menu.toggle();
			}
			saveDraftDialog.show();
		}
	}

	/**
	 * A new dialog is built on each call. OK saves through deliever(true) and closes only if
	 * validation passes; Cancel discards and closes.
	 */
	private void initSaveDraftDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.btn_save_draft)
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								loadClipId();
								if (deliever(true) != null) {
									// Calls the superclass finish directly, because the overriding
									// finish would show this dialog again.
									AdminPostActivity.super.finish();
									saveDraftDialog.dismiss();
								}

							}
						})
				.setNegativeButton(R.string.btn_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AdminPostActivity.super.finish();
								saveDraftDialog.dismiss();
							}
						});
		saveDraftDialog = builder.create();
		saveDraftDialog.setCanceledOnTouchOutside(true);
	}

	@Override
	public void btnActionHeaderRight0(View paramView) {
		// deliever(false) validates and registers the draft without flushing it to storage; on
		// validation failure the screen stays open with the notice.
		loadClipId();
		Draft draft = deliever(false);
		if (draft != null) {
			DraftUploadService.start(this, draft, false);
			super.finish();
		}
	}

	/**
	 * Reports only the first failing check, in this order: body blank, title blank, body over
	 * 10000 characters, title over 50 characters, no clip id.
	 */
	private boolean checkText() {
		boolean valid = true;
		if (StringUtils.isBlank(textInput.getText().toString())) {
			notice("内容为空");
			valid = false;
		} else if (StringUtils.isBlank(titleInput.getText().toString())) {
			notice("标题为空");
			valid = false;
		} else if (textInput.getText().toString().length() > (10000)) {
			notice("内容长度不能大于1万字");
			valid = false;
		} else if (titleInput.getText().toString().length() > (50)) {
			notice("内容长度不能大于50字");
			valid = false;
		} else if (StringUtils.isBlank(clipId)) {
			notice("未选择栏目");
			valid = false;
		}
		return valid;
	}

	/**
	 * Relies on the spinner position indexing clipMetaList; the clip list cannot be empty here,
	 * because onCreate finishes when it is.
	 */
	private void loadClipId() {
		ClipMeta clipMeta = clipMetaList.get(postClip.getSelectedItemPosition());
		clipId = clipMeta.getId();
	}

	/**
	 * Copies the current inputs into each draft that exists; image path and rotation are stored
	 * only in the ArticleDraft, and the ArticleDraft is returned in preference to the
	 * ArticlePostDraft.
	 */
	private Draft updateDraft() {
		loadClipId();
		String text = textInput.getText().toString();
		String title = titleInput.getText().toString();

		if (articleDraft != null) {
			String path = selectedImageInfo == null ? null : selectedImageInfo
					.getPath();
			int rotate = selectedImageInfo == null ? 0 : selectedImageInfo
					.getRotate();

			articleDraft.setPath(path);
			articleDraft.setRotate(rotate);
			articleDraft.setPostText(text);
			articleDraft.setClipId(clipId);
			articleDraft.setTitle(title);
		}

		if (articlePostDraft != null) {
			articlePostDraft.setPostText(text);
			articlePostDraft.setTitle(title);
			articlePostDraft.setClipId(clipId);
		}

		return articleDraft == null ? articlePostDraft : articleDraft;
	}

	/**
	 * Returns null when validation fails; otherwise the updated draft is added to DraftManager,
	 * and when only saving, the manager is flushed in the background after the saved notice is
	 * shown.
	 */
	protected Draft deliever(boolean onlySave) {
		Draft draft;
		if (!checkText()) {
			draft = null;
		} else {
			draft = updateDraft();
			final DraftManager draftManager = zhiyueApplication
					.getDraftManager();
			draftManager.addDraft(draft);
			if (onlySave) {
				notice("草稿已保存");
				// The flush runs on a background thread so the write to storage does not block the
				// UI thread.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						draftManager.flush();
						return null;
					}
				}.execute();

			}
		}
		return draft;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Syncs the inputs into the drafts first so the saved JSON matches what is on screen.
		updateDraft();
		try {
			String draftStr = JsonWriter
					.writeValue(articleDraft);
			String articlePostString = JsonWriter.writeValue(articlePostDraft);
			String info = JsonWriter.writeValue(selectedImageInfo);
			outState.putString(BOUNDLE_ARTICLE_DRAFT, draftStr);
			outState.putString(BOUNDLE_ARTICLE_POST_DRAFT, articlePostString);
			outState.putString(BOUNDLE_SELECTED_IMAGE_INFO, info);
		} catch (JsonFormaterException e) {
		}
		super.onSaveInstanceState(outState);
	}

}
