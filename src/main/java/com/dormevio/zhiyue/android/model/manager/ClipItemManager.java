/*
 * Loads one clip's articles page by page and turns them into card metas held in a CardLink. getNew
 * and getNewRemote reload the first page, reset the CardLink and fill it. getMore fetches the page
 * at the clip's next marker and appends it. The three loaders synchronize on locker; they share
 * clip, which keeps the paging marker, and cardLink. getMore needs clip to be loaded first, by an
 * earlier getNew or getNewRemote.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.exception.GetClipFailedException;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;

public class ClipItemManager {
	static final String TAG = "ClipItemManager";
	final ZhiyueApi api;
	final ArticleManager articleManager;
	Clip clip;
	CardLink cardLink;
	final String clipId;
	final CardMetaBuilder cardMetaBuilder;
	/**
	 * Serializes the three loaders; the getters read clip and cardLink without it.
	 */
	Object locker = new Object();

	public ClipItemManager(ZhiyueApi net, ArticleManager articleManager,
			CardMetaBuilder builder, String clipId) {
		this.api = net;
		this.articleManager = articleManager;
		this.cardMetaBuilder = builder;
		this.clipId = clipId;
	}

	public String getClipId() {
		return clipId;
	}

	public Clip getClip() {
		return clip;
	}

	public CardLink getCardLink() {
		return cardLink;
	}

	public CardLink getNew(CardLink.ShowType type) throws NetworkUnusableException,
			IOException, GetClipFailedException, DataParserException,
			HttpException {
		synchronized (locker) {
			return getNewImpl(type, ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
		}
	}

	public CardLink getNewRemote(CardLink.ShowType type)
			throws NetworkUnusableException, IOException,
			GetClipFailedException, DataParserException, HttpException {
		synchronized (locker) {
			return getNewImpl(type, ContentProviderTemplateMethod.ExcuteType.REMOTE);
		}
	}

	public int getMore(CardLink.ShowType type) throws NetworkUnusableException,
			IOException, GetClipFailedException, DataParserException,
			HttpException {
		synchronized (locker) {
			return getMoreImpl(type);
		}
	}

	/**
	 * Returns -1 when the next marker is "-1", the end of the clip. Otherwise it fetches remotely
	 * from that marker, appends the built cards and stores the new marker. It returns the number
	 * of cards appended.
	 */
	private int getMoreImpl(CardLink.ShowType type) throws GetClipFailedException,
			HttpException, DataParserException, NetworkUnusableException,
			IOException {
		String next = clip.getNext();
		if (next.equals("-1"))
			return -1;

		CardMetaBuilder.Result result = reloadClip(type, next,
				ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY);
		if (cardLink == null)
			cardLink = new CardLink(clipId);
		ArrayList<CardMeta> list = cardMetaBuilder.buildCardMetaList(clip,
				result.getArticles());
		cardLink.append(list);
		cardLink.setNext(clip.getNext());
		return list.size();
	}

	/**
	 * A null offset asks for the first page. Existing cards are cleared before the new ones go in
	 * front, and the head lines are replaced.
	 */
	private CardLink getNewImpl(CardLink.ShowType type, ContentProviderTemplateMethod.ExcuteType excuteType)
			throws GetClipFailedException, HttpException, DataParserException,
			NetworkUnusableException, IOException {
		CardMetaBuilder.Result result = reloadClip(type, null, excuteType);
		resetCardLink();
		Log.d(TAG, "get clip " + clipId);
		cardLink.addBeforeHead(cardMetaBuilder.buildCardMetaList(clip,
				result.getArticles()));
		cardLink.setHeadLines(result.getHeadLines());
		cardLink.setNext(clip.getNext());
		return cardLink;
	}

	/**
	 * The first Clip object is kept for the manager's life; later pages only update its next
	 * marker.
	 */
	private CardMetaBuilder.Result reloadClip(CardLink.ShowType type, String offset,
			ContentProviderTemplateMethod.ExcuteType execute) throws NetworkUnusableException, IOException,
			GetClipFailedException, DataParserException, HttpException {
		CardMetaBuilder.Result result = getMoreClip(type, offset, execute);
		if (clip == null)
			clip = result.getClip();
		clip.setNext(result.getClip().getNext());

		return result;
	}

	private CardMetaBuilder.Result getMoreClip(CardLink.ShowType type, String offset,
			ContentProviderTemplateMethod.ExcuteType execute) throws GetClipFailedException, HttpException,
			DataParserException, NetworkUnusableException, IOException {
		ClipItemPage clipPage = this.api.getClip(map(type), clipId, offset,
				true, execute);

		// A null page becomes GetClipFailedException naming the clip id and offset.
		if (clipPage == null)
			throw new GetClipFailedException("clipid = " + clipId + ", offset = "
					+ offset);

		// The builder's flag is true only for the CARD show type.
		return this.cardMetaBuilder.buildClipAndArticles(clipPage, clipId, type == CardLink.ShowType.CARD);
	}

	/**
	 * GRID and GRID_NO_TITLE map to GRID, SPTOPIC maps to SPTOPIC, and every other show type maps
	 * to NORMAL.
	 */
	private ClipItemPage.ClipType map(CardLink.ShowType type) {
		if (type == CardLink.ShowType.GRID
				|| type == CardLink.ShowType.GRID_NO_TITLE)
			return ClipItemPage.ClipType.GRID;
		else if (type == CardLink.ShowType.SPTOPIC)
			return ClipItemPage.ClipType.SPTOPIC;
		else
			return ClipItemPage.ClipType.NORMAL;
	}

	// 采用新的策略，ClipItemManager方式的cardlist不做checkCardLink
	private void resetCardLink() {
		// An existing CardLink is reset rather than replaced, so a reference already handed out by
		// getCardLink sees the reloaded cards.
		if (cardLink == null) {
			cardLink = new CardLink(clipId);
		} else
			cardLink.reset();
	}

	/**
	 * A null-tolerant wrapper around CardLink.check.
	 */
	private void checkCardLink(CardLink cardLink) {
		if (cardLink == null)
			return;
		cardLink.check();
	}
}
