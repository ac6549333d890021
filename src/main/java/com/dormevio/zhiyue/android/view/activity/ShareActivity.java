/*
 * Runs a screen where the user writes a comment and shares it, with an optional image, either for
 * one article or for the app itself. The static start methods pack the arguments into Intent
 * extras. onCreate reads them back through BundleReader, or from the saved state after a restore,
 * and turns the image JSON into candidateImages, picking shareImageId by offset. setShareInfo then
 * fills the views. A text watcher counts the characters against the limit, and the right header
 * button runs onShare, which starts one of two AsyncTasks. onSaveInstanceState writes the current
 * image choice back as an offset into the same image list.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;
import java.util.List;

import org.apache.http.HttpException;

/**
 * Uses the two-button header: the left button closes the screen and the right one posts the share.
 */
public class ShareActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

    static final String TAG = "ShareActivity";
    /**
     * The limit covers the typed comment and the fixed shareText together. For example, a
     * shareText of " hello" (6 characters) leaves 134 characters for the comment.
     */
    static final int MAX_SHARE_TEXT_LENGTH = 140;

    /**
     * Holds "" when the intent has no article id, so the blank check in onCreate can finish an
     * article share that has none.
     */
    String articleId;
    /**
     * Fixed text appended after the user's comment. When it comes from the intent, it always
     * starts with a space.
     */
    String shareText;
    List<ImageInfo> candidateImages;
    /**
     * Id of the image currently chosen. A thumbnail click changes it, and both onShare and
     * onSaveInstanceState read it.
     */
    String shareImageId;
    /**
     * Chooses which commiter onShare runs: AppShareCommiter when true, ArticleShareCommiter
     * otherwise.
     */
    boolean shareApp = false;
    String shareQr;

    /**
     * Keys for the saved instance state. They are separate from the Intent extra keys held in
     * BundleConstant.
     */
    private static final String BUNDLE_SHARE_ARTICLE_ID = "bundle_share_article_id";
    private static final String BUNDLE_SHARE_TEXT = "bundle_share_text";
    private static final String BUNDLE_SHARE_IMAGE_JSON = "bundle_share_image_json";
    private static final String BUNDLE_SHARE_IMAGE_OFFSET = "bundle_share_image_offset";
    private static final String BUNDLE_SHARE_APP = "bundle_share_app";
    private static final String BUNDLE_SHARE_QR = "bundle_share_qr";

    ZhiyueApplication zhiyueApplication;

    ZhiyueModel zhiyueModel;

    DisplayMetrics displayMetrics;

    ZhiyueScopedImageFetcher imageFetcher;

    Vendors vendors;

    /**
     * Target value taken from vendors and sent with both kinds of share request.
     */
    String target;

    public static void start(Context context, String articleId, String shareText,
                             int shareImageIndex, List<ImageInfo> imageInfos) {
        context.startActivity(buildIntent(context, articleId, shareText, shareImageIndex, imageInfos));
    }

    /**
     * Passes null images, so no image JSON extra is written, candidateImages stays null and no
     * image is shown or sent.
     */
    public static void startForResult(Activity activity, String articleId, String shareText,
                                      int shareImageIndex, int requestCode) {
        activity.startActivityForResult(buildIntent(activity, articleId, shareText, shareImageIndex, null), requestCode);
    }

    /**
     * Marks the intent as an app share with a QR URL. It launches with startActivity, so no
     * request code is attached.
     */
    public static void startForAppShareResult(Context context, String shareText, String shareQr,
                                              List<ImageInfo> imageInfos) {
        context.startActivity(buildShareAppIntent(context, shareText, shareQr, imageInfos));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);

        super.initHeader2BtnSP(R.string.title_activity_share, R.drawable.ico_arrowleft, R.drawable.btn_style1, R.string.btn_post);
        super.initSlidingMenu();
        menu.setTouchModeAbove(0);

        zhiyueApplication = (ZhiyueApplication) getApplication();
        displayMetrics = zhiyueApplication.getSystemManager().getDisplayMetrics();
        zhiyueModel = zhiyueApplication.getZhiyueModel();
        imageFetcher = zhiyueApplication.createScopedImageFetcher();

        // Without vendors the screen closes at once. The return stops the code below from calling
        // methods on a null vendors object.
        vendors = zhiyueModel.getVendors();
        if (vendors == null) {
            finish();
            return;
        }
        target = vendors.getTarget();

        // Saved state takes precedence over the intent, so a recreated screen keeps the image the
        // user picked rather than the one from the original start index.
        if (savedInstanceState != null) {
            shareApp = savedInstanceState.getBoolean(BUNDLE_SHARE_APP);
            articleId = savedInstanceState.getString(BUNDLE_SHARE_ARTICLE_ID);
            // An article share needs an article id; an app share does not.
            if (StringUtils.isBlank(articleId) && !shareApp) {
                finish();
            }

            shareText = savedInstanceState.getString(BUNDLE_SHARE_TEXT);
            String imagesJson = savedInstanceState.getString(BUNDLE_SHARE_IMAGE_JSON);
            if (StringUtils.isNotBlank(imagesJson)) {
                MetaParser metaParser = new MetaParser(new JsonParser());
                try {
                    candidateImages = metaParser.toImageList(imagesJson);
                } catch (DataParserException e) {
                    e.printStackTrace();
                }
            }
            if (candidateImages != null && !candidateImages.isEmpty()) {
                // The stored offset indexes the list just parsed, and onSaveInstanceState wrote it
                // from that same list order.
                shareImageId = candidateImages.get(savedInstanceState.getInt(BUNDLE_SHARE_IMAGE_OFFSET)).getImageId();
                Log.d(TAG, "shareImageId = " + shareImageId);
            }
            shareQr = savedInstanceState.getString(BUNDLE_SHARE_QR);

        } else {
            final BundleReader bundleReader = new BundleReader(getIntent());
            shareApp = bundleReader.getShareApp();
            articleId = bundleReader.getArticleId();
            if (StringUtils.isBlank(articleId) && !shareApp) {
                finish();
            }

            shareText = bundleReader.getShareText();
            String imagesJson = bundleReader.getImagesJson();
            if (StringUtils.isNotBlank(imagesJson)) {
                MetaParser metaParser = new MetaParser(new JsonParser());
                try {
                    candidateImages = metaParser.toImageList(imagesJson);
                } catch (DataParserException e) {
                    e.printStackTrace();
                }
            }
            if (candidateImages != null && !candidateImages.isEmpty()) {
                // The start index defaults to 0 and is used directly as a list index, so the
                // caller's value must fall inside the image list.
                shareImageId = candidateImages.get(bundleReader.getImageOffset()).getImageId();
                Log.d(TAG, "shareImageId = " + shareImageId);
            }
            shareQr = bundleReader.getShareQr();
        }

        // Has to run after shareText, shareImageId and shareQr are set above, because it reads all
        // three.
        setShareInfo();

        // These vendor ids match the two cases in getImageResourceId; any other id would leave the
        // icon unchanged.
        setVender(vendors.getVendor("11"), R.id.sns_sina);
        setVender(vendors.getVendor("12"), R.id.sns_tengxun);

        final EditText editTextShareComment = (EditText) findViewById(R.id.edit_share_comment);
        editTextShareComment.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the comment plus the fixed text. For example, 10 typed characters with a
                // 6-character shareText give 16, so 124 remain.
                resetRestInputChar(s.length() + ShareActivity.this.shareText.length());
            }

            public void afterTextChanged(Editable s) {
                resetRestInputChar(s.length() + ShareActivity.this.shareText.length());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the shared image fetcher run tasks while the screen is visible; onPause turns this
        // off and flushes the cache.
        imageFetcher.setExitTasksEarly(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageFetcher.setExitTasksEarly(true);
        imageFetcher.flushCache();
    }

    /**
     * Shows the remaining count in black, or the excess in red as a positive number. For example,
     * a length of 150 gives rest = -10, which is shown as 10 with the over-limit label.
     */
    private void resetRestInputChar(int length) {
        TextView textCount = (TextView) findViewById(R.id.count_num);
        TextView textDesc = (TextView) findViewById(R.id.count_desc);

        int rest = MAX_SHARE_TEXT_LENGTH - length;
        if (rest >= 0) {
            textDesc.setText(R.string.char_sheng);
            textCount.setText("" + rest);
            textCount.setTextColor(getResources().getColor(R.color.font_black));

        } else if (rest < 0) {
            textDesc.setText(R.string.char_chaochu);
            textCount.setText("" + (-rest));
            textCount.setTextColor(getResources().getColor(R.color.font_red));
        }
    }

    /**
     * Shows the fixed text and the chosen image. A tap on the image opens a thumbnail picker, but
     * only when there are at least two candidates.
     */
    private void setShareInfo() {
        if (shareText != null) {
            final TextView editText = (TextView) findViewById(R.id.static_content);
            editText.setText(shareText);

            resetRestInputChar(shareText.length());
        }

        final ImageView shareImageView = (ImageView) findViewById(R.id.share_img);

        final View share_holderView = findViewById(R.id.share_holder);

        if (StringUtils.isNotBlank(shareImageId)) {
            loadImageView(shareImageView, shareImageId);

            shareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (candidateImages != null && candidateImages.size() >= 2) {

                        // A ViewStub can be inflated only once, so the inflated picker is kept in
                        // select_view and reused on later taps.
                        if (select_view == null) {
                            ViewStub selector_holder = (ViewStub) findViewById(R.id.selector_holder);
                            selector_holder.setLayoutResource(R.layout.share_img_selector);
                            select_view = selector_holder.inflate();
                            select_view.setMinimumHeight(135);
                        }

                        select_view.setVisibility(View.VISIBLE);

                        // Hides the share area while the picker is visible; a thumbnail click
                        // shows it again.
                        share_holderView.setVisibility(View.INVISIBLE);

                        LinearLayout share_image_list = (LinearLayout) select_view.findViewById(R.id.share_image_list);
                        // Clears the old thumbnails so that opening the picker again does not add
                        // duplicates.
                        share_image_list.removeAllViews();

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(135, 135);
                        params.setMargins(2, 0, 2, 0);

                        // Builds one 135 by 135 center-cropped thumbnail per candidate. Each click
                        // handler holds its own imageId.
                        for (ImageInfo imageInfo : candidateImages) {
                            ImageView currentImageView = new ImageView(getApplicationContext());
                            currentImageView.setLayoutParams(params);

                            currentImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            final String imageId = imageInfo.getImageId();
                            loadImageView(currentImageView, imageId);
                            currentImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    select_view.setVisibility(View.INVISIBLE);
                                    share_holderView.setVisibility(View.VISIBLE);
                                    loadImageView(shareImageView, imageId);
                                    // Storing the choice here is what makes onShare send this
                                    // image and onSaveInstanceState save its offset.
                                    shareImageId = imageId;
                                }
                            });

                            share_image_list.addView(currentImageView);
                        }
                    }
                }
            });
        }

        // Loads the QR code by URL into the same share image view that is used for article images.
        if (StringUtils.isNotBlank(shareQr)) {
            imageFetcher.loadImageByUrl(shareQr, shareImageView, null);
        }
    }

    /**
     * Builds the screen-sized remote URL only to find its local cache file. If that file exists it
     * is decoded down to about 100 by 100; otherwise, or if decoding returns null, the fetcher
     * loads the image by id.
     */
    private void loadImageView(ImageView imageView, String imageId) {
        String remoteUrl = ZhiyueUrl.genImageUrl0(imageId, displayMetrics.widthPixels, displayMetrics.heightPixels);

        String imageLocalImageFileName = zhiyueApplication.getArticleContentTransform().getLocalImageFileName(remoteUrl);
        File file = new File(imageLocalImageFileName);
        if (file.exists()) {
            Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(file.getAbsolutePath(), 100, 100);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageFetcher.loadImage(imageId, 100, 100, imageView);
            }

        } else {
            imageFetcher.loadImage(imageId, 100, 100, imageView);
        }
    }

    /**
     * Returns the active or plain drawable for the two known vendor ids, depending on the bound
     * state, and -1 for any other id.
     */
    private int getImageResourceId(Vender vender) {
        if (vender.getId().equals("11")) {
            return vender.isBinded() ? R.drawable.sns_sina_active : R.drawable.sns_sina;

        } else if (vender.getId().equals("12")) {
            return vender.isBinded() ? R.drawable.sns_tengxun_active : R.drawable.sns_tengxun;
        }

        return -1;
    }

    private void setVender(Vender vender, int imageViewResId) {
        ImageView imageVew = (ImageView) findViewById(imageViewResId);
        int imageResourceId = getImageResourceId(vender);
        // The -1 check skips setImageResource for unknown vendors, so the layout's default image
        // stays.
        if (imageResourceId != -1) {
            imageVew.setImageResource(imageResourceId);
        }

        if (vender.isBinded()) {
            imageVew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // TODO not set the listener now
                }
            });

        } else {
            imageVew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // TODO not set the listener now
                }
            });
        }
    }

    @Override
    public void btnActionHeaderLeft(View v) {
        finish();
    }

    @Override
    public void btnActionHeaderRight0(View v) {
        onShare();
    }

    /**
     * Joins the comment with the fixed text, which from the intent starts with a space and so
     * separates the two. The length is checked again here because the watcher only displays the
     * count. Over the limit, a failure toast is shown and no request is sent.
     */
    private void onShare() {
        EditText input = (EditText) findViewById(R.id.edit_share_comment);
        String shareText = input.getText().toString() + this.shareText;

        if (shareText.length() <= MAX_SHARE_TEXT_LENGTH) {
            if (!shareApp) {
                new ArticleShareCommiter(shareText).execute();

            } else {
                new AppShareCommiter(shareText).execute();
            }

        } else {
            onShareFailed(getText(R.string.text_too_many_words).toString());
        }
    }

    /**
     * Success closes the screen; a failure only shows a toast, so the user can edit and try again.
     */
    private void onShareSuccess() {
        Toast.makeText(ShareActivity.this, getText(R.string.text_share_succeed), Toast.LENGTH_SHORT).show();
        finish();
    }

    private void onShareFailed(String message) {
        Toast.makeText(ShareActivity.this, getText(R.string.text_share_fail) + message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the article share off the main thread. It reads articleId, target and the shareImageId
     * current when the task runs. A network error or a parse error becomes an ActionMessage with
     * code -1 and a localized message, so onPostExecute always has something to report.
     */
    private class ArticleShareCommiter extends AsyncTask<Void, Void, ActionMessage> {

        final String text;

        private ArticleShareCommiter(String text) {
            this.text = text;
        }

        @Override
        protected ActionMessage doInBackground(Void... params) {
            ActionMessage actionMessage;
            try {
                actionMessage = zhiyueModel.shareArticle(articleId, target, text, shareImageId);

            } catch (HttpException e) {
                e.printStackTrace();
                actionMessage = new ActionMessage(-1, getText(R.string.error_network_connection_fail).toString());

            } catch (DataParserException e) {
                e.printStackTrace();
                actionMessage = new ActionMessage(-1, getText(R.string.error_server_return_data_fail).toString());
            }
            return actionMessage;
        }

        @Override
        protected void onPostExecute(ActionMessage actionMessage) {
            super.onPostExecute(actionMessage);
            if (actionMessage != null) {
                // Code 0 is treated as success; any other code shows the server's message.
                if (actionMessage.getCode() == 0) {
                    onShareSuccess();

                } else {
                    onShareFailed(actionMessage.getMessage());
                }

            } else {
                // Covers a null result from the model call.
                onShareFailed(getText(R.string.error_unknown).toString());
            }
        }
    }

    /**
     * Same flow as the article commiter, but it sends only the text and target, with no article id
     * or image.
     */
    private class AppShareCommiter extends AsyncTask<Void, Void, ActionMessage> {

        final String text;

        private AppShareCommiter(String text) {
            this.text = text;
        }

        @Override
        protected ActionMessage doInBackground(Void... params) {
            ActionMessage actionMessage;
            try {
                actionMessage = zhiyueModel.shareApp(text, target);

            } catch (HttpException e) {
                e.printStackTrace();
                actionMessage = new ActionMessage(-1, getText(R.string.error_network_connection_fail).toString());

            } catch (DataParserException e) {
                e.printStackTrace();
                actionMessage = new ActionMessage(-1, getText(R.string.error_server_return_data_fail).toString());
            }
            return actionMessage;
        }

        @Override
        protected void onPostExecute(ActionMessage actionMessage) {
            super.onPostExecute(actionMessage);
            if (actionMessage != null) {
                if (actionMessage.getCode() == 0) {
                    onShareSuccess();

                } else {
                    onShareFailed(actionMessage.getMessage());
                }

            } else {
                onShareFailed(getText(R.string.error_unknown).toString());
            }
        }
    }

    /**
     * Intent extra keys shared by the two build methods and BundleReader.
     */
    private static class BundleConstant {
        private static final String ARTICLE_ID = "articleId";
        private static final String SHARE_TEXT = "shareText";
        private static final String SHARE_IMAGE_INDEX = "shareImageIndex";
        private static final String SHARE_APP = "shareApp";
        private static final String IMAGE_JSON = "imagesJson";
        private static final String SHARE_QR = "shareQr";
    }

    private class BundleReader {
        final Intent intent;

        public BundleReader(Intent intent) {
            this.intent = intent;
        }

        /**
         * Turns a missing or blank id into "", which onCreate's blank check then rejects for
         * article shares.
         */
        public String getArticleId() {
            String articleId = intent.getStringExtra(BundleConstant.ARTICLE_ID);
            if (StringUtils.isBlank(articleId)) {
                articleId = "";
            }
            return articleId;
        }

        /**
         * Defaults to 0 when the extra is absent.
         */
        public int getImageOffset() {
            return intent.getIntExtra(BundleConstant.SHARE_IMAGE_INDEX, 0);
        }

        /**
         * Always returns a string starting with a space: a single space when the extra is blank,
         * otherwise " " + text. For example, "Hi" becomes " Hi" (length 3). The text watcher
         * relies on this value not being null.
         */
        public String getShareText() {
            String shareText = intent.getStringExtra(BundleConstant.SHARE_TEXT);
            return StringUtils.isBlank(shareText) ? " " : " " + shareText;
        }

        public boolean getShareApp() {
            return intent.getBooleanExtra(BundleConstant.SHARE_APP, false);
        }

        public String getImagesJson() {
            return intent.getStringExtra(BundleConstant.IMAGE_JSON);
        }

        public String getShareQr() {
            return intent.getStringExtra(BundleConstant.SHARE_QR);
        }
    }

    /**
     * Builds an article-share intent. Blank share text is left out, and the images are serialized
     * to JSON. If serialization fails an empty string is stored, which onCreate treats as blank,
     * so no images are loaded.
     */
    private static Intent buildIntent(Context context, String articleId, String shareText,
                                      int shareImageIndex, List<ImageInfo> imageInfos) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(BundleConstant.ARTICLE_ID, articleId);
        intent.putExtra(BundleConstant.SHARE_IMAGE_INDEX, shareImageIndex);
        if (StringUtils.isNotBlank(shareText)) {
            intent.putExtra(BundleConstant.SHARE_TEXT, shareText);
        }
        if (imageInfos != null) {
            String imagesJson = "";
            try {
                imagesJson = JsonWriter.writeValue(imageInfos);
            } catch (JsonFormaterException e) {
                e.printStackTrace();
            }
            intent.putExtra(BundleConstant.IMAGE_JSON, imagesJson);
        }
        // Marks the intent as an article share, so onShare uses ArticleShareCommiter.
        intent.putExtra(BundleConstant.SHARE_APP, false);
        return intent;
    }

    /**
     * Builds an app-share intent with no article id. The image index is fixed at 0, so the first
     * candidate image is preselected.
     */
    private static Intent buildShareAppIntent(Context context, String shareText, String shareQr, List<ImageInfo> imageInfos) {
        Intent intent = new Intent(context, ShareActivity.class);
        if (StringUtils.isNotBlank(shareText)) {
            intent.putExtra(BundleConstant.SHARE_TEXT, shareText);
        }

        intent.putExtra(BundleConstant.SHARE_APP, true);
        intent.putExtra(BundleConstant.SHARE_QR, shareQr);
        intent.putExtra(BundleConstant.SHARE_IMAGE_INDEX, 0);
        if (imageInfos != null) {
            String imagesJson = "";
            try {
                imagesJson = JsonWriter.writeValue(imageInfos);
            } catch (JsonFormaterException e) {
                e.printStackTrace();
            }
            intent.putExtra(BundleConstant.IMAGE_JSON, imagesJson);
        }
        return intent;
    }

    /**
     * Finds the offset by matching shareImageId in the list, falling back to 0 when nothing
     * matches. It serializes the same list so the restored offset points to the same image.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_SHARE_ARTICLE_ID, articleId);
        outState.putString(BUNDLE_SHARE_TEXT, shareText);
        outState.putBoolean(BUNDLE_SHARE_APP, shareApp);
        outState.putString(BUNDLE_SHARE_QR, shareQr);

        int offset = 0;
        String imagesJson = "";
        if (candidateImages != null) {
            for (int i = 0; i < candidateImages.size(); i++) {
                if (candidateImages.get(i).getImageId().equals(shareImageId)) {
                    offset = i;
                    break;
                }
            }
            try {
                imagesJson = JsonWriter.writeValue(candidateImages);
            } catch (JsonFormaterException e) {
                e.printStackTrace();
            }
        }
        // An empty JSON string is saved when there are no candidates, and onCreate skips parsing
        // it.
        outState.putString(BUNDLE_SHARE_IMAGE_JSON, imagesJson);
        outState.putInt(BUNDLE_SHARE_IMAGE_OFFSET, offset);

        super.onSaveInstanceState(outState);
    }

    /**
     * Null until the picker stub is first inflated in setShareInfo.
     */
    View select_view;
}
