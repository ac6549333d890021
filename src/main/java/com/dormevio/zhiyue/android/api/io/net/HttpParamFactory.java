/*
 * Turns the client's request arguments into ordered lists of Apache HttpClient NameValuePair form
 * parameters, one public static builder per kind of request, with no shared state. Builders
 * assemble lists in one of two ways. The private fixed-arity build overloads add every pair they
 * are given, even when the value is null. append adds a pair only when its value is non-null and
 * non-empty, so optional arguments simply drop out. Many builders also replace a null offset or
 * maxId with "0" before building, and buildLogout and buildStartup return null instead of a list
 * when no p value is supplied.
 */
package com.dormevio.zhiyue.android.api.io.net;

import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpParamFactory {

	static final String PARAM_STARTUP_P = "p";

	static final String PARAM_AFTER = "after";

	static final String PARAM_SIZE = "size";

	static final String PARAM_LEN = "len";

	static final String PARAM_BEFORE = "before";

	static final String PARAM_FILE = "file";

	static final String PARAM_DEGREES = "degrees";

	static final String PARAM_SOURCEID = "sourceId";

	static final String PARAM_TOPICID = "topicId";

	static final String PARAM_CHANNELID = "channelId";

	static final String PARAM_CLIPID = "clipId";

	static final String PARAM_FULL = "full";

	static final String PARAM_MAXID = "maxId";

	static final String PARAM_ARTICLEID = "articleId";

	private static final String PARAM_CONTRIBID = "contribId";

	static final String PARAM_OFFSET = "offset";

	static final String PARAM_IMAGE = "image";

	static final String PARAM_LOC = "loc";

	static final String PARAM_IDS = "ids";

	static final String PARAM_ID = "id";

	static final String PARAM_SOURCE = "source";

	static final String PARAM_VERIFY = "verify";

	static final String PARAM_CLIENT = "client";

	static final String PARAM_USERNAME = "username";

	static final String PARAM_PASSWORD = "password";

	static final String PARAM_TARGET = "target";

	static final String PARAM_TYPE = "type";

	static final String PARAM_COMMENT_ID = "commentId";

	static final String PARAM_DATA = "data";

	static final String PARAM_TEXT = "text";

	static final String PARAM_SHARE = "share";

	static final String PARAM_IMAGE_ID = "imageId";

	static final String PARAM_NOTE = "note";

	private static final String PARAM_TITLE = "title";

	static final String PARAM_CONTENT = "content";

	static final String PARAM_TOPICIDS = "topicIds";
	
	static final String PARAM_SOURCEIDS = "sourceIds";

	static final String PARAM_KEYWORD = "keyword";

	static final String PARAM_SORT = "sort";

	static final String PARAM_TARGETS = "targets";
	
	static final String PARAM_SINCEID = "sinceId";
	
	/**
	 * A single text pair, added even when text is null.
	 */
	public static List<NameValuePair> buildText(String text) {
		return build(PARAM_TEXT, text);
	}

	/**
	 * The after pair is added only when StringUtils.isNotBlank(after) holds; otherwise the list
	 * holds text alone.
	 */
	public static List<NameValuePair> buildMpText(String text, String after) {
		return StringUtils.isNotBlank(after) ? build(PARAM_TEXT, text, PARAM_AFTER, after) 
				: build(PARAM_TEXT, text);
	}

	/**
	 * len becomes a string through concatenation, so 30 is sent as "30"; after is optional here in
	 * the same way as in buildMpText.
	 */
	public static List<NameValuePair> buildMpAudio(String audioFile, int len, String after) {
		return StringUtils.isNotBlank(after) ? build(PARAM_FILE, audioFile, PARAM_LEN, "" + len, PARAM_AFTER, after) 
				: build(PARAM_FILE, audioFile, PARAM_LEN, "" + len);
	}
	
	/**
	 * Pairs come in the order before, after, size, and each of before and after is skipped when
	 * null or empty; size is always added. For example after=null, before="b9", size=20 gives
	 * [before=b9, size=20].
	 */
	public static List<NameValuePair> buildMpList(String after, String before, int size) {
		List<NameValuePair> param = new ArrayList<NameValuePair>(3);
		append(param, PARAM_BEFORE, before);
		append(param, PARAM_AFTER, after);
		append(param, PARAM_SIZE, "" + size);
		return param;
	}
	
	public static List<NameValuePair> buildLogin(String user, String psw, String pArg) {
		// A null pArg leaves out the p pair, while a non-null one, including "", is placed first,
		// ahead of username and password.
		return pArg == null ? build(PARAM_USERNAME, user, PARAM_PASSWORD, psw) : build(PARAM_STARTUP_P, pArg, PARAM_USERNAME, user, PARAM_PASSWORD, psw);
	}

	public static List<NameValuePair> buildLogout(String pArg) {
		// Returns null rather than an empty list when pArg is null, so callers must handle a null
		// parameter list.
		return pArg == null ? null : build(PARAM_STARTUP_P, pArg);
	}

	public static List<NameValuePair> buildStartup(String pArg) {
		return pArg == null ? null : build(PARAM_STARTUP_P, pArg);
	}

	/**
	 * 
	 * @param filename
	 *            录音文件路径
	 * @param type
	 *            录音文件类型 AudioFormat 文本中的值
	 * @param lenSecond
	 *            录音文件的时长，单位为秒
	 * @param articleId
	 *            评论所属的文章ID
	 * @param commentId
	 *            评论回复的评论ID
	 * @param text
	 *            语音转文本
	 * @return
	 */
	public static List<NameValuePair> buildAudio(String filename, String type, String lenSecond, String articleId, String commentId, String text) {
		// Each pair goes through append, so null or empty arguments are left out and the list can
		// hold anywhere from zero to six pairs; the file path is sent under the data key.
		List<NameValuePair> pairList = new ArrayList<NameValuePair>(6);
		append(pairList, PARAM_TYPE, type);
		append(pairList, PARAM_LEN, lenSecond);
		append(pairList, PARAM_ARTICLEID, articleId);
		append(pairList, PARAM_DATA, filename);
		append(pairList, PARAM_COMMENT_ID, commentId);
		append(pairList, PARAM_TEXT, text);
		return pairList;
	}

	public static List<NameValuePair> buildFile(String filename) {
		return build(PARAM_FILE, filename);
	}

	public static List<NameValuePair> buildFile(String filename, int degrees) {
		// The rotation is converted with "" + degrees, so 90 becomes "90".
		return build(PARAM_FILE, filename, PARAM_DEGREES, "" + degrees);
	}

	public static List<NameValuePair> buildMpImage(String filename, int degrees, String next) {
		// Unlike buildMpText, next is sent under the after key even when it is null or blank.
		return build(PARAM_FILE, filename, PARAM_DEGREES, "" + degrees, PARAM_AFTER, next);
	}
	
	/**
	 * 
	 * @param commentId
	 * @param type
	 *            1 该评论有针对政府或某企业信用问题；2 该评论有不文明用语；3 该评论有其他问题、建议吐槽等等
	 * @return
	 */
	public static List<NameValuePair> buildInformComment(String commentId, int type) {
		// The comment being reported goes under the generic id key, and the int type becomes its
		// decimal string.
		return build(PARAM_ID, commentId, PARAM_TYPE, "" + type);
	}

	/**
	 * 
	 * @param clipId
	 * @param offset
	 *            文章分页
	 * @return
	 */
	public static List<NameValuePair> buildClipImages(String clipId, String offset) {
		return build(PARAM_CLIPID, clipId, PARAM_OFFSET, offset);
	}
	
	public static List<NameValuePair> buildClip(String clipId, String offset, boolean full, boolean onlyImage) {
		// A null offset becomes "0"; note is always "1", and image is "1" or "0" depending on
		// onlyImage. For example clipId="c", offset=null, full=true, onlyImage=false gives
		// [clipId=c, full=1, offset=0, note=1, image=0]; with full=false the full pair is left
		// out.
		offset = offset == null ? "0" : offset;
		String img = onlyImage ? "1" : "0";
		return  full ? build(PARAM_CLIPID, clipId, PARAM_FULL, "1", PARAM_OFFSET, offset, PARAM_NOTE, "1", PARAM_IMAGE, img) : build(PARAM_CLIPID, clipId, PARAM_OFFSET, offset, PARAM_NOTE, "1", PARAM_IMAGE, img);
	}
	
	public static List<NameValuePair> buildFull(String offset, boolean full) {
		// The offset is defaulted before branching, so the non-full path hands buildOffset a value
		// that is never null.
		offset = offset == null ? "0" : offset;
		return  full ? build(PARAM_OFFSET, offset, PARAM_FULL, "1") : buildOffset(offset);
	}
	
	public static List<NameValuePair> buildSource(String source) {
		return build(PARAM_SOURCEID, source);
	}
	
	public static List<NameValuePair> buildChannelId(String channelId) {
		return build(PARAM_CHANNELID, channelId);
	}

	/**
	 * 主题下的文章列表
	 * 
	 * @param topicId
	 *            主题ID
	 * @param maxId
	 *            文章分页
	 * @return
	 */
	public static List<NameValuePair> buildTopic(String topicId, String maxId) {
		// A null maxId is sent as "0"; the topicId pair is always present, even when its value is
		// null.
		return build(PARAM_TOPICID, topicId, PARAM_MAXID, maxId == null ? "0" : maxId);
	}
	
	public static List<NameValuePair> buildTopic(String topicId) {
		return build(PARAM_TOPICID, topicId);
	}

	/**
	 * 评论
	 * 
	 * @param articleId
	 * @param maxId
	 * @param source_filter
	 *            source_filter ：调节获取列表的方式。0获取全部评论，1获取最热评论，2获取官方评论，3获取个人评论。
	 * @return
	 */
	public static List<NameValuePair> buildArticle(String articleId, String maxId, int source_filter) {
		// The int filter is sent as the type value, for example 1 becomes "1"; a null maxId
		// becomes "0".
		return build(PARAM_ARTICLEID, articleId, PARAM_MAXID, maxId == null ? "0" : maxId, PARAM_TYPE, "" + source_filter);
	}

	public static List<NameValuePair> buildArticleType(String articleId, String type) {
		return build(PARAM_ARTICLEID, articleId, PARAM_TYPE, type);
	}
	
	public static List<NameValuePair> buildArticleOffset(String articleId, String offset) {
		return build(PARAM_ARTICLEID, articleId, PARAM_OFFSET, offset == null ? "0" : offset);
	}

	/**
	 * 获得订阅源的文章
	 * 
	 * @param sourceId
	 *            订阅源ID
	 * @param maxId
	 *            文章id，获取在此id之前的文章列表
	 * @param sinceId
	 *            文章id，获取在此id之后的文章列表
	 * @return
	 */
	public static List<NameValuePair> buildArticlesOfSource(String sourceId, String maxId, String sinceId) {
		// Only a null maxId turns into "0"; an empty maxId stays "" and is then dropped by append.
		// So maxId=null gives [sourceId, maxId=0], while maxId="" gives no maxId pair at all.
		// sinceId is added only when it is non-empty.
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);

		append(params, PARAM_SOURCEID, sourceId);
		append(params, PARAM_MAXID, maxId == null ? "0" : maxId);
		append(params, PARAM_SINCEID, sinceId);

		return params;
	}
	
	/**
	 * 获得主题的文章
	 * 
	 * @param topicId
	 *            主题ID
	 * @param maxId
	 *            文章id，获取在此id之前的文章列表
	 * @param sinceId
	 *            文章id，获取在此id之后的文章列表
	 * @return
	 */
	public static List<NameValuePair> buildArticlesOfTopic(String topicId, String maxId, String sinceId) {
		// Follows the same defaulting and omission rules as buildArticlesOfSource, with topicId in
		// place of sourceId.
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);

		append(params, PARAM_TOPICID, topicId);
		append(params, PARAM_MAXID, maxId == null ? "0" : maxId);
		append(params, PARAM_SINCEID, sinceId);

		return params;
	}

	public static List<NameValuePair> buildArticleShare(String articleId, boolean likeSync) {
		// The share=1 pair is added only when likeSync is true.
		return likeSync ? build(PARAM_ARTICLEID, articleId, PARAM_SHARE, "1") : build(PARAM_ARTICLEID, articleId);
	}

	public static List<NameValuePair> buildArticle(String articleId) {
		return build(PARAM_ARTICLEID, articleId);
	}

	public static List<NameValuePair> buildDiscoverSub(String topicId, String offset) {
		return build(PARAM_TOPICID, topicId, PARAM_OFFSET, offset == null ? "0" : offset);
	}

	public static List<NameValuePair> buildOffset(String offset) {
		return build(PARAM_OFFSET, offset == null ? "0" : offset);
	}

	public static List<NameValuePair> buildContribList(String offset, String size, String type, String sort) {
		// Each null argument falls back to a default, namely offset "0", size "20", type "0" and
		// sort "0", so all four pairs are always present.
		return build(PARAM_OFFSET, offset == null ? "0" : offset, PARAM_SIZE, size == null ? "20" : size, PARAM_TYPE, type == null ? "0" : type, PARAM_SORT, sort == null ? "0" : sort);
	}

	/**
	 * 写文章 or 回复
	 * 
	 * @param text
	 *            文字
	 * @param image
	 *            图片 id
	 * @param loc
	 *            定位
	 * @param target
	 *            目标设备
	 * @return
	 */
	public static List<NameValuePair> buildContribPost(String text, String image, String loc, String target) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		// text is added without a check and appears even when null. image, loc and target are each
		// added only when non-empty, and target is sent under the plural targets key.
		params.add(new BasicNameValuePair(PARAM_TEXT, text));
		if (image != null && image.length() > 0) {
			params.add(new BasicNameValuePair(PARAM_IMAGE, image));
		}
		if (loc != null && loc.length() > 0) {
			params.add(new BasicNameValuePair(PARAM_LOC, loc));
		}
		if (target != null && target.length() > 0) {
			params.add(new BasicNameValuePair(PARAM_TARGETS, target));
		}
		return params;
	}

	/**
	 * 我喜欢的
	 * 
	 * @param offset
	 * @return
	 */
	public static List<NameValuePair> buildMyLiked(String offset) {
		// The list always asks for full results with full=1; a null offset is sent as "0".
		return build(PARAM_OFFSET, offset == null ? "0" : offset, PARAM_FULL, "1");
	}

	public static List<NameValuePair> buildIds(String ids) {
		return build(PARAM_IDS, ids);
	}

	public static List<NameValuePair> buildId(String id) {
		return build(PARAM_ID, id);
	}

	public static List<NameValuePair> buildActive(String source, String encodedVerifyString) {
		// Both pairs are passed through as given, with no null handling.
		return build(PARAM_SOURCE, source, PARAM_VERIFY, encodedVerifyString);
	}

	public static List<NameValuePair> buildClient(String client) {
		return build(PARAM_CLIENT, client);
	}

	public static List<NameValuePair> buildUnbind(String target) {
		return build(PARAM_TARGET, target);
	}

	/**
	 * 发表评论
	 * 
	 * @param articleId
	 * @param commentId
	 *            回复的评论的ID ；如果为空,评论文章
	 * @param text
	 * @param share
	 * @return
	 */
	public static List<NameValuePair> buildCommentArticle(String articleId, String commentId, String text, boolean share) {
		// The commentId pair is included only when commentId is not blank; otherwise it is left
		// out and the comment is on the article alone. share is always sent as "1" or "0".
		return !StringUtils.isBlank(commentId) ? build(PARAM_TEXT, text, PARAM_ARTICLEID, articleId, PARAM_COMMENT_ID, commentId, PARAM_SHARE, share ? "1" : "0")
				: build(PARAM_TEXT, text, PARAM_ARTICLEID, articleId, PARAM_SHARE, share ? "1" : "0");
	}

	/**
	 * 分享文章
	 * 
	 * @param articleId
	 * @param target
	 * @param text
	 * @param imageId
	 * @return
	 */
	public static List<NameValuePair> buildShareArticle(String articleId, String target, String text, String imageId) {
		// A null imageId is sent as an empty string, so the imageId pair is always present.
		return build(PARAM_ARTICLEID, articleId, PARAM_TARGET, target, PARAM_TEXT, text, PARAM_IMAGE_ID, imageId == null ? "" : imageId);
	}

	public static List<NameValuePair> buildShareText(String articleId, String target) {
		return build(PARAM_ARTICLEID, articleId, PARAM_TARGET, target);
	}

	public static List<NameValuePair> buildSearch(String keyword, String offset) {
		// The search type is fixed to SEARCH_TYPE_ARTICLE, and full=1 is always added.
		return build(PARAM_KEYWORD, keyword, PARAM_OFFSET, offset == null ? "0" : offset, PARAM_FULL, "1", PARAM_TYPE, SEARCH_TYPE_ARTICLE);
	}

	public static List<NameValuePair> buildCounts(String topicIds, String sourceIds) {
		return build(PARAM_TOPICIDS, topicIds, PARAM_SOURCEIDS, sourceIds);
	}

	public static List<NameValuePair> buildFeedback(String content) {
		return build(PARAM_CONTENT, content);
	}

	/**
	 * Each build overload adds its pairs in argument order with no filtering. The list's initial
	 * capacity equals the number of pairs, and null values are kept as they are.
	 */
	private static List<NameValuePair> build(String name1, String value1, String name2, String value2) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		params.add(new BasicNameValuePair(name1, value1));
		params.add(new BasicNameValuePair(name2, value2));
		return params;
	}

	private static List<NameValuePair> build(String name1, String value1) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair(name1, value1));
		return params;
	}

	private static List<NameValuePair> build(String name1, String value1, String name2, String value2, String name3, String value3) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		params.add(new BasicNameValuePair(name1, value1));
		params.add(new BasicNameValuePair(name2, value2));
		params.add(new BasicNameValuePair(name3, value3));
		return params;
	}
	
	private static List<NameValuePair> build(String name1, String value1, String name2, String value2, String name3, String value3, String name4, String value4) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(4);
		params.add(new BasicNameValuePair(name1, value1));
		params.add(new BasicNameValuePair(name2, value2));
		params.add(new BasicNameValuePair(name3, value3));
		params.add(new BasicNameValuePair(name4, value4));
		return params;
	}
	
	private static List<NameValuePair> build(String name1, String value1, String name2, String value2, String name3, String value3, String name4, String value4, String name5, String value5) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(5);
		params.add(new BasicNameValuePair(name1, value1));
		params.add(new BasicNameValuePair(name2, value2));
		params.add(new BasicNameValuePair(name3, value3));
		params.add(new BasicNameValuePair(name4, value4));
		params.add(new BasicNameValuePair(name5, value5));
		return params;
	}
	
	private static List<NameValuePair> build(String name1, String value1, String name2, String value2, String name3, String value3, String name4, String value4, String name5, String value5, String name6, String value6) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(6);
		params.add(new BasicNameValuePair(name1, value1));
		params.add(new BasicNameValuePair(name2, value2));
		params.add(new BasicNameValuePair(name3, value3));
		params.add(new BasicNameValuePair(name4, value4));
		params.add(new BasicNameValuePair(name5, value5));
		params.add(new BasicNameValuePair(name6, value6));
		return params;
	}

	/**
	 * Filtering used by the optional-parameter builders: a null or zero-length value means the
	 * name is left out entirely, rather than sent with an empty value.
	 */
	private static void append(List<NameValuePair> params, String name, String value) {
		if (value != null && value.length() > 0) {
			params.add(new BasicNameValuePair(name, value));
		}
	}

	public static List<NameValuePair> buildShareApp(String text, String targets) {
		// Both values are passed through unchecked, with the second one under the targets key.
		return build(PARAM_TEXT, text, PARAM_TARGETS, targets);
	}

	static final String SEARCH_TYPE_ARTICLE = "article";

	static final String SEARCH_TYPE_TOPIC = "topic";

	public static List<NameValuePair> buildConfirmContrib(String contribId, String clipId, String title, String text, String note) {
		// Every field goes through append, so a call with all arguments null or empty returns an
		// empty list, not null.
		List<NameValuePair> params = new ArrayList<NameValuePair>(5);
		append(params, PARAM_CONTRIBID, contribId);
		append(params, PARAM_CLIPID, clipId);
		append(params, PARAM_TITLE, title);
		append(params, PARAM_TEXT, text);
		append(params, PARAM_NOTE, note);
		return params;
	}

	public static List<NameValuePair> buildPostArticle(String text, String imageId, String clipId, String title, String note) {
		// Pairs are added in the order imageId, text, title, note, clipId, which differs from the
		// argument order; empty or null ones are skipped.
		List<NameValuePair> params = new ArrayList<NameValuePair>(5);
		append(params, PARAM_IMAGE_ID, imageId);
		append(params, PARAM_TEXT, text);
		append(params, PARAM_TITLE, title);
		append(params, PARAM_NOTE, note);
		append(params, PARAM_CLIPID, clipId);
		return params;
	}

	public static List<NameValuePair> buildDestoryContrib(String contribId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		// A null or empty contribId yields an empty list rather than null.
		append(params, PARAM_CONTRIBID, contribId);
		return params;
	}
	
	
	
	
}
