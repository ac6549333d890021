/*
 * Defines the server endpoint addresses for the client as string constants built by concatenation
 * from one domain root, and wraps each address in a small immutable Url holder. Fixed endpoints
 * are exposed as ready-made Url constants. The gen methods build addresses that carry an audio id,
 * an article id, an image size or a clip id. Most of them come in pairs: a String variant does the
 * concatenation, and a Url variant wraps that result. Nothing here changes after class
 * initialization.
 */
package com.dormevio.zhiyue.android.api.io.net;

public class ZhiyueUrl {

    /**
     * Root that the other addresses derive from, through baseUrl, extUrl, viewImage or the login
     * constants. baseImgUrl is the only address not built from it. Derived constants append paths
     * without adding a slash, so the trailing slash here must stay.
     */
    public static final String domain = "http://app-portal.example/";
    /**
     * Separate image host. genImageUrl0 appends the image id directly after it, which relies on
     * this trailing slash.
     */
    public static final String baseImgUrl = "http://img1.app-portal.example/img/";
    /**
     * Most endpoints hang off this prefix. For example, channelsDomainUrl resolves to domain
     * followed by "api/channels".
     */
    public static final String baseUrl = domain + "api/";
    /**
     * These base* strings feed the gen methods and informCommentUrl rather than being used bare.
     * genPushUrl wraps basePushUrl without adding a query.
     */
    public static final String basePushUrl = baseUrl + "push";
    public static final String baseAudioUrl = baseUrl + "audio";
    /**
     * Same path as articleDomainUrl. genArticleDetailUrl0FromId0 adds the query parameters to it.
     */
    public static final String baseArticleDetailUrl = baseUrl + "article/body";
    /**
     * Wrapped as informCommentUrl further down, which is the only base* string that also gets a
     * Url constant.
     */
    public static final String baseArticleCommentInformUrl = baseUrl + "user/inform";
    /**
     * Built on domain rather than baseUrl, so addresses from genAppColumnUrl fall outside the api/
     * prefix.
     */
    public static final String extUrl = domain + "ext/";
    public static final String viewImage = domain + "viewImg/";

    /**
     * Each of these is a static final String made only from literals and other such constants, so
     * Java treats it as a compile-time constant and inlines it into any class that reads it.
     * Classes that use a value must be recompiled after it changes.
     */
    public static final String channelsDomainUrl = baseUrl + "channels";
    public static final String channelsMyDomainUrl = baseUrl + "channels/my";
    public static final String channelsSaveDomainUrl = baseUrl + "channels/save";
    public static final String channelArticlesDomainUrl = baseUrl + "channel/articles";
    public static final String headlineArticlesDomainUrl = baseUrl + "channel/headlines";
    public static final String shakeTopicDomainUrl = baseUrl + "topic/shake";
    public static final String likeTopicDomainUrl = baseUrl + "user/feedback";
    public static final String topicDomainUrl = baseUrl + "topic";
    public static final String topicArticlesDomainUrl = baseUrl + "topic/articles";
    public static final String topicImagesDomainUrl = baseUrl + "topic/images";
    public static final String sourceDomainUrl = baseUrl + "source";
    public static final String sourceArticlesDomainUrl = baseUrl + "source/articles";
    public static final String articleDomainUrl = baseUrl + "article/body";
    public static final String shareAppDomainUrl = baseUrl + "share/app";
    public static final String articleRelatedDomainUrl = baseUrl + "article/related";
    public static final String articleLikeDomainUrl = baseUrl + "article/like";
    public static final String articleLikedDomainUrl = baseUrl + "article/liked";
    public static final String articleCommentsDomainUrl = baseUrl + "article/comments";
    public static final String articleCommentDomainUrl = baseUrl + "article/comment";
    public static final String favoritesDomainUrl = baseUrl + "favorites";
    public static final String favoriteTopicDomainUrl = baseUrl + "favorite/topic";
    public static final String favoriteRemoveTopicDomainUrl = baseUrl + "favorite/remove/topic";
    public static final String favoriteStatusDomainUrl = baseUrl + "favorite/status";
    public static final String favoriteSourceDomainUrl = baseUrl + "favorite/source";
    public static final String favoriteRemoveSourceDomainUrl = baseUrl + "favorite/remove/source";
    public static final String searchDomainUrl = baseUrl + "search/article";
    public static final String shareTextDomainUrl = baseUrl + "share/text";
    public static final String shareArticleDomainUrl = baseUrl + "share/article";
    public static final String shareAuthInfoDomainUrl = baseUrl + "share/authInfo";
    public static final String offlineDomainUrl = baseUrl + "offline";
    public static final String offlineArticlesDomainUrl = baseUrl + "offline/articles";
    public static final String offlineArticlesBodyDomainUrl = baseUrl + "offline/body";
    public static final String offlineClickDomainUrl = baseUrl + "offline/click";
    public static final String discoverDomainUrl = baseUrl + "discover";
    public static final String discoverHotDomainUrl = baseUrl + "discover/hot";
    public static final String discoverRecentDomainUrl = baseUrl + "discover/recent";
    public static final String discoverSubDomainUrl = baseUrl + "discover/sub";
    public static final String userFeaturedDomainUrl = baseUrl + "user/featured";
    public static final String feedbackDomainUrl = baseUrl + "feedback";
    public static final String countsDomainUrl = baseUrl + "counts";
    public static final String cssDomainUrl = baseUrl + "css";
    public static final String unbindDomainUrl = baseUrl + "unbind";
    public static final String vendorsDomainUrl = baseUrl + "vendors";
    public static final String appDomainUrl = baseUrl + "app";
    public static final String versionDomainUrl = baseUrl + "version";
    public static final String activeDomainUrl = baseUrl + "active";
    public static final String myLikeDomainUrl = baseUrl + "my/liked";
    public static final String myArticlesDomainUrl = baseUrl + "my/articles";
    public static final String articlesCountsDomainUrl = baseUrl + "counts/article";
    public static final String coverDomainUrl = baseUrl + "cover";
    public static final String coverHistoryDomainUrl = baseUrl + "cover/history";
    public static final String clipItemsDomainUrl = baseUrl + "clip/items";
    public static final String userFeedDomainUrl = baseUrl + "user/feeds";
    public static final String appClipsDomainUrl = baseUrl + "app/clips";
    public static final String appColumnsDomainUrl = baseUrl + "app/columns";
    /**
     * Despite its paired name, this value points to the app/navi path, not to a second columns
     * path.
     */
    public static final String appColumns2DomainUrl = baseUrl + "app/navi";
    public static final String contribListDomainUrl = baseUrl + "contrib/list";
    public static final String myContribDomainUrl = baseUrl + "contrib/my";
    public static final String contribBymeDomainUrl = baseUrl + "contrib/byme";
    public static final String contribChangedDomainUrl = baseUrl + "contrib/changed";
    public static final String contribPostDomainUrl = baseUrl + "contrib/post";
    public static final String myContribLikedDomainUrl = baseUrl + "contrib/liked";
    public static final String userLikedDomainUrl = baseUrl + "user/liked";
    /**
     * Holds the same string as myLikeDomainUrl, so myLikeUrl and myLikedUrl reach the same
     * endpoint.
     */
    public static final String myLikedDomainUrl = baseUrl + "my/liked";
    public static final String uploadImageDomainUrl = baseUrl + "upload/image";
    public static final String confirmContribDomainUrl = baseUrl + "contrib/confirm";
    public static final String uploadAudioDomainUrl = baseUrl + "audio/upload";
    public static final String articleResetDomainUrl = baseUrl + "article/reset";
    public static final String userMeDomainUrl = baseUrl + "user/me";
    public static final String viewArticleDomainUrl = baseUrl + "article/view";
    public static final String appStartupDomainUrl = baseUrl + "app/startup";
    /**
     * Built on domain, so both login addresses sit outside the api/ prefix that the other
     * endpoints share.
     */
    public static final String loginCheckDomainUrl = domain + "login/check";
    public static final String loginLogoutDomainUrl = domain + "login/logout";
    public static final String clipImagesDomainUrl = baseUrl + "clip/images";
    public static final String mpListDomainUrl = baseUrl + "mp/list";
    public static final String mpLastDomainUrl = baseUrl + "mp/last";
    public static final String mpTextDomainUrl = baseUrl + "mp/text";
    public static final String mpImageDomainUrl = baseUrl + "mp/image";
    public static final String mpAudioDomainUrl = baseUrl + "mp/audio";
    public static final String postArticleDomainUrl = baseUrl + "clip/post";
    public static final String destoryContribDomainUrl = baseUrl + "contrib/destroy";

    /**
     * Holds one address string. Callers pass it around in place of a bare String. Url does not
     * override equals or hashCode, so two instances holding the same text are unequal under
     * equals; compare getUrl() values instead.
     */
    public static class Url {
        /**
         * Set once in the constructor and never reassigned. The string is stored as given, and a
         * null is not rejected.
         */
        final String url;

        public Url(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Each constant is created once during class initialization, so every read returns the same
     * shared instance. This differs from the gen methods, which build a new Url on each call.
     */
    public static final Url channelsUrl = new Url(channelsDomainUrl);
    public static final Url channelsMyUrl = new Url(channelsMyDomainUrl);
    public static final Url channelsSaveUrl = new Url(channelsSaveDomainUrl);

    public static final Url channelArticlesUrl = new Url(channelArticlesDomainUrl);
    public static final Url headlineArticlesUrl = new Url(headlineArticlesDomainUrl);
    public static final Url shakeTopicUrl = new Url(shakeTopicDomainUrl);
    public static final Url likeTopicUrl = new Url(likeTopicDomainUrl);
    public static final Url topicUrl = new Url(topicDomainUrl);
    public static final Url topicArticlesUrl = new Url(topicArticlesDomainUrl);
    public static final Url topicImagesUrl = new Url(topicImagesDomainUrl);
    public static final Url sourceUrl = new Url(sourceDomainUrl);
    public static final Url sourceArticlesUrl = new Url(sourceArticlesDomainUrl);
    public static final Url articleUrl = new Url(articleDomainUrl);
    public static final Url shareAppUrl = new Url(shareAppDomainUrl);
    public static final Url articleRelatedUrl = new Url(articleRelatedDomainUrl);
    public static final Url articleLikeUrl = new Url(articleLikeDomainUrl);
    public static final Url articleLikedUrl = new Url(articleLikedDomainUrl);
    public static final Url articleCommentsUrl = new Url(articleCommentsDomainUrl);
    public static final Url articleCommentUrl = new Url(articleCommentDomainUrl);
    public static final Url favoritesUrl = new Url(favoritesDomainUrl);
    public static final Url favoriteTopicUrl = new Url(favoriteTopicDomainUrl);
    public static final Url favoriteRemoveTopicUrl = new Url(favoriteRemoveTopicDomainUrl);
    public static final Url favoriteStatusUrl = new Url(favoriteStatusDomainUrl);
    public static final Url favoriteSourceUrl = new Url(favoriteSourceDomainUrl);
    public static final Url favoriteRemoveSourceUrl = new Url(favoriteRemoveSourceDomainUrl);
    public static final Url searchUrl = new Url(searchDomainUrl);
    public static final Url shareTextUrl = new Url(shareTextDomainUrl);
    public static final Url shareArticleUrl = new Url(shareArticleDomainUrl);
    public static final Url shareAuthInfoUrl = new Url(shareAuthInfoDomainUrl);
    public static final Url offlineUrl = new Url(offlineDomainUrl);
    public static final Url offlineArticlesUrl = new Url(offlineArticlesDomainUrl);
    public static final Url offlineArticlesBodyUrl = new Url(offlineArticlesBodyDomainUrl);
    public static final Url offlineClickUrl = new Url(offlineClickDomainUrl);
    public static final Url discoverUrl = new Url(discoverDomainUrl);
    public static final Url discoverHotUrl = new Url(discoverHotDomainUrl);
    public static final Url discoverRecentUrl = new Url(discoverRecentDomainUrl);
    public static final Url discoverSubUrl = new Url(discoverSubDomainUrl);
    public static final Url userFeaturedUrl = new Url(userFeaturedDomainUrl);
    public static final Url feedbackUrl = new Url(feedbackDomainUrl);
    public static final Url countsUrl = new Url(countsDomainUrl);
    public static final Url cssUrl = new Url(cssDomainUrl);
    public static final Url unbindUrl = new Url(unbindDomainUrl);
    public static final Url vendorsUrl = new Url(vendorsDomainUrl);
    public static final Url appUrl = new Url(appDomainUrl);
    public static final Url versionUrl = new Url(versionDomainUrl);
    public static final Url activeUrl = new Url(activeDomainUrl);
    public static final Url myLikeUrl = new Url(myLikeDomainUrl);
    public static final Url myArticlesUrl = new Url(myArticlesDomainUrl);
    public static final Url articlesCountsUrl = new Url(articlesCountsDomainUrl);
    public static final Url coverUrl = new Url(coverDomainUrl);
    public static final Url coverHistoryUrl = new Url(coverHistoryDomainUrl);
    public static final Url clipItemsUrl = new Url(clipItemsDomainUrl);
    public static final Url userFeedUrl = new Url(userFeedDomainUrl);
    public static final Url appClipsUrl = new Url(appClipsDomainUrl);
    public static final Url appColumnsUrl = new Url(appColumnsDomainUrl);
    public static final Url appColumns2Url = new Url(appColumns2DomainUrl);
    public static final Url contribListUrl = new Url(contribListDomainUrl);
    public static final Url myContribUrl = new Url(myContribDomainUrl);
    public static final Url contribBymeUrl = new Url(contribBymeDomainUrl);
    public static final Url contribChangedUrl = new Url(contribChangedDomainUrl);
    public static final Url contribPostUrl = new Url(contribPostDomainUrl);
    public static final Url myContribLikedUrl = new Url(myContribLikedDomainUrl);
    public static final Url userLikedUrl = new Url(userLikedDomainUrl);
    public static final Url myLikedUrl = new Url(myLikedDomainUrl);
    public static final Url uploadImageUrl = new Url(uploadImageDomainUrl);
    /**
     * Reaches the user/inform path. Unlike its neighbours, it wraps a base* string instead of a
     * *DomainUrl string.
     */
    public static final Url informCommentUrl = new Url(baseArticleCommentInformUrl);
    public static final Url uploadAudioUrl = new Url(uploadAudioDomainUrl);
    public static final Url articleResetUrl = new Url(articleResetDomainUrl);
    public static final Url userMeUrl = new Url(userMeDomainUrl);
    public static final Url viewArticleUrl = new Url(viewArticleDomainUrl);
    public static final Url appStartupUrl = new Url(appStartupDomainUrl);
    /**
     * Both login addresses resolve under the domain root directly, not under api/.
     */
    public static final Url loginCheckUrl = new Url(loginCheckDomainUrl);
    public static final Url loginLogoutUrl = new Url(loginLogoutDomainUrl);
    public static final Url clipImagesUrl = new Url(clipImagesDomainUrl);
    public static final Url mpListUrl = new Url(mpListDomainUrl);
    public static final Url mpLastUrl = new Url(mpLastDomainUrl);
    public static final Url mpTextUrl = new Url(mpTextDomainUrl);
    public static final Url mpImageUrl = new Url(mpImageDomainUrl);
    public static final Url mpAudioUrl = new Url(mpAudioDomainUrl);
    public static final Url confirmContribUrl = new Url(confirmContribDomainUrl);
    public static final Url postArticleUrl = new Url(postArticleDomainUrl);
    public static final Url destoryContribUrl = new Url(destoryContribDomainUrl);

    /**
     * Returns a fresh Url on each call. The result is therefore never the same object twice, even
     * though it always holds basePushUrl.
     */
    public static Url genPushUrl() {
        return new Url(basePushUrl);
    }

    /**
     * Wraps the string built by genAudioUrl0. Callers that need the raw text can call genAudioUrl0
     * directly.
     */
    public static Url genAudioUrl(String audioId) {
        return new Url(genAudioUrl0(audioId));
    }

    /**
     * Appends the audio id as the first query parameter and then a fixed mp3 type. For example, id
     * "42" gives baseUrl followed by "audio?audioId=42&type=mp3". The id is concatenated as is, so
     * it must already be valid inside a query string; a null id becomes the text "null", as Java
     * string concatenation does.
     */
    public static String genAudioUrl0(String audioId) {
        return baseAudioUrl + "?audioId=" + audioId + "&type=mp3";
    }

    /**
     * Wraps the article detail string so callers can pass it wherever a Url is expected.
     */
    public static Url genArticleDetailFromId(String articleId) {
        return new Url(genArticleDetailUrl0FromId0(articleId));
    }

    /**
     * For example, id "7" gives baseUrl followed by "article/body?articleId=7&type=articleId". The
     * second parameter is the fixed word articleId, which marks the first value as an id. As with
     * the audio address, the id is inserted without encoding.
     */
    public static String genArticleDetailUrl0FromId0(String articleId) {
        return baseArticleDetailUrl + "?articleId=" + articleId + "&type=articleId";
    }

    /**
     * Size-as-text variant. It delegates to the String overload, which also handles a null size.
     */
    public static Url genImageUrl(String imageId, String size) {
        return new Url(genImageUrl0(imageId, size));
    }

    /**
     * Numeric variant. It delegates to the width and height overload, which joins the two values
     * with an x.
     */
    public static Url genImageUrl(String imageId, int width, int height) {
        return new Url(genImageUrl0(imageId, width, height));
    }

    /**
     * Produces the image host, then the id, a slash, and the dimensions written as decimal text.
     * For example, ("abc", 200, 150) gives baseImgUrl followed by "abc/200x150". Values are
     * written as given, so zero or negative numbers appear unchanged, as in "abc/0x-1".
     */
    public static String genImageUrl0(String imageId, int width, int height) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseImgUrl);
        sb.append(imageId);
        sb.append("/");
        sb.append(width);
        sb.append("x");
        sb.append(height);
        return sb.toString();
    }

    /**
     * Appends the size text verbatim after the slash. Passing "200x150" therefore gives the same
     * address as the int overload with 200 and 150. Any other text the server accepts can also be
     * passed here.
     */
    public static String genImageUrl0(String imageId, String size) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseImgUrl);
        sb.append(imageId);
        sb.append("/");
        // A missing size requests the original image
        sb.append(size == null ? "0" : size);
        // With a null size, the result for id "abc" ends in "abc/0".
        return sb.toString();
    }

    /**
     * Unlike the other gen methods, this returns a plain String with no Url variant. For example,
     * clipId "9" gives domain followed by "ext/9".
     */
    public static String genAppColumnUrl(String clipId) {
        return ZhiyueUrl.extUrl + clipId;
    }
}
