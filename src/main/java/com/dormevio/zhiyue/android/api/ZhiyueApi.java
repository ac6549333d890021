/*
 * Gives the app one entry point for its server and local-cache operations. The constructor builds
 * a single ZhiyueService and hands it to every provider except the draft provider, so they all
 * share one connection and one VIP state. Most public methods forward their arguments unchanged,
 * either straight to the service for a plain network call or to a provider, often with an
 * ExcuteType passed through as given. Login, logout and appStartup pass the returned AppStartup
 * through preProcessAppStartup, which saves the user, vendors, columns, CSS, feed, contributions
 * and build parameters into the providers' stores. Draft history is read and written only through
 * the draft provider.
 */
package com.dormevio.zhiyue.android.api;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.CoverBvo;
import com.dormevio.zhiyue.android.api.model.meta.LikeResult;
import com.dormevio.zhiyue.android.api.model.meta.MetaWithContent;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoActionResult;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.model.meta.VoCss;
import com.dormevio.zhiyue.android.api.model.meta.VoSearchResult;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.model.meta.VoVendor;
import com.dormevio.zhiyue.android.api.provider.AppClipProvider;
import com.dormevio.zhiyue.android.api.provider.AudioProvider;
import com.dormevio.zhiyue.android.api.provider.BuildParamProvider;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.api.provider.CoverProvider;
import com.dormevio.zhiyue.android.api.provider.CssProvider;
import com.dormevio.zhiyue.android.api.provider.DraftProvider;
import com.dormevio.zhiyue.android.api.provider.MpListProvider;
import com.dormevio.zhiyue.android.api.provider.UserFeedProvider;
import com.dormevio.zhiyue.android.api.provider.UserInfoProvider;
import com.dormevio.zhiyue.android.api.provider.UserLikedProvider;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.service.draft.Utils;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

/**
 * Holds no mutable state of its own; VIP status and cached data live in the service and the
 * providers it creates.
 */
public class ZhiyueApi {

    /**
     * Created once in the constructor and shared by the providers, so a VIP change made through
     * setIsVip is visible to all of them.
     */
    final ZhiyueService zhiyueService;

    final AppClipProvider appClipProvider;

    final CoverProvider coverProvider;

    final UserFeedProvider userFeedProvider;

    final DraftProvider draftProvider;

    final UserInfoProvider userInfoProvider;

    final UserLikedProvider userLikeProvider;

    final ContribProvider contribProvider;

    final AudioProvider audioProvider;

    final CssProvider cssProvider;

    final BuildParamProvider buildParamProvider;

    final MpListProvider mpListProvider;

    /**
     * The service must be built before the providers because each provider except draftProvider
     * receives it. app, device and isVip go only to the service, and buildParamProvider gets just
     * the Android context from systemManagers.
     */
    public ZhiyueApi(String app, String device, boolean isVip, SystemManagers systemManagers) {
        super();

        zhiyueService = new ZhiyueService(app, device, isVip);

        appClipProvider = new AppClipProvider(systemManagers, zhiyueService);
        coverProvider = new CoverProvider(systemManagers, zhiyueService);
        userFeedProvider = new UserFeedProvider(systemManagers, zhiyueService);
        draftProvider = new DraftProvider(systemManagers);
        userInfoProvider = new UserInfoProvider(systemManagers, zhiyueService);
        userLikeProvider = new UserLikedProvider(systemManagers, zhiyueService);
        contribProvider = new ContribProvider(systemManagers, zhiyueService);
        audioProvider = new AudioProvider(systemManagers, zhiyueService);
        cssProvider = new CssProvider(systemManagers, zhiyueService);
        buildParamProvider = new BuildParamProvider(systemManagers.getContext(), zhiyueService);
        this.mpListProvider = new MpListProvider(zhiyueService, systemManagers);
    }

    /**
     * Caching is keyed by userId, so each user keeps a separate stored message list.
     */
    public void storeMpList(MpMessageListBvo mpMessageListBvo, String userId)
            throws IOException, JsonFormaterException {

        mpListProvider.storeMpList(mpMessageListBvo, userId);
    }

    /**
     * Stores the paging cursor for one user's message list; readMpListNext reads back the value
     * saved here for the same userId.
     */
    public void storeMpListNext(String next, String userId) throws IOException {
        mpListProvider.storeNext(next, userId);
    }

    public String readMpListNext(String userId) throws IOException {
        return mpListProvider.readNext(userId);
    }

    /**
     * before, after and size are passed to the provider unchanged; this class neither checks nor
     * limits them.
     */
    public MpMessageListBvo getMpList(ContentProviderTemplateMethod.ExcuteType excuteType, String before, String after,
            int size, String userId)
            throws NetworkUnusableException, IOException, HttpException, DataParserException {

        return mpListProvider.getMpList(excuteType, before, after, size, userId);
    }

    /**
     * next is forwarded with the text, in the same way as the image and audio uploads below.
     */
    public MpMessageBvo uploadMpText(String text, String next) throws NetworkUnusableException, IOException, HttpException,
            DataParserException {

        return mpListProvider.uploadMpText(text, next);
    }

    /**
     * rotate is passed to the provider untouched; this class does not normalise it.
     */
    public MpMessageBvo uploadMpImage(String imageFile, int rotate, String next) throws NetworkUnusableException, IOException, HttpException,
            DataParserException {

        return mpListProvider.uploadMpImage(imageFile, rotate, next);
    }

    public MpMessageBvo uploadMpAudio(String audioFile, int len, String next) throws NetworkUnusableException, IOException,
            HttpException, DataParserException {

        return mpListProvider.uploadMpAudio(audioFile, len, next);
    }

    /**
     * Direct service call; the result is not cached, unlike the contribution list saved in
     * preProcessAppStartup.
     */
    public ActionMessage confirmContrib(String contribId, String clipId, String title, String text, String note)
            throws HttpException, DataParserException {
        return zhiyueService.confirmContrib(contribId, clipId, title, text, note);
    }

    public ActionMessage destoryContrib(String contribId)
            throws HttpException, DataParserException {
        return zhiyueService.destoryContrib(contribId);
    }

    /**
     * Changes the flag inside the shared service, so later calls from any provider use the new
     * value.
     */
    public void setIsVip(boolean isVip) {
        this.zhiyueService.setIsVip(isVip);
    }

    public boolean isVipExpired() {
        return this.zhiyueService.isVipExpired();
    }

    /**
     * The logout response is processed like a startup response, so the cached user, columns and
     * other data are overwritten with whatever the server returns.
     */
    public AppStartup logout(String pArg) throws HttpException, DataParserException {
        AppStartup appStartup = zhiyueService.logout(pArg);
        preProcessAppStartup(appStartup);
        return appStartup;
    }

    /**
     * After the startup data is cached, the VIP-expired state is reset only when the response is
     * non-null and getAuth() returns 0. A null response skips both the caching and the reset.
     */
    public AppStartup login(String username, String psw, String pArg) throws HttpException, DataParserException {
        AppStartup appStartup = zhiyueService.login(username, psw, pArg);
        preProcessAppStartup(appStartup);
        if (appStartup != null && appStartup.getAuth() == 0) {
            this.zhiyueService.resetVipExpired();
        }
        return appStartup;
    }

    /**
     * Each section is saved on its own: a null section is skipped, and a serialisation or I/O
     * failure in one section is swallowed so the later sections still run. A null appStartup does
     * nothing at all.
     */
    private void preProcessAppStartup(AppStartup appStartup) {
        if (appStartup != null) {
            VoUserMe user = appStartup.getUser();
            if (user != null) {
                try {
                    // The user object is turned into a JSON string before it is handed to the
                    // provider.
                    String json = JsonWriter.writeValue(user);
                    userInfoProvider.storeUserInfo(json);
                } catch (JsonFormaterException e) {
                }

                // Vendors are read from the user, so when the user is null the stored vendor info
                // is left as it was.
                List<VoVendor> vendors = user.getVendors();
                if (vendors != null) {
                    try {
                        String json = JsonWriter.writeValue(vendors);
                        userInfoProvider.storeVendorInfo(json);
                    } catch (JsonFormaterException e) {
                    }
                }
            }

            // The startup column list is saved as the clip list that appClipProvider keeps.
            List<ClipMeta> columns = appStartup.getColumns();
            if (columns != null) {
                try {
                    String json = JsonWriter.writeValue(columns);
                    appClipProvider.storeClipList(json);
                } catch (JsonFormaterException | IOException e) {
                }
            }

            // Only the article part of the CSS is stored, and only when it is non-null.
            VoCss css = appStartup.getCss();
            if (css != null && css.getArticle() != null) {
                try {
                    cssProvider.storeCss(css.getArticle());
                } catch (IOException e) {
                }
            }

            VoUserFeeds feed = appStartup.getFeed();
            if (feed != null) {
                try {
                    String json = JsonWriter.writeValue(feed);
                    userFeedProvider.storeUserFeed(json);
                } catch (JsonFormaterException | IOException e) {
                }
            }

            // Saved under ContribType.ALL as an object, without the JSON step used for the other
            // sections.
            ContribWithUserBvo contrib = appStartup.getContrib();
            if (contrib != null) {
                try {
                    contribProvider.storeContribList(contrib, ContribProvider.ContribType.ALL);
                } catch (JsonFormaterException | IOException e) {
                }
            }

            // Unlike the other sections, a formatting failure here is printed rather than ignored
            // silently.
            BuildParam buildParam = appStartup.getBuildParam();
            if (buildParam != null) {
                try {
                    buildParamProvider.store(buildParam);
                } catch (JsonFormaterException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads from the build-parameter provider only; this method makes no network call.
     */
    public BuildParam buildParam() throws DataParserException {
        return buildParamProvider.load();
    }

    /**
     * Same flow as login and logout, so every startup refreshes the caches from the server
     * response.
     */
    public AppStartup appStartup(String pArg) throws DataParserException, HttpException {
        AppStartup appStartup = zhiyueService.appStartup(pArg);
        preProcessAppStartup(appStartup);
        return appStartup;
    }

    public AppVersion appVerion() throws HttpException, DataParserException {
        return zhiyueService.appVerion();
    }

    /**
     * Writes the body fetched from url into os and returns the service's boolean result; the
     * stream is not closed here.
     */
    public boolean getStream(String url, OutputStream os) throws HttpException {
        return zhiyueService.getStream(url, os);
    }

    /**
     * Only the name comes from the provider; getCssFile below may throw HttpException, so it can
     * involve a network fetch.
     */
    public String getCssFileName() {
        return cssProvider.getCssFileName();
    }

    public File getCssFile() throws HttpException, IOException {
        return cssProvider.queryCssFile();
    }

    /**
     * Returns whatever the audio provider resolves for this id.
     */
    public File getAudio(String audioId) throws HttpException {
        return audioProvider.getAudioFile(audioId);
    }

    /**
     * degrees is passed to the service unchanged.
     */
    public ActionMessage uploadImage(String filename, int degrees) throws HttpException, DataParserException {
        return zhiyueService.uploadImage(filename, degrees);
    }

    /**
     * The provider's upload result is converted by ArticleBuilder.transform into the app's
     * ArticleComment model before it is returned.
     */
    public ArticleComment uploadAudio(String fileUrl, String type, String lenSecond, String articleId, String commentId,
            String text) throws HttpException, DataParserException {

        return ArticleBuilder.transform(audioProvider.uploadAudioFile(fileUrl, type, lenSecond, articleId, commentId,
                text));
    }

    public boolean feedback(String content) throws HttpException, DataParserException {
        return zhiyueService.feedback(content);
    }

    public boolean unbind(String target) throws HttpException, DataParserException {
        return zhiyueService.unbind(target);
    }

    /**
     * Goes through the provider with an ExcuteType, while getVendorsWithContent below calls the
     * service directly and returns the metadata wrapper.
     */
    public List<VoVendor> getVendors(ContentProviderTemplateMethod.ExcuteType type) throws HttpException, DataParserException, NetworkUnusableException,
            IOException {
        return userInfoProvider.getVendors(type);
    }

    public MetaWithContent<List<VoVendor>> getVendorsWithContent() throws HttpException, DataParserException {
        return zhiyueService.getVendorsWithContent();
    }

    /**
     * share is forwarded to the service as given; this method caches nothing.
     */
    public ActionMessage commentArticle(String articleId, String commentId, String text, boolean share) throws HttpException, DataParserException {
        return zhiyueService.commentArticle(articleId, commentId, text, share);
    }

    public LikeResult dislikeArticle(String articleId) throws HttpException, DataParserException {
        return zhiyueService.dislikeArticle(articleId);
    }

    public LikeResult resetArticle(String articleId) throws HttpException, DataParserException {
        return zhiyueService.resetArticle(articleId);
    }

    /**
     * likeSync is passed to the service together with the article id.
     */
    public LikeResult likeArticle(String articleId, boolean likeSync) throws HttpException, DataParserException {
        return zhiyueService.likeArticle(articleId, likeSync);
    }

    public VoActionResult shareArticle(String articleId, String target, String text, String imageId) throws HttpException, DataParserException {
        return zhiyueService.shareArticle(articleId, target, text, imageId);
    }

    public VoActionResult shareApp(String text, String targets) throws HttpException, DataParserException {
        return zhiyueService.shareApp(text, targets);
    }

    /**
     * Provider-backed counterpart of userMeWithContent below, which calls the service directly.
     */
    public VoUserMe userMe(ContentProviderTemplateMethod.ExcuteType type) throws HttpException, DataParserException, NetworkUnusableException, IOException {
        return userInfoProvider.getUserMe(type);
    }

    public MetaWithContent<VoUserMe> userMeWithContent() throws HttpException, DataParserException {
        return zhiyueService.userMeWithContent();
    }

    public ActionMessage postContribute(String text, String imgId, String loc, String targets) throws HttpException, DataParserException {
        return zhiyueService.postContribute(text, imgId, loc, targets);
    }

    /**
     * offset and size are strings here and are passed to the provider without parsing.
     */
    public ContribWithUserBvo getContribListWithContent(ContentProviderTemplateMethod.ExcuteType ioType, String offset, String size,
            ContribProvider.ContribType type, String sort)
            throws HttpException, DataParserException, NetworkUnusableException, IOException {
        return contribProvider.getContribList(ioType, offset, size, type, sort);
    }

    public VoArticleDetail getArticleDetail(String articleId) throws DataParserException, HttpException {
        return zhiyueService.getArticleDetail(articleId);
    }

    /**
     * Returns the article detail as a raw JSON string, while getArticleDetail returns the parsed
     * VoArticleDetail.
     */
    public String getArticleDetailJSONFromId(String articleId) throws DataParserException, HttpException {
        return zhiyueService.getArticleDetailJSONFromId(articleId);
    }

    public ActionMessage infoComment(String commentId, int type) throws HttpException, DataParserException {
        return zhiyueService.infoComment(commentId, type);
    }

    /**
     * offset and type go to the feed provider unchanged.
     */
    public VoUserFeeds getUserFeeds(String offset, ContentProviderTemplateMethod.ExcuteType type) throws DataParserException, HttpException,
            NetworkUnusableException, IOException {

        return userFeedProvider.getUserFeed(offset, type);
    }

    /**
     * Unwraps the service response and returns only its meta list. It returns null when the
     * service returns a null wrapper.
     */
    public List<CommentBvo> getArticleComment(String articleId, String preId, int source_filter) throws HttpException, DataParserException {
        MetaWithContent<List<CommentBvo>> articleCommentsWithContent = zhiyueService.getArticleCommentsWithContent(articleId, preId, source_filter);
        return articleCommentsWithContent != null ? articleCommentsWithContent.getMeta() : null;
    }

    /**
     * Same provider pattern as getUserFeeds, with ClipItemPage as the result.
     */
    public ClipItemPage getUserLiked(String offset, ContentProviderTemplateMethod.ExcuteType excuteType) throws DataParserException, HttpException,
            NetworkUnusableException, IOException {

        return userLikeProvider.getUserLiked(offset, excuteType);
    }

    /**
     * navi is forwarded unchanged to the clip provider.
     */
    public ClipMetaList getAppClips(ContentProviderTemplateMethod.ExcuteType type, boolean navi) throws DataParserException, HttpException,
            NetworkUnusableException, IOException {

        return appClipProvider.getAppClipList(type, navi);
    }

    /**
     * clipType, clipId, offset and full are all passed unchanged to appClipProvider.
     */
    public ClipItemPage getClip(ClipItemPage.ClipType clipType, String clipId, String offset, boolean full,
            ContentProviderTemplateMethod.ExcuteType type)
            throws DataParserException, HttpException, NetworkUnusableException, IOException {

        return appClipProvider.getClipItem(clipType, clipId, offset, full, type);
    }

    /**
     * Cover and cover history both come from coverProvider; neither takes an ExcuteType.
     */
    public CoverBvo getCover() throws DataParserException, HttpException, NetworkUnusableException, IOException {
        return coverProvider.getCover();
    }

    /**
     * Fetched straight from the service and unwrapped like getArticleComment, so the article CSS
     * stored in preProcessAppStartup is not updated here.
     */
    public VoCss getCss() throws DataParserException, HttpException {
        MetaWithContent<VoCss> cssWithContent = zhiyueService.getCssWithContent();
        return cssWithContent != null ? cssWithContent.getMeta() : null;
    }

    public List<CoverBvo> getCoverHistory() throws DataParserException, HttpException, NetworkUnusableException, IOException {
        return coverProvider.getCoverHistory();
    }
    
    /**
     * Direct service call with no caching.
     */
    public List<PushVO> getPush() throws HttpException, DataParserException {
        return zhiyueService.getPush();
    }

    /**
     * Starts with an empty list so that a parse failure still returns a valid empty list, not
     * null. IOExceptions from reading or from the rewrite are passed to the caller.
     */
    public List<Draft> getDraftHistory(DraftType draftType) throws IOException {
        List<Draft> all = new ArrayList<Draft>();
        try {
            all = zhiyueService.getMetaParser().toDraftHistory(draftProvider.getDraftHistory(draftType), draftType);
        } catch (DataParserException e) {
            // unreadable history is overwritten with an empty list
            this.storeDraft(all, draftType);
        }

        return all;
    }

    /**
     * Serialises the whole list with Utils.getJson and hands it to the provider under draftType,
     * so the call stores the complete history for that type, not one added entry.
     */
    public void storeDraft(List<Draft> uploads, DraftType draftType) throws IOException {
        draftProvider.storeDraft(Utils.getJson(uploads), draftType);
    }

    /**
     * type, source and articleId go to the service unchanged, and its boolean is returned.
     */
    public boolean viewArticle(String type, String source, String articleId) throws HttpException, DataParserException {
        return zhiyueService.viewArticle(type, source, articleId);
    }

    /**
     * Calls the service's search with the keyword and paging offset.
     */
    public VoSearchResult searchMoreArticles(String keyword, String offset) throws HttpException, DataParserException {
        return zhiyueService.search(keyword, offset);
    }

    /**
     * Sends the article to the service; the returned ActionMessage is not cached.
     */
    public ActionMessage postArticle(String text, String imageId, String clipId, String title, String note) throws HttpException, DataParserException {
        return zhiyueService.postArticle(text, imageId, clipId, title, note);
    }
}
