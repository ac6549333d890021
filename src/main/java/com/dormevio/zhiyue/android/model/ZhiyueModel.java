/*
 * Central facade over the server API: the constructor builds one ZhiyueApi and hands it, along
 * with a shared article transform and the pixel width limit, to every manager. Login, logout and
 * app startup all pass their response through preProcessAppStartup, which caches the version and
 * build parameters and fills the clip, user, vendor, feed and contribution managers. Like, dislike
 * and reset change the article's local state and the liked list only when the server returns code
 * 0. Most other methods forward directly to the API or to a manager.
 */
package com.dormevio.zhiyue.android.model;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.LikeResult;
import com.dormevio.zhiyue.android.api.model.meta.VoCss;
import com.dormevio.zhiyue.android.api.model.meta.VoSearchResult;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.model.meta.VoVendor;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.exception.GetAppClipsFailedException;
import com.dormevio.zhiyue.android.model.manager.AppClipManager;
import com.dormevio.zhiyue.android.model.manager.ArticleManager;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.manager.ClipManager;
import com.dormevio.zhiyue.android.model.manager.ContribManagers;
import com.dormevio.zhiyue.android.model.manager.CoverManager;
import com.dormevio.zhiyue.android.model.manager.MyLikedManager;
import com.dormevio.zhiyue.android.model.manager.UserFeedManager;
import com.dormevio.zhiyue.android.model.manager.UserManager;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.LocationDetecter;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

public class ZhiyueModel {

	/**
	 * The single API instance given to every manager created in the constructor; setIsVip and
	 * isVipExpired act on it.
	 */
	final ZhiyueApi api;
	final ArticleManager articleManager;
	final ClipManager clipManager;
	final CoverManager coverManager;
	final UserFeedManager userFeedManager;
	final MyLikedManager myLikedManager;
	final AppClipManager appClipManager;
	final UserManager userManager;
	final ContribManagers contribManagers;
	final ChattingMessageManager chattingMessageManager;

	/**
	 * Set from each startup response in preProcessAppStartup; while non-null, appVerion returns it
	 * without a request.
	 */
	AppVersion appVersion;
	/**
	 * Only the deprecated getContribList and queryContribList read or build this list.
	 */
	ContribList contribList;

	/**
	 * Overwritten by every non-null startup response, even with null, in which case buildParam()
	 * fetches it again.
	 */
	BuildParam buildParam;

	/**
	 * Passed to the clip, feed, liked and contribution managers and to each ContribList built
	 * here.
	 */
	int maxWidthPixels;

	final LocationDetecter locationDetector;

	static final String TAG = "ZhiyueModel";

	/**
	 * Construction order matters: articleManager must exist before clipManager, and both before
	 * the feed and liked managers, because those take them as arguments.
	 */
	public ZhiyueModel(String app, String device, boolean isVip,
			SystemManagers systemManagers, HtmlParserImpl htmlParserImpl,
			int maxWidthPixels, boolean needSummary) {

		api = new ZhiyueApi(app, device, isVip, systemManagers);
		articleManager = new ArticleManager(api);
		this.maxWidthPixels = maxWidthPixels;

		// One transform built from the parser's size, shared by the clip, user feed and liked
		// managers.
		ArticleAbstractTransform articleAbstractTransform = new ArticleAbstractTransform(
				htmlParserImpl.getSize(), htmlParserImpl);
		clipManager = new ClipManager(api, articleManager,
				articleAbstractTransform, htmlParserImpl, maxWidthPixels);
		coverManager = new CoverManager(api);
		userFeedManager = new UserFeedManager(api, clipManager, articleManager,
				articleAbstractTransform, htmlParserImpl, maxWidthPixels,
				needSummary);
		myLikedManager = new MyLikedManager(api, clipManager, articleManager,
				articleAbstractTransform, htmlParserImpl, maxWidthPixels,
				needSummary);
		appClipManager = new AppClipManager(api);
		userManager = new UserManager(api);
		contribManagers = new ContribManagers(api, maxWidthPixels);
		// The chat manager receives absolute paths of the app's audio and image directories,
		// resolved once here.
		chattingMessageManager = new ChattingMessageManager(api, systemManagers
				.getAppAudioDir().getAbsolutePath(), systemManagers
				.getAppImageDir().getAbsolutePath());

		locationDetector = new LocationDetecter(
				systemManagers.getLocationManager());

		// Both stay null until a startup response or queryContribList fills them.
		appVersion = null;
		contribList = null;

	}

	public ChattingMessageManager getChattingMessageManager() {
		return chattingMessageManager;
	}

	public int getMaxWidthPixels() {
		return maxWidthPixels;
	}

	public void setIsVip(boolean isVip) {
		api.setIsVip(isVip);
	}

	public boolean isVipExpired() {
		return api.isVipExpired();
	}

	/**
	 * forceSet is true, so vendors from the login response replace any already held by
	 * userManager.
	 */
	public AppStartup login(String username, String psw, String pArg,
			boolean navi) throws HttpException, DataParserException {
		AppStartup appStartup = api.login(username, psw, pArg);
		preProcessAppStartup(appStartup, true, navi);
		return appStartup;
	}

	public AppStartup logout(String pArg, boolean navi)
			throws HttpException, DataParserException {
		AppStartup appStartup = api.logout(pArg);
		preProcessAppStartup(appStartup, true, navi);
		return appStartup;
	}

	/**
	 * Spreads one startup response across the managers; a null response changes nothing. Only
	 * vendors depend on forceSet; clips, user, feed and contributions use their own fixed calls
	 * whatever forceSet is.
	 */
	private void preProcessAppStartup(AppStartup appStartup, boolean forceSet,
			boolean navi) {

		if (appStartup != null) {
			// Assigned without a null check, so a response with no version clears the cache and
			// appVerion falls back to the API.
			appVersion = appStartup.getVersion();

			List<ClipMeta> clips = appStartup.getColumns();
			// A non-null but empty column list is still installed, replacing the startup clips
			// with an empty list.
			if (clips != null) {
				ClipMetaList clipMetaList = new ClipMetaList(clips,
						navi);
				appClipManager.setStartupAppClips(clipMetaList);
				Log.d(TAG, "setStartupAppClips size = " + clipMetaList.size());
			}

			VoUserMe user = appStartup.getUser();
			if (user != null) {
				userManager.ifNullThenSetUser(new User(user));
				List<VoVendor> vendors = user.getVendors();
				// An empty vendor list is skipped, so existing vendors survive a response that
				// lists none.
				if (vendors != null && vendors.size() > 0) {
					if (forceSet) {
						userManager.setVendors(new Vendors(vendors));
					} else {
						userManager.ifNullThenSetVendors(new Vendors(vendors));
					}
				}
			}

			VoUserFeeds feeds = appStartup.getFeed();
			// The feed is handed over only when it has at least one item.
			if (feeds != null && feeds.getItems() != null
					&& feeds.getItems().size() > 0) {
				userFeedManager.ifNullThenSetUserFeed(feeds);
			}

			ContribWithUserBvo contrib = appStartup.getContrib();
			if (contrib != null) {
				Log.d(TAG, "get contrib in appStartup");
				contribManagers.ifNullThenSet(ContribProvider.ContribType.ALL,
						new ContribList(contrib, maxWidthPixels));
			}

			buildParam = appStartup.getBuildParam();

		}

	}

	/**
	 * Fetches lazily; if the API returns null, the next call requests again.
	 */
	public BuildParam buildParam() throws DataParserException {
		if (buildParam == null) {
			buildParam = api.buildParam();
		}
		return buildParam;
	}

	/**
	 * Unlike login and logout, passes forceSet false, so vendors go through ifNullThenSetVendors
	 * instead of setVendors.
	 */
	public AppStartup appStartup(String pArg, boolean navi)
			throws HttpException, DataParserException {
		AppStartup appStartup = api.appStartup(pArg);
		preProcessAppStartup(appStartup, false, navi);
		return appStartup;
	}

	/**
	 * Only a version cached from a startup response is reused; a direct API result is returned but
	 * not stored, so each call without a cache makes a request.
	 */
	public AppVersion appVerion() throws HttpException, DataParserException {
		if (appVersion != null) {
			return appVersion;
		} else {
			return api.appVerion();
		}
	}

	public boolean getStream(String url, OutputStream os) throws HttpException {
		return api.getStream(url, os);
	}

	public File getAudio(String audioId) throws HttpException {
		return api.getAudio(audioId);
	}

	public ArticleComment uploadAudio(String filename, String type,
			String lenSecond, String articleId, String commentId,
			String text) throws HttpException, DataParserException {
		return api.uploadAudio(filename, type, lenSecond, articleId, commentId,
				text);
	}

	public ActionMessage uploadImage(String filename, int degrees)
			throws HttpException, DataParserException {
		return api.uploadImage(filename, degrees);
	}

	@Deprecated
	public ContribList getContribList() {
		return contribList;
	}

	/**
	 * The first non-null response creates the list. Later, an offset of null or "0" clears it
	 * before adding, while any other offset such as "20" appends. A null response leaves the list
	 * as it was.
	 */
	@Deprecated
	public ContribList queryContribList(String offset)
			throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		ContribWithUserBvo contribWithUser = api.getContribListWithContent(
				ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, offset,
				null, ContribProvider.ContribType.ALL, null);
		if (contribList == null) {
			if (contribWithUser != null) {
				contribList = new ContribList(contribWithUser, maxWidthPixels);
			}
		} else {
			if (contribWithUser != null) {
				if (offset == null || offset.equals("0")) {
					contribList.clear();
				}
				contribList.add(contribWithUser);
			}
		}
		return contribList;
	}

	public ActionMessage postContribute(String text, String imgId,
			String targets) throws HttpException, DataParserException {
		// The current location from the detector is attached to every contribution.
		return api.postContribute(text, imgId, locationDetector.detect(),
				targets);
	}

	public boolean feedback(String content) throws HttpException,
			DataParserException {
		return api.feedback(content);
	}

	/**
	 * The raw API result is wrapped in a new ActionMessage; shareApp does the same.
	 */
	public ActionMessage shareArticle(String articleId, String target,
			String text, String imageId) throws HttpException,
			DataParserException {
		return new ActionMessage(api.shareArticle(articleId, target, text,
				imageId));
	}

	public ActionMessage shareApp(String text, String targets)
			throws HttpException, DataParserException {
		return new ActionMessage(api.shareApp(text, targets));
	}

	/**
	 * The user is reloaded from the remote source when refreshUser is set, whether or not the
	 * unbind succeeded; an exception from that reload is thrown after the unbind has already gone
	 * through.
	 */
	public boolean unbind(String target, boolean refreshUser)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		boolean unbindSuccess = api.unbind(target);
		if (refreshUser) {
			userManager.queryUser(ContentProviderTemplateMethod.ExcuteType.REMOTE);
		}
		return unbindSuccess;
	}

	public Vendors getVendors() {
		return userManager.getVendors();
	}

	public User getUser() {
		return userManager.getUser();
	}

	public Vendors queryVendors(ContentProviderTemplateMethod.ExcuteType type)
			throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		return userManager.queryVendors(type);
	}

	public ActionMessage commentArticle(String articleId, String commentId,
			String text, boolean share) throws HttpException,
			DataParserException {
		return api.commentArticle(articleId, commentId, text,
				share);
	}

	/**
	 * Code 0 means success: the article is marked liked (1) and, if it has both content and an
	 * item id, added to the liked list. Network and IO failures from that step are only logged, so
	 * the method still returns 0. Any other code leaves local state untouched.
	 */
	public int likeArticle(Article article, boolean share)
			throws DataParserException, HttpException {
		LikeResult result = api.likeArticle(article.getId(), share);
		int code = result.getCode();
		if (code == 0) {
			ArticleManager.setUserLikedOnly(article, 1);
			if (article.getContent() != null && article.getItemId() != null) {
				try {
					myLikedManager.likeArticle(article);
				} catch (NetworkUnusableException e) {
					Log.d("ZhiyueModle",
							"NetworkUnusableException - " + e.getMessage());
				} catch (IOException e) {
					Log.d("ZhiyueModle", "IOException - " + e.getMessage());
				}
			}
		}
		return code;
	}

	public int dislikeArticle(Article article) throws HttpException,
			DataParserException {
		// On code 0 the article is marked disliked (-1) and removed from the liked list.
		LikeResult result = api.dislikeArticle(article.getId());
		int code = result.getCode();
		if (code == 0) {
			ArticleManager.setUserLikedOnly(article, -1);
			myLikedManager.cancelLikeArticle(article.getId());
		}
		return code;
	}

	public int resetArticle(Article article) throws DataParserException,
			HttpException {
		// On code 0 the like state returns to neutral (0), and the article is removed from the
		// liked list, as in dislikeArticle.
		LikeResult result = api.resetArticle(article.getId());
		int code = result.getCode();
		if (code == 0) {
			ArticleManager.setUserLikedOnly(article, 0);
			myLikedManager.cancelLikeArticle(article.getId());
		}
		return code;
	}

	public ClipManager getClipManager() {
		return clipManager;
	}

	public CoverManager getCoverManager() {
		return coverManager;
	}

	public UserFeedManager getUserFeedManager() {
		return userFeedManager;
	}

	public MyLikedManager getMyLikedManager() {
		return myLikedManager;
	}

	public ContribManagers getContribManagers() {
		return contribManagers;
	}

	public VoCss getCss() throws HttpException, DataParserException {
		return api.getCss();
	}

	public String getCssFileName() {
		return api.getCssFileName();
	}

	public File getCssFile() throws HttpException, IOException {
		return api.getCssFile();
	}

	/**
	 * Exceptions from appClipManager, including GetAppClipsFailedException, reach the caller
	 * unchanged.
	 */
	public ClipMetaList queryAppClips(ContentProviderTemplateMethod.ExcuteType type,
			boolean navi) throws GetAppClipsFailedException,
			HttpException, DataParserException, NetworkUnusableException,
			IOException {
		return appClipManager.queryAppClips(type, navi);
	}

	public boolean setComplierAppClips(ClipMetaList appClips) {
		return appClipManager.setComplierAppClips(appClips);
	}

	public ClipMetaList getAppClips() {
		return appClipManager.getAppClips();
	}

	public boolean checkAndUpdateAppClips(boolean navi) {
		return appClipManager.checkAndUpdateAppClips(navi);
	}

	public List<PushVO> getPush() throws HttpException, DataParserException {
		return api.getPush();
	}

	public String getArticleDetailJSONFromId(String articleId) throws HttpException,
			DataParserException {
		return api.getArticleDetailJSONFromId(articleId);
	}

	public ActionMessage infoComment(String commentId, int type)
			throws HttpException, DataParserException {
		return api.infoComment(commentId, type);
	}

	public boolean viewArticle(String type, String source, String articleId)
			throws HttpException, DataParserException {
		return api.viewArticle(type, source, articleId);
	}

	public VoSearchResult searchMoreArticles(String keyword, String offset)
			throws HttpException, DataParserException {
		return api.searchMoreArticles(keyword, offset);
	}
	
	/**
	 * An IOException yields an empty list rather than an error, so callers always receive a list
	 * object when no other exception is thrown.
	 */
	public List<Draft> getDraftHistory(DraftType draftType) {
		List<Draft> drafts;
		try {
			drafts = api.getDraftHistory(draftType);
		} catch (IOException e) {
			drafts = new ArrayList<Draft>();
		}
		return drafts;
	}
	
	/**
	 * An IOException while storing is caught and not reported; the caller cannot tell whether the
	 * drafts were saved.
	 */
	public void storeDraft(List<Draft> drafts, DraftType draftType) {
		try {
			api.storeDraft(drafts, draftType);
		} catch (IOException e) {
		}
	}

	public ActionMessage confirmContrib(String contribId, String clipId,
			String title, String text, String note)
			throws HttpException, DataParserException {
		return api.confirmContrib(contribId, clipId, title, text, note);
	}

	public ActionMessage destoryContrib(String contribId)
			throws HttpException, DataParserException {
		return api.destoryContrib(contribId);
	}

	public ActionMessage postArticle(String text, String imageId,
			String clipId, String title, String note)
			throws HttpException, DataParserException {
		return api.postArticle(text, imageId, clipId, title, note);
	}
}
