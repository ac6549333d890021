/*
 * Holds one contrib list for one ContribType behind a read-write lock. A new query with no next
 * marker clears the list and refills it; a "more" query appends the page at the list's next
 * marker. ifNullThenSet lets startup code seed the list only while nothing has been loaded.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class ContribManager {
	final ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
	final ContribProvider.ContribType type;
	final ZhiyueApi api;
	/**
	 * Passed to each ContribList built here.
	 */
	int maxWidthPixels;
	ContribList contribList;

	public ContribManager(ContribProvider.ContribType type, ZhiyueApi api,
			int maxWidthPixels) {
		this.type = type;
		this.api = api;
		this.maxWidthPixels = maxWidthPixels;
	}

	public ContribList getContribList() {
		try {
			rwLocker.readLock().lock();
			return contribList;
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	/**
	 * A list that is already loaded wins; the seed is dropped and only logged.
	 */
	public void ifNullThenSet(ContribList list) {
		try {
			rwLocker.writeLock().lock();
			if (contribList == null) {
				Log.d("ContribManager ifNullThenSet", "set contrib in appStartup");
				contribList = list;
			} else {
				Log.d("ContribManager ifNullThenSet ", "set contrib in appStartup failed");
			}
				
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public ContribList getNewContribList(ContentProviderTemplateMethod.ExcuteType exType, String size, String sort)
			throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		return queryContribList(exType, null, size, sort);
	}

	/**
	 * Returns -1 when nothing is loaded, the list is empty or next is "-1". Otherwise it returns
	 * the growth in size. For example, 20 items before and 35 after gives 15.
	 */
	public int getMoreContribList(String pageSize, String sort)
			throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		ContribList list = getContribList();
		if (list == null || list.size() == 0)
			return -1;

		String next = list.getNext();
		if (next.equalsIgnoreCase("-1"))
			return -1;

		Log.d("ContribManager", "get more contrib type = " + type + ", next = " + next);
		int size = list.size();
		list = queryContribList(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, next, pageSize, sort);
		return (list == null ? 0 : list.size()) - size;
	}

	private ContribList queryContribList(ContentProviderTemplateMethod.ExcuteType exType, String next, String size, String sort)
			throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		try {
			rwLocker.writeLock().lock();

			ContribWithUserBvo contribs = api.getContribListWithContent(exType,
					next, size, type, sort);

			// The first non-null page creates the list; a null page leaves the current state as it
			// is.
			if (contribList == null) {
				if (contribs != null)
					contribList = new ContribList(contribs, maxWidthPixels);
			} else {
				if (contribs != null) {
					// A null or "0" next marks the first page, so old items are cleared before the
					// page is added.
					if (next == null || next.equals("0"))
						contribList.clear();
					contribList.add(contribs);
				}
			}

			// Returns the shared list, unchanged when the API returned nothing.
			return contribList;
		} finally {
			rwLocker.writeLock().unlock();
		}
	}
}
