/*
 * Wraps the app's server API for an Android client. Each public method builds a parameter list
 * through HttpParamFactory, picks an address from ZhiyueUrl, fetches through the one
 * ContentFetcher, and converts the reply text with MetaParser. Many reads come in three forms: a
 * ...Content method that returns the raw reply string, a parsed form, and a ...WithContent form
 * that pairs the parsed object with that raw string. When the fetcher returns null, most parsed
 * forms substitute an empty object or an empty list, but getPush, getCover and
 * getBitmapWithContent return null instead. Simple actions reduce the reply to a boolean through
 * status0 or status1. One JsonParser instance is shared by the fetcher and the parser, and the VIP
 * flag is passed to and set on the fetcher rather than kept here.
 */
package com.dormevio.zhiyue.android.api.io.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.api.model.meta.ClipInfo;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.CoverBvo;
import com.dormevio.zhiyue.android.api.model.meta.LikeResult;
import com.dormevio.zhiyue.android.api.model.meta.MetaWithBinary;
import com.dormevio.zhiyue.android.api.model.meta.MetaWithContent;
import com.dormevio.zhiyue.android.api.model.meta.VoActionResult;
import com.dormevio.zhiyue.android.api.model.meta.VoAppInfo;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleRelated;
import com.dormevio.zhiyue.android.api.model.meta.VoChannel;
import com.dormevio.zhiyue.android.api.model.meta.VoCountResult;
import com.dormevio.zhiyue.android.api.model.meta.VoCss;
import com.dormevio.zhiyue.android.api.model.meta.VoDiscoverResult;
import com.dormevio.zhiyue.android.api.model.meta.VoSearchResult;
import com.dormevio.zhiyue.android.api.model.meta.VoShareInfo;
import com.dormevio.zhiyue.android.api.model.meta.VoSource;
import com.dormevio.zhiyue.android.api.model.meta.VoTopic;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFavorites;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.model.meta.VoVendor;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.utils.http.ContentFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;

/**
 * All network access goes through the single final contentFetcher created in the constructor. No
 * setter replaces it, so every method below talks to the same fetcher for the life of the
 * instance.
 */
public class ZhiyueService {

	/**
	 * Sent as the client parameter by appVerion. It is the same fixed value on every version
	 * request.
	 */
	final static String clientName = "android";

	final ContentFetcher contentFetcher;

	/**
	 * Field initializers run before the constructor body, so this parser already exists when it is
	 * handed to ContentFetcher at construction.
	 */
	final JsonParser jsonParser = new JsonParser();

	/**
	 * Built from the same jsonParser instance the fetcher receives, so both the fetching side and
	 * the parsing side use one parser object.
	 */
	final MetaParser metaParser = new MetaParser(jsonParser);

	/**
	 * app, device and isVip go straight to the fetcher. This class keeps none of them itself, so
	 * later changes to the VIP flag must go through setIsVip.
	 */
	public ZhiyueService(String app, String device, boolean isVip) {
		this.contentFetcher = new ContentFetcher(app, device, jsonParser,
				isVip);
	}

	/**
	 * Only forwards to the fetcher, replacing there the flag that was given at construction.
	 */
	public void setIsVip(boolean isVip) {
		contentFetcher.setIsVip(isVip);
	}

	/**
	 * 读取者证是否过期
	 **/
	public boolean isVipExpired() {
		return this.contentFetcher.isVipExpired();
	}

	/**
	 * 读取者证是否过期标识设置为默认false;
	 **/
	public void resetVipExpired() {
		this.contentFetcher.resetVipExpired();
	}

	public MetaParser getMetaParser() {
		return metaParser;
	}

	/**
	 * Writes the body at url into ro through the fetcher and returns the fetcher's boolean. The
	 * stream is neither opened nor closed here, so the caller owns it before and after the call.
	 */
	public boolean getStream(String url, OutputStream ro)
			throws HttpException {
		return contentFetcher.getStream(url, ro);
	}

	public boolean getAudioStream(String id, OutputStream ro)
			throws HttpException {
		// A null or empty id returns false without any request. Otherwise the id is turned into an
		// audio address and read exactly like any other stream through getStream.
		if (id != null && id.length() != 0)
			return getStream(ZhiyueUrl.genAudioUrl(id).getUrl(), ro);
		return false;
	}

	/**
	 * Unlike most parsed readers here, a null reply and an empty reply both give null rather than
	 * an empty list, so callers must check for null.
	 */
	public List<PushVO> getPush() throws HttpException, DataParserException {

		// The last argument, which status0 names isPost, is false here, as it is for the plain
		// reads in this class.
		String content = contentFetcher.getContent(
				ZhiyueUrl.genPushUrl(), null, false);
		if (content != null && content.length() > 0) {
			List<PushVO> pushList = metaParser.toPush(content);
			return pushList;
		}
		return null;
	}

	/**
	 * Returns the raw detail text for an article looked up by id with the id-based address
	 * builder. getArticleDetailContent instead sends a vid through a parameter list.
	 */
	public String getArticleDetailJSONFromId(String articleId) throws HttpException, DataParserException {
		return this.contentFetcher.getContent(ZhiyueUrl.genArticleDetailFromId(articleId), null, false);
	}

	/**
	 * Reports a comment through the fetcher's uploadImage call rather than getContent. A non-null
	 * reply is parsed as an action result and wrapped in a new ActionMessage.
	 */
	public ActionMessage infoComment(String commentId, int type) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildInformComment(commentId, type);
		String content = this.contentFetcher.uploadImage(ZhiyueUrl.informCommentUrl, params);
		if (content != null) {
			ActionMessage message = new ActionMessage(this.metaParser.toActionResult(content));
			return message;
		} else {
			// A null reply still yields an object, an empty ActionMessage, so callers get a result
			// on every path that does not throw.
			return new ActionMessage();
		}
	}

	/**
	 * Sends the file named by fileName together with type, lenSecond, the article id, the comment
	 * id and the text. The reply is parsed as one CommentBvo, and an empty one is returned when
	 * the reply is null.
	 */
	public CommentBvo uploadAudio(String fileName, String type, String lenSecond,
			String articleId, String commentId, String text) throws HttpException,
			DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildAudio(fileName, type, lenSecond, articleId, commentId, text);
		String content = this.contentFetcher.uploadAudio(ZhiyueUrl.uploadAudioUrl, params);
		if (content != null) {
			CommentBvo message = metaParser.toComment(content);
			return message;
		} else {
			return new CommentBvo();
		}
	}

	/**
	 * degree travels with the file name into the parameter list. A non-null reply becomes an
	 * ActionMessage built from the parsed action result.
	 */
	public ActionMessage uploadImage(String fileName, int degree)
			throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildFile(fileName, degree);
		String content = this.contentFetcher.uploadImage(ZhiyueUrl.uploadImageUrl, params);
		if (content != null) {
			ActionMessage message = new ActionMessage(this.metaParser.toActionResult(content));
			return message;
		} else {
			return new ActionMessage();
		}
	}

	public Bitmap getBitmap(String imageId, String size)
			throws HttpException {
		// Turns an image id and size into an address and defers to the Url overload, so both entry
		// points share one fetch path.
		return getBitmap(ZhiyueUrl.genImageUrl(imageId, size));
	}

	public Bitmap getBitmap(ZhiyueUrl.Url url)
			throws HttpException {
		// Returns whatever bitmap the fetcher produces, null included, without any check.
		Bitmap bitmap = this.contentFetcher.getBitmap(url);
		return bitmap;
	}

	public MetaWithBinary<Bitmap> getBitmapWithContent(ZhiyueUrl.Url url)
			throws HttpException {
		// Raw bytes are fetched first so that the same array can be both decoded and returned to
		// the caller.
		byte[] content = this.contentFetcher.getBinary(url);
		// Stays null when no bytes arrive, so in that case this method returns null rather than an
		// empty wrapper.
		MetaWithBinary<Bitmap> metaWithBinary = null;
		if (content != null) {
			BitmapFactory.Options opts = null;
			// Replies over 102400 bytes (100 * 1024) decode at half width and half height. For
			// example, a 150 KB image of 2000x1500 pixels becomes a 1000x750 bitmap, a quarter of
			// the pixels. Replies at or under that size keep opts null and decode at full size.
			if (content.length > 100 * 1024) {
				opts = new BitmapFactory.Options();
				// Kept false so that the call decodes pixels instead of only reading the image
				// dimensions.
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = 2;
			}

			// BitmapFactory returns null for bytes it cannot decode, and that null bitmap is still
			// wrapped together with the bytes.
			Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0, content.length, opts);
			metaWithBinary = new MetaWithBinary<Bitmap>(bitmap, content);
		}
		return metaWithBinary;
	}

	public MetaWithBinary<Bitmap> getBitmapWithContent(String imageId, String size)
			throws HttpException {
		return getBitmapWithContent(ZhiyueUrl.genImageUrl(imageId, size));
	}

	/**
	 * Shared by getCover and getCoverWithContent, so both read the same cover address.
	 */
	public String getCoverContent() throws HttpException {
		return this.contentFetcher.getContent(ZhiyueUrl.coverUrl, null, false);
	}

	public CoverBvo getCover() throws HttpException, DataParserException {
		String content = getCoverContent();
		// Null and empty replies both give null here. getCoverWithContent, by contrast, hands an
		// empty string to the parser and only substitutes an empty CoverBvo for null.
		if (content != null && content.length() > 0) {
			CoverBvo coverVo = this.metaParser.toCover(content);
			return coverVo;
		}
		return null;
	}

	public MetaWithContent<CoverBvo> getCoverWithContent()
			throws HttpException, DataParserException {
		String content = getCoverContent();
		CoverBvo coverVo = null;
		if (content != null) {
			coverVo = this.metaParser.toCover(content);
		} else {
			coverVo = new CoverBvo();
		}
		// The raw text sits beside the parsed object and is null whenever the fetch returned
		// nothing.
		MetaWithContent<CoverBvo> metaWithContent = new MetaWithContent<CoverBvo>(coverVo, content);
		return metaWithContent;
	}

	public String getCoverHistoryContent() throws HttpException {
		return this.contentFetcher.getContent(ZhiyueUrl.coverHistoryUrl, null, false);
	}

	/**
	 * A null reply becomes an empty list with capacity zero. An empty string is still handed to
	 * toCoverHistory.
	 */
	public List<CoverBvo> getCoverHistory() throws HttpException,
			DataParserException {
		String content = this.getCoverHistoryContent();
		List<CoverBvo> coverVoList = null;
		if (content != null) {
			coverVoList = this.metaParser.toCoverHistory(content);
		} else {
			coverVoList = new ArrayList<CoverBvo>(0);
		}
		return coverVoList;
	}

	/**
	 * Performs the same parse as getCoverHistory and also returns the raw reply.
	 */
	public MetaWithContent<List<CoverBvo>> getCoverHistoryWithContent()
			throws HttpException, DataParserException {
		String content = this.getCoverHistoryContent();
		List<CoverBvo> coverHisBvo = null;
		if (content != null) {
			coverHisBvo = this.metaParser.toCoverHistory(content);
		} else {
			coverHisBvo = new ArrayList<CoverBvo>(0);
		}
		MetaWithContent<List<CoverBvo>> meta = new MetaWithContent<List<CoverBvo>>(coverHisBvo, content);
		return meta;
	}

	/**
	 * Builds clip id and offset parameters for the clip image list and returns the reply text
	 * unparsed. No parsed counterpart for this address appears in this class.
	 */
	public String getClipImageItemsContent(String clipId, String offset)
			throws HttpException {
		List<NameValuePair> params = HttpParamFactory.buildClipImages(clipId,
				offset);
		return this.contentFetcher.getContent(ZhiyueUrl.clipImagesUrl, params,
				false);
	}

	/**
	 * full and onlyImage travel with clipId and offset in one parameter list. The parsed and
	 * paired clip item readers below both fetch through here.
	 */
	public String getClipItemsContent(String clipId, String offset, boolean full, boolean onlyImage) throws HttpException {
		List<NameValuePair> params = HttpParamFactory.buildClip(clipId, offset, full, onlyImage);
		return this.contentFetcher.getContent(ZhiyueUrl.clipItemsUrl, params, false);
	}

	/**
	 * Parses with toClipItems and keeps the raw text. A null reply gives an empty ClipItemPage
	 * paired with null content.
	 */
	public MetaWithContent<ClipItemPage> getClipItemsWithContent(String clipId, String offset, boolean full, boolean onlyImage) throws HttpException, DataParserException {
		String content = this.getClipItemsContent(clipId, offset, full, onlyImage);
		ClipItemPage clipItems = null;
		if (content != null) {
			clipItems = metaParser.toClipItems(content);
		} else {
			clipItems = new ClipItemPage();
		}
		MetaWithContent<ClipItemPage> meta = new MetaWithContent<ClipItemPage>(clipItems, content);
		return meta;
	}

	/**
	 * Uses the same fetch as getClipItemsWithContent but drops the raw text.
	 */
	public ClipItemPage getClipItems(String clipId, String offset, boolean full, boolean onlyImage) throws HttpException,
			DataParserException {
		String content = this.getClipItemsContent(clipId, offset, full, onlyImage);
		ClipItemPage clipItems = null;
		if (content != null) {
			clipItems = this.metaParser.toClipItems(content);
		} else {
			clipItems = new ClipItemPage();
		}
		return clipItems;
	}

	/**
	 * offset and full are the only inputs. The user feed address is fixed.
	 */
	public String getUserFeedsContent(String offset, boolean full)
			throws HttpException {
		List<NameValuePair> params = HttpParamFactory.buildFull(offset, full);
		return this.contentFetcher.getContent(ZhiyueUrl.userFeedUrl, params, false);
	}

	/**
	 * A null reply gives an empty VoUserFeeds; any other reply, including an empty string, goes to
	 * toUserFeeds.
	 */
	public VoUserFeeds getUserFeeds(String offset, boolean full)
			throws HttpException, DataParserException {
		String content = this.getUserFeedsContent(offset, full);
		VoUserFeeds userFeeds = null;
		if (content != null) {
			userFeeds = this.metaParser.toUserFeeds(content);
		} else {
			userFeeds = new VoUserFeeds();
		}
		return userFeeds;
	}

	public MetaWithContent<VoUserFeeds> getUserFeedsWithContent(
			String offset, boolean full) throws HttpException, DataParserException {
		String content = this.getUserFeedsContent(offset, full);
		VoUserFeeds userFeeds = null;
		if (content != null) {
			userFeeds = this.metaParser.toUserFeeds(content);
		} else {
			userFeeds = new VoUserFeeds();
		}
		MetaWithContent<VoUserFeeds> meta = new MetaWithContent<VoUserFeeds>(userFeeds, content);
		return meta;
	}

	/**
	 * Reads the clip list at appClipsUrl and parses it into ClipInfo. getAppColumnsContent reads
	 * appColumns2Url and parses it into ClipMeta.
	 */
	@Deprecated
	public String getAppClipsContent() throws HttpException {
		return this.contentFetcher.getContent(ZhiyueUrl.appClipsUrl, null, false);
	}

	@Deprecated
	public List<ClipInfo> getAppClips() throws HttpException, DataParserException {
		String content = getAppClipsContent();
		List<ClipInfo> clips = null;
		if (content != null) {
			clips = this.metaParser.toAppClips(content);
		} else {
			clips = new ArrayList<ClipInfo>(0);
		}
		return clips;
	}

	@Deprecated
	public MetaWithContent<List<ClipInfo>> getAppClipsWithContent()
			throws HttpException, DataParserException {
		String content = getAppClipsContent();
		List<ClipInfo> clips = null;
		if (content != null) {
			clips = this.metaParser.toAppClips(content);
		} else {
			clips = new ArrayList<ClipInfo>(0);
		}
		MetaWithContent<List<ClipInfo>> result = new MetaWithContent<List<ClipInfo>>(clips, content);
		return result;
	}

	/**
	 * Columns come from appColumns2Url, and both column readers below parse them with
	 * toAppColumns.
	 */
	public String getAppColumnsContent() throws HttpException {
		return this.contentFetcher.getContent(ZhiyueUrl.appColumns2Url, null, false);
	}

	/**
	 * A null reply gives an empty ClipMeta list with capacity zero.
	 */
	public List<ClipMeta> getAppColumns() throws HttpException, DataParserException {
		String content = getAppColumnsContent();
		List<ClipMeta> columns = null;
		if (content != null) {
			columns = this.metaParser.toAppColumns(content);
		} else {
			columns = new ArrayList<ClipMeta>(0);
		}
		return columns;
	}

	public MetaWithContent<List<ClipMeta>> getAppColumnsWithContent()
			throws HttpException, DataParserException {
		String content = getAppColumnsContent();
		List<ClipMeta> columns = null;
		if (content != null) {
			columns = this.metaParser.toAppColumns(content);
		} else {
			columns = new ArrayList<ClipMeta>(0);
		}
		MetaWithContent<List<ClipMeta>> result = new MetaWithContent<List<ClipMeta>>(columns, content);
		return result;
	}

	/**
	 * offset, size, type and sort pass through buildContribList, the same builder the changed,
	 * by-me and liked contribution readers use. Only the address differs among the four.
	 */
	public String getContribListContent(String offset, String size,
			String type, String sort) throws HttpException {
		List<NameValuePair> params = HttpParamFactory.buildContribList(offset,
				size, type, sort);
		return this.contentFetcher.getContent(ZhiyueUrl.contribListUrl, params,
				false);
	}

	/**
	 * Each of the four contribution families parses with toContribList into a ContribWithUserBvo,
	 * or gives an empty one when the reply is null.
	 */
	public ContribWithUserBvo getContribList(String offset, String size,
			String type, String sort) throws HttpException,
			DataParserException {
		String content = this
				.getContribListContent(offset, size, type, sort);
		ContribWithUserBvo result = null;
		if (content != null) {
			result = this.metaParser.toContribList(content);
		} else {
			result = new ContribWithUserBvo();
		}
		return result;
	}

	public MetaWithContent<ContribWithUserBvo> getContribListWithContent(
			String offset, String size, String type, String sort)
			throws HttpException, DataParserException {
		String content = this
				.getContribListContent(offset, size, type, sort);
		ContribWithUserBvo result = null;
		if (content != null) {
			result = this.metaParser.toContribList(content);
		} else {
			result = new ContribWithUserBvo();
		}
		MetaWithContent<ContribWithUserBvo> meta = new MetaWithContent<ContribWithUserBvo>(
				result, content);
		return meta;
	}

	/**
	 * Takes the same four parameters as getContribListContent and sends them to contribChangedUrl.
	 */
	public String getContribChangedContent(String offset, String size,
			String type, String sort) throws HttpException {
		List<NameValuePair> params = HttpParamFactory.buildContribList(offset,
				size, type, sort);
		return this.contentFetcher.getContent(ZhiyueUrl.contribChangedUrl,
				params, false);
	}

	public ContribWithUserBvo getContribChanged(String offset, String size,
			String type, String sort) throws HttpException,
			DataParserException {
		String content = this.getContribChangedContent(offset, size, type,
				sort);
		ContribWithUserBvo result = null;
		if (content != null) {
			result = this.metaParser.toContribList(content);
		} else {
			result = new ContribWithUserBvo();
		}
		return result;
	}

	public MetaWithContent<ContribWithUserBvo> getContribChangedWithContent(
			String offset, String size, String type, String sort)
			throws HttpException, DataParserException {
		String content = this.getContribChangedContent(offset, size, type,
				sort);
		ContribWithUserBvo result = null;
		if (content != null) {
			result = this.metaParser.toContribList(content);
		} else {
			result = new ContribWithUserBvo();
		}
		MetaWithContent<ContribWithUserBvo> meta = new MetaWithContent<ContribWithUserBvo>(
				result, content);
		return meta;
	}

	/**
	 * Takes the same four parameters and sends them to contribBymeUrl.
	 */
	public String getMyContribContent(String offset, String size,
			String type, String sort) throws HttpException {
		List<NameValuePair> params = HttpParamFactory.buildContribList(offset,
				size, type, sort);
		return this.contentFetcher.getContent(ZhiyueUrl.contribBymeUrl, params,
				false);
	}

	public ContribWithUserBvo getMyContrib(String offset, String size,
			String type, String sort) throws HttpException,
			DataParserException {
		String content = this.getMyContribContent(offset, size, type,
				sort);
		ContribWithUserBvo result = null;
		if (content != null) {
			result = this.metaParser.toContribList(content);
		} else {
			result = new ContribWithUserBvo();
		}
		return result;
	}

	public MetaWithContent<ContribWithUserBvo> getMyContribWithContent(
			String offset, String size, String type, String sort)
			throws HttpException, DataParserException {
		String content = this
				.getMyContribContent(offset, size, type, sort);
		ContribWithUserBvo result = null;
		if (content != null) {
			result = this.metaParser.toContribList(content);
		} else {
			result = new ContribWithUserBvo();
		}
		MetaWithContent<ContribWithUserBvo> meta = new MetaWithContent<ContribWithUserBvo>(
				result, content);
		return meta;
	}

	/**
	 * Takes the same four parameters and sends them to myContribLikedUrl.
	 */
	public String getMyContribLikedContent(String offset, String size,
			String type, String sort) throws HttpException {
		List<NameValuePair> params = HttpParamFactory.buildContribList(offset,
				size, type, sort);
		return this.contentFetcher.getContent(ZhiyueUrl.myContribLikedUrl,
				params, false);
	}

	public ContribWithUserBvo getMyContribLiked(String offset, String size,
			String type, String sort) throws HttpException,
			DataParserException {
		String content = this.getMyContribLikedContent(offset, size, type,
				sort);
		ContribWithUserBvo result = null;
		if (content != null) {
			result = this.metaParser.toContribList(content);
		} else {
			result = new ContribWithUserBvo();
		}
		return result;
	}

	public MetaWithContent<ContribWithUserBvo> getMyContribLikedWithContent(
			String offset, String size, String type, String sort)
			throws HttpException, DataParserException {
		String content = this.getMyContribLikedContent(offset, size, type,
				sort);
		ContribWithUserBvo result = null;
		if (content != null) {
			result = this.metaParser.toContribList(content);
		} else {
			result = new ContribWithUserBvo();
		}
		MetaWithContent<ContribWithUserBvo> meta = new MetaWithContent<ContribWithUserBvo>(
				result, content);
		return meta;
	}

	/**
	 * Sends text, image id, location and targets with the last fetch argument true. A non-null
	 * reply is read as an action result and wrapped in an ActionMessage.
	 */
	public ActionMessage postContribute(String text, String imgId, String loc, String targets)
			throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildContribPost(text, imgId, loc, targets);
		String res = contentFetcher.getContent(ZhiyueUrl.contribPostUrl,
				params, true);
		if (res != null) {
			ActionMessage message = new ActionMessage(
					this.metaParser.toActionResult(res));
			return message;
		} else {
			return new ActionMessage();
		}
	}

	/**
	 * The vid goes through the one-argument buildArticle. The same builder also feeds
	 * haveLikedArticle and resetArticle.
	 */
	public String getArticleDetailContent(String articleVid) throws HttpException {
		List<NameValuePair> params = HttpParamFactory
				.buildArticle(articleVid);

		return this.contentFetcher.getContent(ZhiyueUrl.articleUrl, params, false);
	}

	/**
	 * Unlike shareArticle and shareText, this passes false as the last fetch argument. A null
	 * reply gives an empty VoActionResult.
	 */
	public VoActionResult shareApp(String text, String targets) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildShareApp(text, targets);
		String content = this.contentFetcher.getContent(ZhiyueUrl.shareAppUrl, params, false);
		VoActionResult result = null;
		if (content != null) {
			result = this.metaParser.toActionResult(content);
		} else {
			result = new VoActionResult();
		}
		return result;
	}

	/**
	 * Parses with toArticleDetail, or returns an empty VoArticleDetail when the reply is null.
	 */
	public VoArticleDetail getArticleDetail(String articleVid) throws HttpException, DataParserException {
		String content = this.getArticleDetailContent(articleVid);
		VoArticleDetail result = null;
		if (content != null) {
			result = this.metaParser.toArticleDetail(content);
		} else {
			result = new VoArticleDetail();
		}
		return result;
	}

	public MetaWithContent<VoArticleDetail> getArticleDetailWithContent(
			String articleVid) throws HttpException, DataParserException {
		String content = this.getArticleDetailContent(articleVid);
		VoArticleDetail result = null;
		if (content != null) {
			result = this.metaParser.toArticleDetail(content);
		} else {
			result = new VoArticleDetail();
		}
		MetaWithContent<VoArticleDetail> meta = new MetaWithContent<VoArticleDetail>(
				result, content);
		return meta;
	}

	// 获取我收藏的文章列表
	public String getMyLikedContent(String offset) throws HttpException {
		List<NameValuePair> params = HttpParamFactory.buildMyLiked(offset);
		return this.contentFetcher.getContent(ZhiyueUrl.myLikedUrl, params,
				false);
	}

	// 获取我收藏的文章列表
	public ClipItemPage getMyLiked(String offset) throws HttpException, DataParserException {
		// The reply is read with toClipItems, the same parser that handles clip pages, so it comes
		// back as a ClipItemPage.
		String content = this.getMyLikedContent(offset);
		ClipItemPage result = null;
		if (content != null) {
			result = this.metaParser.toClipItems(content);
		} else {
			result = new ClipItemPage();
		}
		return result;
	}

	// 获取我收藏的文章列表
	public MetaWithContent<ClipItemPage> getMyLikedWithContent(String offset)
			throws HttpException, DataParserException {
		String content = this.getMyLikedContent(offset);
		ClipItemPage result = null;
		if (content != null) {
			result = this.metaParser.toClipItems(content);
		} else {
			result = new ClipItemPage();
		}
		MetaWithContent<ClipItemPage> meta = new MetaWithContent<ClipItemPage>(
				result, content);
		return meta;
	}

	/**
	 * A null from is sent as "0", so the first page is requested when no start point is given.
	 * sourceFilter goes along with the vid as a third value.
	 */
	public String getArticleCommentsContent(String articleVId, String from, int sourceFilter) throws HttpException {
		List<NameValuePair> params = HttpParamFactory.buildArticle(articleVId,
				(from == null ? "0" : from), sourceFilter);
		return this.contentFetcher.getContent(ZhiyueUrl.articleCommentsUrl,
				params, false);
	}

	/**
	 * Parses with toArtcileComments. A null reply gives an empty list with capacity zero.
	 */
	public List<CommentBvo> getArticleComments(String articleVId, String from, int sourceFilter)
			throws DataParserException, HttpException {
		String articleJson = this.getArticleCommentsContent(articleVId, from, sourceFilter);

		List<CommentBvo> comments = null;
		if (articleJson != null) {
			comments = metaParser.toArtcileComments(articleJson);
		} else {
			comments = new ArrayList<CommentBvo>(0);
		}
		return comments;
	}

	public MetaWithContent<List<CommentBvo>> getArticleCommentsWithContent(String articleVId, String from, int sourceFilter) throws DataParserException, HttpException {
		String articleJson = this.getArticleCommentsContent(articleVId, from,
				sourceFilter);

		List<CommentBvo> comments = null;
		if (articleJson != null) {
			comments = metaParser.toArtcileComments(articleJson);
		} else {
			comments = new ArrayList<CommentBvo>(0);
		}
		MetaWithContent<List<CommentBvo>> meta = new MetaWithContent<List<CommentBvo>>(
				comments, articleJson);
		return meta;
	}

	/**
	 * Parses the reply directly with toActionMessage. postContribute, confirmContrib,
	 * destoryContrib, postArticle, uploadImage and infoComment instead wrap toActionResult in a
	 * new ActionMessage.
	 */
	public ActionMessage commentArticle(String articleVid, String articleReferId, String content, boolean shareweibo) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildCommentArticle(articleVid, articleReferId, content, shareweibo);
		String _content = this.contentFetcher.getContent(ZhiyueUrl.articleCommentUrl, params, true);
		ActionMessage message = null;
		if (_content != null) {
			message = this.metaParser.toActionMessage(_content);
		} else {
			message = new ActionMessage();
		}
		return message;
	}

	/**
	 * Returns false both when the reply is null and when the parser reports the article as not
	 * liked, so a caller cannot tell these two cases apart.
	 */
	public boolean haveLikedArticle(String articleId) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildArticle(articleId);
		String _content = this.contentFetcher.getContent(ZhiyueUrl.articleLikedUrl, params, false);
		boolean r = false;
		if (_content != null) {
			r = metaParser.liked(_content);
		}
		return r;
	}

	// type 1: 不喜欢（反对）
	public LikeResult dislikeArticle(String articleId) throws HttpException, DataParserException {
		// The type value "1" is fixed here. likeArticle sends a share flag through
		// buildArticleShare instead, but both post to articleLikeUrl and parse a LikeResult.
		List<NameValuePair> params = HttpParamFactory.buildArticleType(articleId, "1");
		String content = contentFetcher.getContent(ZhiyueUrl.articleLikeUrl, params, true);
		LikeResult result = null;
		if (content != null) {
			result = metaParser.toLikeResult(content);
		} else {
			result = new LikeResult();
		}
		return result;
	}

	/**
	 * shareWeibo goes into the parameter list with the vid. A null reply gives an empty
	 * LikeResult, as in dislikeArticle and resetArticle.
	 */
	public LikeResult likeArticle(String articleVid, boolean shareWeibo) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildArticleShare(articleVid, shareWeibo);
		String content = this.contentFetcher.getContent(ZhiyueUrl.articleLikeUrl, params, true);
		LikeResult result = null;
		if (content != null) {
			result = metaParser.toLikeResult(content);
		} else {
			result = new LikeResult();
		}
		return result;
	}

	/**
	 * Posts only the article parameter to articleResetUrl and reads the same LikeResult shape as
	 * liking and disliking do.
	 */
	public LikeResult resetArticle(String articleId) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildArticle(articleId);
		String content = contentFetcher.getContent(ZhiyueUrl.articleResetUrl, params, true);
		LikeResult result = null;
		if (content != null) {
			result = metaParser.toLikeResult(content);
		} else {
			result = new LikeResult();
		}
		return result;
	}

	/**
	 * Shared by getCss and getCssWithContent. Both parse with toCss, or give an empty VoCss when
	 * the reply is null.
	 */
	public String getCssContent() throws HttpException {
		return contentFetcher.getContent(ZhiyueUrl.cssUrl, null, false);
	}

	public VoCss getCss() throws HttpException, DataParserException {
		String content = getCssContent();
		VoCss result = null;
		if (content != null) {
			result = metaParser.toCss(content);
		} else {
			result = new VoCss();
		}
		return result;
	}

	public MetaWithContent<VoCss> getCssWithContent()
			throws HttpException, DataParserException {
		String content = getCssContent();
		VoCss result = null;
		if (content != null) {
			result = metaParser.toCss(content);
		} else {
			result = new VoCss();
		}
		MetaWithContent<VoCss> metaWithContent = new MetaWithContent<VoCss>(
				result, content);
		return metaWithContent;
	}


	/**
	 * Shared by both vendor readers, which parse with toVendors or give an empty list when the
	 * reply is null.
	 */
	public String getVendorsContent() throws HttpException {
		return contentFetcher.getContent(ZhiyueUrl.vendorsUrl, null, false);
	}

	public List<VoVendor> getVendors() throws HttpException, DataParserException {
		String content = getVendorsContent();
		List<VoVendor> result = null;
		if (content != null) {
			result = metaParser.toVendors(content);
		} else {
			result = new ArrayList<VoVendor>(0);
		}
		return result;
	}

	public MetaWithContent<List<VoVendor>> getVendorsWithContent()
			throws HttpException, DataParserException {
		String content = getVendorsContent();
		List<VoVendor> result = null;
		if (content != null) {
			result = metaParser.toVendors(content);
		} else {
			result = new ArrayList<VoVendor>(0);
		}
		MetaWithContent<List<VoVendor>> metaWithContent = new MetaWithContent<List<VoVendor>>(
				result, content);
		return metaWithContent;
	}

	/**
	 * True only when the parsed status is exactly 0. A null reply or any other status gives false.
	 */
	public boolean unbind(String vendorId) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildUnbind(vendorId);
		return status0(ZhiyueUrl.unbindUrl, params, true);
	}

	/**
	 * Fetches with no parameters. A null reply gives an empty VoUserMe instead of null.
	 */
	public VoUserMe userMe() throws HttpException, DataParserException {
		String content = this.contentFetcher.getContent(ZhiyueUrl.userMeUrl, null, false);
		VoUserMe user = null;
		if (content != null) {
			user = this.metaParser.toUserMe(content);
		} else {
			user = new VoUserMe();
		}
		return user;
	}

	/**
	 * Repeats the userMe fetch and parse, and also keeps the raw reply.
	 */
	public MetaWithContent<VoUserMe> userMeWithContent()
			throws HttpException, DataParserException {
		String content = this.contentFetcher.getContent(ZhiyueUrl.userMeUrl, null, false);
		VoUserMe user = null;
		if (content != null) {
			user = this.metaParser.toUserMe(content);
		} else {
			user = new VoUserMe();
		}
		MetaWithContent<VoUserMe> metaWithContent = new MetaWithContent<VoUserMe>(user, content);
		return metaWithContent;
	}

	// 文章分享
	public VoActionResult shareArticle(String articleVId, String target, String content, String imageId) throws HttpException, DataParserException {
		// Article vid, target, text and image id go out with the last fetch argument true. A null
		// reply gives an empty VoActionResult.
		List<NameValuePair> params = HttpParamFactory.buildShareArticle(articleVId, target, content, imageId);
		String res = this.contentFetcher.getContent(ZhiyueUrl.shareArticleUrl, params, true);
		VoActionResult message = null;
		if (res != null) {
			message = this.metaParser.toActionResult(res);
		} else {
			message = new VoActionResult();
		}
		return message;
	}

	// 软件反馈
	public boolean feedback(String content) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildFeedback(content);
		// status0 reduces the reply to true only for status 0, so an empty reply counts as
		// failure.
		return status0(ZhiyueUrl.feedbackUrl, params, true);
	}

	// 查看文章
	public boolean viewArticle(String type, String source, String articleId) throws HttpException, DataParserException {
		// The three parts are joined with underscores into one id, so "a", "b" and "42" become
		// "a_b_42". A null part becomes the text "null" through string concatenation.
		List<NameValuePair> params = HttpParamFactory.buildId(type + "_" + source + "_" + articleId);
		// Unlike most status0 callers, this one passes false as the last argument.
		return status0(ZhiyueUrl.viewArticleUrl, params, false);
	}

	// 软件新版本
	public AppVersion appVerion() throws HttpException, DataParserException {
		// The fixed clientName value is sent as the only parameter.
		List<NameValuePair> params = HttpParamFactory.buildClient(clientName);
		String content = this.contentFetcher.getContent(ZhiyueUrl.versionUrl, params, false);
		AppVersion version = null;
		if (content != null) {
			version = this.metaParser.toVersionInfo(content);
		} else {
			version = new AppVersion();
		}
		return version;
	}

	// 应用启动
	public AppStartup appStartup(String pArg) throws HttpException, DataParserException {
		// pArg is the only input. login and logout parse the same AppStartup shape.
		List<NameValuePair> params = HttpParamFactory.buildStartup(pArg);
		String content = this.contentFetcher.getContent(ZhiyueUrl.appStartupUrl, params, false);
		AppStartup startup = null;
		if (content != null) {
			startup = this.metaParser.toAppStartup(content);
		} else {
			startup = new AppStartup();
		}
		return startup;
	}

	// 登录
	public AppStartup login(String username, String password, String pArg) throws HttpException, DataParserException {
		// The credentials go to buildLogin unchanged and are sent as a POST form, so the password
		// stays out of the address.
		List<NameValuePair> params = HttpParamFactory.buildLogin(username, password, pArg);
		// The reply is parsed as AppStartup, the same type appStartup and logout return, and an
		// empty one is returned when the reply is null.
		String content = this.contentFetcher.getContent(ZhiyueUrl.loginCheckUrl, params, true);
		AppStartup startup = null;
		if (content != null) {
			startup = this.metaParser.toAppStartup(content);
		} else {
			startup = new AppStartup();
		}
		return startup;
	}

	// 注销
	public AppStartup logout(String pArg) throws HttpException, DataParserException {
		// Unlike login, this fetch passes false as the last argument.
		List<NameValuePair> params = HttpParamFactory.buildLogout(pArg);
		String content = this.contentFetcher.getContent(ZhiyueUrl.loginLogoutUrl,
				params, false);
		AppStartup startup = null;
		if (content != null) {
			startup = this.metaParser.toAppStartup(content);
		} else {
			startup = new AppStartup();
		}
		return startup;
	}

	/**
	 * after, before and size go through buildMpList, and the reply text is returned unparsed.
	 */
	public String getMpList(String after, String before, int size)
			throws HttpException {
		List<NameValuePair> params = HttpParamFactory.buildMpList(after,
				before, size);
		return this.contentFetcher.getContent(ZhiyueUrl.mpListUrl, params, false);
	}

	public String getMpLast() throws HttpException {
		// An empty list, not null, is passed as the parameters.
		List<NameValuePair> params = new ArrayList<NameValuePair>(0);
		return this.contentFetcher.getContent(ZhiyueUrl.mpLastUrl, params, false);
	}

	/**
	 * text and next become parameters, and the raw reply is returned unparsed.
	 */
	public String uploadMpText(String text, String next)
			throws HttpException {
		List<NameValuePair> params = HttpParamFactory.buildMpText(text, next);
		return this.contentFetcher.getContent(ZhiyueUrl.mpTextUrl, params,
				false);
	}

	/**
	 * Goes through the fetcher's uploadImage with fileName, angle and next, and returns the raw
	 * reply.
	 */
	public String uploadMpImage(String fileName, int angle, String next)
			throws HttpException {
		List<NameValuePair> params = HttpParamFactory.buildMpImage(fileName, angle, next);
		return this.contentFetcher.uploadImage(ZhiyueUrl.mpImageUrl, params);
	}

	/**
	 * Goes through the fetcher's uploadAudio with fileName, len and next, and returns the raw
	 * reply.
	 */
	public String uploadMpAudio(String fileName, int len, String next)
			throws HttpException {
		List<NameValuePair> params = HttpParamFactory.buildMpAudio(fileName, len, next);
		return this.contentFetcher.uploadAudio(ZhiyueUrl.mpAudioUrl, params);
	}

	/**
	 * Sends the contribution id, clip id, title, text and note with the last argument false. A
	 * non-null reply is wrapped as an ActionMessage from the parsed action result.
	 */
	public ActionMessage confirmContrib(String contrib_id, String clipId,
			String title, String text, String note) throws HttpException,
			DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildConfirmContrib(contrib_id,
						clipId, title, text, note);
		String res = this.contentFetcher.getContent(
				ZhiyueUrl.confirmContribUrl, params, false);
		if (res != null) {
			ActionMessage message = new ActionMessage(metaParser.toActionResult(res));
			return message;
		} else {
			return new ActionMessage();
		}
	}

	/**
	 * Sends only the contribution id. It follows the same wrap-or-empty pattern as confirmContrib.
	 */
	public ActionMessage destoryContrib(String contrib_id) throws HttpException,
			DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildDestoryContrib(contrib_id);
		String res = this.contentFetcher.getContent(
				ZhiyueUrl.destoryContribUrl, params, false);
		if (res != null) {
			ActionMessage message = new ActionMessage(this.metaParser.toActionResult(res));
			return message;
		} else {
			return new ActionMessage();
		}

	}

	/**
	 * articleId must not be null, because length() is called on it. An empty id leaves params
	 * null, so the related address is fetched without parameters. offset is turned into text by
	 * concatenation, so 3 becomes "3".
	 */
	public VoArticleRelated getRelatedArticles(String articleId, int offset) throws HttpException, DataParserException {
		List<NameValuePair> params = null;
		if (articleId.length() > 0) {
			params = HttpParamFactory.buildArticleOffset(articleId, "" + offset);
		}
		String content = this.contentFetcher.getContent(ZhiyueUrl.articleRelatedUrl, params, false);
		VoArticleRelated result = null;
		if (content != null) {
			result = metaParser.toArticleRelated(content);
		} else {
			result = new VoArticleRelated();
		}
		return result;
	}

	/**
	 * sourceId, maxId and sinceId pass through the builder unchanged. The reply is parsed by
	 * toArticlesDetails, the same parser used for the topic and channel article lists.
	 */
	public List<VoArticleDetail> getArticlesOfSource(String sourceId, String maxId, String sinceId) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildArticlesOfSource(sourceId, maxId, sinceId);
		String res = this.contentFetcher.getContent(ZhiyueUrl.sourceArticlesUrl, params, false);
		List<VoArticleDetail> result = null;
		if (res != null) {
			result = this.metaParser.toArticlesDetails(res);
		} else {
			result = new ArrayList<VoArticleDetail>(0);
		}
		return result;
	}

	public List<VoArticleDetail> getArticlesOfTopic(String topicId, String maxId, String sinceId) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildArticlesOfTopic(topicId, maxId, sinceId);
		String content = this.contentFetcher.getContent(ZhiyueUrl.topicArticlesUrl, params, false);
		List<VoArticleDetail> result = null;
		if (content != null) {
			result = this.metaParser.toArticlesDetails(content);
		} else {
			result = new ArrayList<VoArticleDetail>(0);
		}
		return result;
	}

	/**
	 * A null or empty channel leaves params null, so headlineArticlesUrl is fetched without
	 * parameters.
	 */
	public List<VoArticleDetail> getArticlesOfChannel(String channel) throws HttpException, DataParserException {
		List<NameValuePair> params = null;
		if (channel != null && channel.length() > 0) {
			params = HttpParamFactory.buildChannelId(channel);
		}
		String content = this.contentFetcher.getContent(ZhiyueUrl.headlineArticlesUrl, params, false);
		List<VoArticleDetail> result = null;
		if (content != null) {
			result = this.metaParser.toArticlesDetails(content);
		} else {
			result = new ArrayList<VoArticleDetail>(0);
		}
		return result;
	}

	/**
	 * A null reply gives an empty VoSource. Otherwise the reply is parsed with toSource.
	 */
	public VoSource getSource(String sourceId) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildSource(sourceId);
		String content = contentFetcher.getContent(ZhiyueUrl.sourceUrl, params, false);
		VoSource result = null;
		if (content != null) {
			result = metaParser.toSource(content);
		} else {
			result = new VoSource();
		}
		return result;
	}

	public VoTopic getTopic(String topicId) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildTopic(topicId);
		String content = contentFetcher.getContent(ZhiyueUrl.topicUrl, params, false);
		VoTopic topic = null;
		if (content != null) {
			topic = metaParser.toTopic(content);
		} else {
			topic = new VoTopic();
		}
		return topic;
	}

	/**
	 * Reads channelsMyUrl without parameters. getChannels reads channelsUrl, and both parse with
	 * toChannels.
	 */
	public List<VoChannel> getMyChannels() throws HttpException, DataParserException {
		String content = contentFetcher.getContent(ZhiyueUrl.channelsMyUrl, null, false);
		List<VoChannel> result = null;
		if (content != null) {
			result = metaParser.toChannels(content);
		} else {
			result = new ArrayList<VoChannel>(0);
		}
		return result;
	}

	public List<VoChannel> getChannels() throws HttpException, DataParserException {
		String content = contentFetcher.getContent(ZhiyueUrl.channelsUrl, null, false);
		List<VoChannel> result = null;
		if (content != null) {
			result = metaParser.toChannels(content);
		} else {
			result = new ArrayList<VoChannel>(0);
		}
		return result;
	}

	/**
	 * topic_id and max_id go through the two-argument buildTopic. The reply parses into image info
	 * items.
	 */
	public List<VoArticleImageInfo> getTopicImages(String topic_id, String max_id) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildTopic(topic_id, max_id);
		String content = contentFetcher.getContent(ZhiyueUrl.topicImagesUrl, params, false);
		List<VoArticleImageInfo> result = null;
		if (content != null) {
			result = metaParser.toTopicImages(content);
		} else {
			result = new ArrayList<VoArticleImageInfo>(0);
		}
		return result;
	}

	/**
	 * The three discover lists and getFeaturedTopics all delegate to toTopicArray and differ only
	 * in address and parameters.
	 */
	public List<VoTopic> getDiscoverSub(String topicId, String offset) throws DataParserException, HttpException {
		List<NameValuePair> params = HttpParamFactory.buildDiscoverSub(topicId, offset);
		return toTopicArray(ZhiyueUrl.discoverSubUrl, params);
	}

	public List<VoTopic> getDiscoverRecent(String offset) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildOffset(offset);
		return toTopicArray(ZhiyueUrl.discoverRecentUrl, params);
	}

	public List<VoTopic> getDiscoverHot(String offset) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildOffset(offset);
		return toTopicArray(ZhiyueUrl.discoverHotUrl, params);
	}

	/**
	 * Fetches the discover address without parameters. A null reply gives an empty
	 * VoDiscoverResult.
	 */
	public VoDiscoverResult getDiscoverInfo() throws HttpException, DataParserException {
		String content = contentFetcher.getContent(ZhiyueUrl.discoverUrl, null, false);
		VoDiscoverResult info = null;
		if (content != null) {
			info = metaParser.toDiscoverInfo(content);
		} else {
			info = new VoDiscoverResult();
		}
		return info;
	}

	/**
	 * ids is sent as one string through buildIds. The reply is split by toStringArray into a list
	 * of strings.
	 */
	public List<String> getOfflineArticleBodyJsonStrings(String ids) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildIds(ids);
		String content = contentFetcher.getContent(ZhiyueUrl.offlineArticlesBodyUrl, params, false);
		List<String> result = null;
		if (content != null) {
			result = metaParser.toStringArray(content);
		} else {
			result = new ArrayList<String>(0);
		}
		return result;
	}

	/**
	 * Uses the same builder as the body reader but sends it to offlineArticlesUrl.
	 */
	public List<String> getOfflineArticleJsonStrings(String ids) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildIds(ids);
		String content = contentFetcher.getContent(ZhiyueUrl.offlineArticlesUrl, params, false);
		List<String> result = null;
		if (content != null) {
			result = metaParser.toStringArray(content);
		} else {
			result = new ArrayList<String>(0);
		}
		return result;
	}

	/**
	 * Uses the same address as getOfflineArticleJsonStrings, but with null params, and returns the
	 * raw reply.
	 */
	public String getOfflineInfoJsonString() throws HttpException {
		return contentFetcher.getContent(ZhiyueUrl.offlineArticlesUrl, null, false);
	}

	/**
	 * The ids go out with the last argument true, and only status 0 counts as success.
	 */
	public boolean saveOfflineClicks(String ids) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildIds(ids);
		return status0(ZhiyueUrl.offlineClickUrl, params, true);
	}

	/**
	 * Uses the same builder and the same success rule as saveOfflineClicks, sent to the channel
	 * save address.
	 */
	public boolean saveMyChannels(String ids) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildIds(ids);
		return status0(ZhiyueUrl.channelsSaveUrl, params, true);
	}

	/**
	 * source and encodedVerifyString go out with the last argument true. The result is true only
	 * for status 0.
	 */
	public boolean active(String source, String encodedVerifyString) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildActive(source, encodedVerifyString);
		return status0(ZhiyueUrl.activeUrl, params, true);
	}

	/**
	 * Passes null params, so the featured address is fetched bare.
	 */
	public List<VoTopic> getFeaturedTopics() throws HttpException,
			DataParserException {
		return toTopicArray(ZhiyueUrl.userFeaturedUrl, null);
	}

	/**
	 * A null reply gives an empty VoAppInfo list. Otherwise the reply is parsed with toAppInfos.
	 */
	public List<VoAppInfo> getAppsInfos() throws HttpException, DataParserException {
		String content = this.contentFetcher.getContent(ZhiyueUrl.appUrl, null, false);
		List<VoAppInfo> result = null;
		if (content != null) {
			result = metaParser.toAppInfos(content);
		} else {
			result = new ArrayList<VoAppInfo>(0);
		}
		return result;
	}

	public List<VoShareInfo> getShareInfos() throws HttpException, DataParserException {
		String content = contentFetcher.getContent(ZhiyueUrl.shareAuthInfoUrl, null, false);
		List<VoShareInfo> result = null;
		if (content != null) {
			result = metaParser.toShareInfos(content);
		} else {
			result = new ArrayList<VoShareInfo>(0);
		}
		return result;
	}

	/**
	 * Posts article id and target with the last argument true, and parses the reply as an action
	 * result.
	 */
	public VoActionResult shareText(String articleId, String target) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildShareText(articleId, target);
		String content = contentFetcher.getContent(ZhiyueUrl.shareTextUrl, params, true);
		VoActionResult result = null;
		if (content != null) {
			result = metaParser.toActionResult(content);
		} else {
			result = new VoActionResult();
		}
		return result;
	}

	/**
	 * keyword and offset go into one parameter list. A null reply gives an empty VoSearchResult.
	 */
	public VoSearchResult search(String keyword, String offset) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildSearch(keyword, offset);
		String content = contentFetcher.getContent(ZhiyueUrl.searchUrl, params, false);
		VoSearchResult result = null;
		if (content != null) {
			result = metaParser.toSearchResult(content);
		} else {
			result = new VoSearchResult();
		}
		return result;
	}

	/**
	 * topic_ids and source_ids are sent together in one request, and the reply parses into a
	 * single VoCountResult.
	 */
	public VoCountResult getCounts(String topic_ids, String source_ids) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildCounts(topic_ids, source_ids);
		String content = contentFetcher.getContent(ZhiyueUrl.countsUrl, params, false);
		VoCountResult result = null;
		if (content != null) {
			result = metaParser.toCounts(content);
		} else {
			result = new VoCountResult();
		}
		return result;
	}

	/**
	 * True only when the parsed status is 0. favoriteSource, favoriteTopic and unfavoriteTopic
	 * follow the same rule on their own addresses.
	 */
	public boolean unfavoriteSource(String sourceId) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildSource(sourceId);
		return status0(ZhiyueUrl.favoriteRemoveSourceUrl, params, true);
	}

	public boolean favoriteSource(String sourceId) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildSource(sourceId);
		return status0(ZhiyueUrl.favoriteSourceUrl, params, true);
	}

	/**
	 * Uses status1, so the result is true only when the parsed status is 1. isFavoritedTopic asks
	 * the same status address with topic parameters instead of source parameters.
	 */
	public boolean isFavoritedSource(String sourceId) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildSource(sourceId);
		return status1(ZhiyueUrl.favoriteStatusUrl, params, false);
	}

	public boolean isFavoritedTopic(String topicId) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildTopic(topicId);
		return status1(ZhiyueUrl.favoriteStatusUrl, params, false);
	}

	public boolean unfavoriteTopic(String topicId) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildTopic(topicId);
		return status0(ZhiyueUrl.favoriteRemoveTopicUrl, params, true);
	}

	public boolean favoriteTopic(String topicId) throws HttpException, DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildTopic(topicId);
		return status0(ZhiyueUrl.favoriteTopicUrl, params, true);
	}

	/**
	 * Fetches without parameters. A null reply gives an empty VoUserFavorites.
	 */
	public VoUserFavorites getFavorites() throws HttpException, DataParserException {
		String content = contentFetcher.getContent(ZhiyueUrl.favoritesUrl, null, false);
		VoUserFavorites vo = null;
		if (content != null) {
			vo = metaParser.toUserFavorites(content);
		} else {
			vo = new VoUserFavorites();
		}
		return vo;
	}

	/**
	 * Shared fetch-and-parse step for the topic list readers. It always passes false as the last
	 * argument and returns an empty list when the reply is null.
	 */
	private List<VoTopic> toTopicArray(ZhiyueUrl.Url url, List<NameValuePair> params) throws HttpException, DataParserException {
		String content = contentFetcher.getContent(url, params, false);
		List<VoTopic> list = null;
		if (content != null) {
			list = metaParser.toTopicArray(content);
		} else {
			list = new ArrayList<VoTopic>(0);
		}
		return list;
	}

	/**
	 * Reduces a reply to success only when toIntStatus yields 0. A null reply, or any status such
	 * as 1 or -1, gives false. A parse failure surfaces as DataParserException.
	 */
	private boolean status0(ZhiyueUrl.Url url, List<NameValuePair> params,
			boolean isPost) throws HttpException, DataParserException {
		String content = contentFetcher.getContent(url, params, isPost);
		boolean success = false;
		if (content != null) {
			int status = metaParser.toIntStatus(content);
			if (status == 0) {
				success = true;
			}
		}
		return success;
	}

	/**
	 * Same as status0 except that the success value is 1. A reply with status 0 therefore gives
	 * false here but true in status0.
	 */
	private boolean status1(ZhiyueUrl.Url url, List<NameValuePair> params,
			boolean isPost) throws HttpException, DataParserException {
		String content = contentFetcher.getContent(url, params, isPost);
		boolean success = false;
		if (content != null) {
			int status = metaParser.toIntStatus(content);
			if (status == 1) {
				success = true;
			}
		}
		return success;
	}

	/**
	 * Sends text, image id, clip id, title and note with the last argument false. The parsed
	 * action result is wrapped in an ActionMessage, and an empty one is returned when the reply is
	 * null.
	 */
	public ActionMessage postArticle(String text, String imageId,
			String clipId, String title, String note) throws HttpException,
			DataParserException {
		List<NameValuePair> params = HttpParamFactory.buildPostArticle(text, imageId,
						clipId, title, note);
		String res = this.contentFetcher.getContent(
				ZhiyueUrl.postArticleUrl, params, false);
		if (res != null) {
			ActionMessage message = new ActionMessage(this.metaParser.toActionResult(res));
			return message;
		} else {
			return new ActionMessage();
		}
	}

}
