/*
 * Keeps one cached chat message list and serializes every access to it with a read-write lock.
 * Reads and flush share the read lock; startup loading, paged queries and text, image and audio
 * uploads take the write lock. Each query merges an API page into the list, or creates the list
 * from the first page. Uploads send the list's current next marker along. After a successful
 * upload, the local image or audio file is copied into the cache directory so it is already on
 * disk.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.service.draft.SyncImageUploader;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageCache;
import com.dormevio.zhiyue.android.utils.image.ChatImageUploader;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class ChattingMessageManager {
	static final String TAG = "ChattingMessageManager";
	/**
	 * Only query paths and uploads take the write lock, so the private query() and getNext() must
	 * only run while the write lock is held.
	 */
	final ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
	final ZhiyueApi api;
	/**
	 * Stays null until a query returns a page, or until queryStartup fails and builds an empty
	 * list.
	 */
	ChattingMessages chattingMessages;

	public ChattingMessageManager(ZhiyueApi api, String audioDir, String imgDir) {
		this.api = api;
		this.audioDir = audioDir;
		this.imgDir = imgDir;
	}

	final String audioDir;
	final String imgDir;

	/**
	 * Returns the shared list itself; the lock only covers reading the field, not later use of the
	 * list.
	 */
	public ChattingMessages getChattingMessages() {
		try {
			rwLocker.readLock().lock();
			return this.chattingMessages;
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	/**
	 * Does nothing when no list has been loaded; a read lock is enough because the list is only
	 * serialized, not changed.
	 */
	public void flush(String uid) throws IOException, JsonFormaterException {
		try {
			rwLocker.readLock().lock();
			if (chattingMessages != null)
				api.storeMpList(chattingMessages.toBvo(), uid);
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	public void storeNext(String next, String uid) throws IOException {
		api.storeMpListNext(next, uid);
	}

	public String readNext(String uid) throws IOException {
		return api.readMpListNext(uid);
	}

	/**
	 * Loads the local copy first and then the remote page from next, both under one write lock, so
	 * the remote page is appended to the local one. Returns the remote page's message count; any
	 * exception from the remote query is caught here and yields 0.
	 */
	public int queryStartup(int size, String uid, String next)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		try {
			rwLocker.writeLock().lock();

			// A failed local load is ignored so the remote query still runs.
			try {
				query(ContentProviderTemplateMethod.ExcuteType.LOCAL, null, null, size, uid);
			} catch (Exception e) {
			}

			return query(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, null, next, size, uid);
		} catch (Exception e) {
			// a failed remote query still leaves an empty list that continues from next
			if (chattingMessages == null) {
				chattingMessages = new ChattingMessages(null);
				chattingMessages.setNext(next);
			}
			return 0;
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public int queryChattingMessageList(ContentProviderTemplateMethod.ExcuteType type, String last,
			String start, int num, String uid) throws NetworkUnusableException,
			IOException, HttpException, DataParserException {
		try {
			rwLocker.writeLock().lock();
			return query(type, last, start, num, uid);
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	private String getNext() {
		if (chattingMessages != null)
			return chattingMessages.getNext();
		else
			return null;
	}

	/**
	 * Appends the page to the existing list or builds the list from it. Returns the page's message
	 * count: for example, 20 for a 20-message page, and 0 for a null page or null message list.
	 */
	private int query(ContentProviderTemplateMethod.ExcuteType type, String last, String start, int num,
			String uid) throws NetworkUnusableException, IOException,
			HttpException, DataParserException {
		MpMessageListBvo mpListBvo = api.getMpList(type, last, start, num, uid);
		if (mpListBvo != null) {
			if (chattingMessages != null)
				chattingMessages.addList(mpListBvo);
			else
				chattingMessages = new ChattingMessages(mpListBvo);
			return (mpListBvo.getMessages() == null ? 0 : mpListBvo
					.getMessages().size());
		} else
			return 0;
	}

	/**
	 * The returned message is wrapped but not added to the cached list.
	 */
	public ChattingMessage uploadMpText(String content)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		try {
			rwLocker.writeLock().lock();
			MpMessageBvo mpMessageBvo = api.uploadMpText(content, getNext());
			return (mpMessageBvo == null ? null : new ChattingMessage(
					mpMessageBvo));
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public ChattingMessage uploadMpImage(String imgPath, int rotation)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		try {
			rwLocker.writeLock().lock();

			final SyncImageUploader.Result result = new SyncImageUploader(new ChatImageUploader(
					api, getNext())).execute(imgPath, rotation);

			// The uploader's untyped result is cast to the API message type; a null result leaves
			// message null.
			MpMessageBvo mpMessage = (MpMessageBvo) result.returned;
			ChattingMessage message = null;
			if (mpMessage != null) {
				message = new ChattingMessage(mpMessage);
				// The copy is made only for unrotated images, where the file on disk is what was
				// uploaded. It is stored under the disk-cache hash of the image URL built from the
				// message text with "0", so a later load of that URL can find it.
				if (StringUtils.isNotBlank(message.getMessage())
						&& rotation == 0) {
					final ZhiyueUrl.Url url = ZhiyueUrl.genImageUrl(
							message.getMessage(), "0");
					final String imgKey = ImageCache.hashKeyForDisk(url
							.getUrl());
					// The name is resolved inside imgDir, giving imgDir/<hash>.jpg.
					final String imgPathCache = File.separator + imgKey
							+ ".jpg";
					FileUtils.copyFile(new File(imgPath), new File(imgDir, imgPathCache));
				}
			}

			return message;
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public ChattingMessage uploadMpAudio(String path, int duration)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		try {
			rwLocker.writeLock().lock();
			MpMessageBvo mpMessageBvo = api.uploadMpAudio(path, duration,
					getNext());
			ChattingMessage message = null;
			if (mpMessageBvo != null) {
				message = new ChattingMessage(mpMessageBvo);
				// The audio file is copied into audioDir, named by the message text; a blank text
				// skips the copy.
				if (StringUtils.isNotBlank(message.getMessage())) {
					String target = audioDir + File.separator
							+ message.getMessage();
					FileUtils.copyFile(new File(path), new File(target));
				}

			}
			return message;
		} finally {
			rwLocker.writeLock().unlock();
		}
	}
}
