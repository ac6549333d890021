/*
 * Each method hands a JSON string to the shared JsonParser and returns the meta object or list it
 * maps to. Object answers go through getValue with the target class, and array answers go through
 * getArray with the element class. toIntStatus, liked and toStringArray instead read a Jackson
 * JsonNode tree and pick values by hand, and toDraftHistory first chooses the element class from a
 * DraftType. The parser keeps no state besides the JsonParser, so no call depends on an earlier
 * one.
 */
package com.dormevio.zhiyue.android.api.model.parser;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.api.model.meta.ClipInfo;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.CoverBvo;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.LikeResult;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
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
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.model.meta.push.PushIntent;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the JSON of the portal (and JSON the app stored itself) into meta objects. Lists are
 * plain JSON arrays; every method throws DataParserException when the JSON does not fit.
 */
public class MetaParser {

	/**
	 * The only collaborator; every method but the two that throw on their own checks returns
	 * straight from one of its calls.
	 */
	final JsonParser jsonParser;

	public MetaParser(JsonParser jsonParser) {
		this.jsonParser = jsonParser;
	}

	/**
	 * {"status": n}; a missing status reads as -1.
	 */
	public int toIntStatus(String json) throws DataParserException {
		// get returns null both when the root object has no status key and when the root is not an
		// object at all, such as an array; both cases fall to -1 below.
		JsonNode status = jsonParser.getValue(json, JsonNode.class).get("status");
		// asInt(-1) also parses a numeric string and maps other text to -1: {"status":"2"} gives
		// 2, while {"status":"x"} and {} both give -1.
		return status == null ? -1 : status.asInt(-1);
	}

	/**
	 * {"liked": n}: liked when n is above 0 (or true).
	 */
	public boolean liked(String json) throws DataParserException {
		JsonNode liked = jsonParser.getValue(json, JsonNode.class).get("liked");
		// asInt() with no default reads true as 1, a numeric string by its value and other text as
		// 0, so {"liked":"3"} counts as liked while {"liked":-1}, {"liked":"x"} and {} do not.
		return liked != null && liked.asInt() > 0;
	}

	/**
	 * A JSON array; a string element is taken as it is, any other element as its JSON text.
	 */
	public List<String> toStringArray(String json) throws DataParserException {
		JsonNode array = jsonParser.getValue(json, JsonNode.class);
		// Checked before iterating because Jackson would iterate an object's values, or nothing
		// for a scalar, and quietly return a wrong list.
		if (!array.isArray()) {
			throw new DataParserException("not a json array");
		}
		// Sized to the array so adding never regrows it; an empty array gives an empty list, not
		// null.
		List<String> result = new ArrayList<String>(array.size());
		for (JsonNode node : array) {
			// asText drops a string's quotes, while toString keeps the JSON form, so ["a", 1,
			// {"b":2}] gives a, 1 and {"b":2}.
			result.add(node.isTextual() ? node.asText() : node.toString());
		}
		return result;
	}

	public ActionMessage toActionMessage(String json) throws DataParserException {
		return jsonParser.getValue(json, ActionMessage.class);
	}

	public VoActionResult toActionResult(String json) throws DataParserException {
		return jsonParser.getValue(json, VoActionResult.class);
	}

	public LikeResult toLikeResult(String json) throws DataParserException {
		return jsonParser.getValue(json, LikeResult.class);
	}

	public AppStartup toAppStartup(String json) throws DataParserException {
		return jsonParser.getValue(json, AppStartup.class);
	}

	public AppVersion toVersionInfo(String json) throws DataParserException {
		return jsonParser.getValue(json, AppVersion.class);
	}

	/**
	 * Reads a JSON array into the API-side ClipInfo; toAppColumns reads an array into the app-side
	 * ClipMeta instead.
	 */
	public List<ClipInfo> toAppClips(String json) throws DataParserException {
		return jsonParser.getArray(json, ClipInfo.class);
	}

	public List<ClipMeta> toAppColumns(String json) throws DataParserException {
		return jsonParser.getArray(json, ClipMeta.class);
	}

	/**
	 * Both clip pages and the liked-articles page are read into this class; its next is the cursor
	 * to pass for the following page.
	 */
	public ClipItemPage toClipItems(String json) throws DataParserException {
		return jsonParser.getValue(json, ClipItemPage.class);
	}

	public VoUserFeeds toUserFeeds(String json) throws DataParserException {
		return jsonParser.getValue(json, VoUserFeeds.class);
	}

	public CoverBvo toCover(String json) throws DataParserException {
		return jsonParser.getValue(json, CoverBvo.class);
	}

	public List<CoverBvo> toCoverHistory(String json) throws DataParserException {
		return jsonParser.getArray(json, CoverBvo.class);
	}

	public VoArticleDetail toArticleDetail(String json) throws DataParserException {
		return jsonParser.getValue(json, VoArticleDetail.class);
	}

	/**
	 * Same element class as toArticleDetail, but the JSON must be an array of articles, not a
	 * single object.
	 */
	public List<VoArticleDetail> toArticlesDetails(String json) throws DataParserException {
		return jsonParser.getArray(json, VoArticleDetail.class);
	}

	public VoArticleRelated toArticleRelated(String json) throws DataParserException {
		return jsonParser.getValue(json, VoArticleRelated.class);
	}

	/**
	 * Reads a plain array of comments; comments nested in a contrib arrive instead inside the
	 * answer of toContribList.
	 */
	public List<CommentBvo> toArtcileComments(String json) throws DataParserException {
		return jsonParser.getArray(json, CommentBvo.class);
	}

	public CommentBvo toComment(String json) throws DataParserException {
		return jsonParser.getValue(json, CommentBvo.class);
	}

	/**
	 * Returns the whole page rather than just the contribs, because the creators' names and
	 * avatars live in its createrMap and its next cursor ends the paging.
	 */
	public ContribWithUserBvo toContribList(String json) throws DataParserException {
		return jsonParser.getValue(json, ContribWithUserBvo.class);
	}

	public VoCss toCss(String json) throws DataParserException {
		return jsonParser.getValue(json, VoCss.class);
	}

	/**
	 * Reads vendors as a list of their own; the same VoVendor class also arrives nested in
	 * VoUserMe.
	 */
	public List<VoVendor> toVendors(String json) throws DataParserException {
		return jsonParser.getArray(json, VoVendor.class);
	}

	public VoUserMe toUserMe(String json) throws DataParserException {
		return jsonParser.getValue(json, VoUserMe.class);
	}

	/**
	 * A page of messages with next and prev cursors, while toChattingMessage reads one message
	 * whose own messages field may hold such a page.
	 */
	public MpMessageListBvo toChattingMessageList(String json) throws DataParserException {
		return jsonParser.getValue(json, MpMessageListBvo.class);
	}

	public MpMessageBvo toChattingMessage(String json) throws DataParserException {
		return jsonParser.getValue(json, MpMessageBvo.class);
	}

	public VoSource toSource(String json) throws DataParserException {
		return jsonParser.getValue(json, VoSource.class);
	}

	/**
	 * VoTopic, VoArticleImageInfo, VoChannel, VoDiscoverResult, VoAppInfo, VoShareInfo,
	 * VoCountResult and VoUserFavorites declare no properties, so these methods return objects
	 * that carry no data; a caller learns only that parsing succeeded and, for arrays, how many
	 * elements there were.
	 */
	public VoTopic toTopic(String json) throws DataParserException {
		return jsonParser.getValue(json, VoTopic.class);
	}

	public List<VoTopic> toTopicArray(String json) throws DataParserException {
		return jsonParser.getArray(json, VoTopic.class);
	}

	public List<VoArticleImageInfo> toTopicImages(String json) throws DataParserException {
		return jsonParser.getArray(json, VoArticleImageInfo.class);
	}

	public List<VoChannel> toChannels(String json) throws DataParserException {
		return jsonParser.getArray(json, VoChannel.class);
	}

	public VoDiscoverResult toDiscoverInfo(String json) throws DataParserException {
		return jsonParser.getValue(json, VoDiscoverResult.class);
	}

	public List<VoAppInfo> toAppInfos(String json) throws DataParserException {
		return jsonParser.getArray(json, VoAppInfo.class);
	}

	public List<VoShareInfo> toShareInfos(String json) throws DataParserException {
		return jsonParser.getArray(json, VoShareInfo.class);
	}

	public VoSearchResult toSearchResult(String json) throws DataParserException {
		return jsonParser.getValue(json, VoSearchResult.class);
	}

	public VoCountResult toCounts(String json) throws DataParserException {
		return jsonParser.getValue(json, VoCountResult.class);
	}

	public VoUserFavorites toUserFavorites(String json) throws DataParserException {
		return jsonParser.getValue(json, VoUserFavorites.class);
	}

	public List<PushVO> toPush(String json) throws DataParserException {
		return jsonParser.getArray(json, PushVO.class);
	}

	public PushIntent toPushIntent(String json) throws DataParserException {
		return jsonParser.getValue(json, PushIntent.class);
	}

	public List<ImageInfo> toImageList(String json) throws DataParserException {
		return jsonParser.getArray(json, ImageInfo.class);
	}

	/**
	 * Drafts and local image info are JSON the app wrote itself; these read one stored object,
	 * while toDraftHistory reads a whole array.
	 */
	public ArticleDraft toArticleDraft(String json) throws DataParserException {
		return jsonParser.getValue(json, ArticleDraft.class);
	}

	public ArticlePostDraft toArticlePostDraft(String json) throws DataParserException {
		return jsonParser.getValue(json, ArticlePostDraft.class);
	}

	public LocalImgInfo toLocalImgInfo(String json) throws DataParserException {
		return jsonParser.getValue(json, LocalImgInfo.class);
	}

	/**
	 * The stored drafts of one type, a JSON array of drafts of that type's class.
	 */
	public List<Draft> toDraftHistory(String json, DraftType draftType) throws DataParserException {
		// The class must be chosen before parsing because the stored array holds drafts of one
		// type only, given by draftType, and getArray takes one class for all elements.
		Class<? extends Draft> draftClass;
		switch (draftType) {
		// Each case maps one DraftType constant to its class; for example text_comment parses
		// every element as TextCommentDraft.
		case post:
			draftClass = PostDraft.class;
			break;
		case text_comment:
			draftClass = TextCommentDraft.class;
			break;
		case audio_comment:
			draftClass = AudioCommentDraft.class;
			break;
		case article_post:
			draftClass = ArticlePostDraft.class;
			break;
		case article:
			draftClass = ArticleDraft.class;
			break;
		// A constant without a case ends here instead of in a guessed class; a null draftType
		// never gets this far, since switching on a null enum throws NullPointerException.
		default:
			throw new DataParserException("unknown draft type " + draftType);
		}
		// getArray is typed to the chosen subclass, which Java cannot assign to List<Draft>;
		// copying into a new ArrayList<Draft> widens the element type and gives the caller a list
		// of its own to change.
		return new ArrayList<Draft>(jsonParser.getArray(json, draftClass));
	}
}
