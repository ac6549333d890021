/*
 * Keeps the app's current clip list in one field guarded by a read-write lock: reads share the
 * lock, and every change holds it exclusively. The list can be seeded from a startup copy or from
 * a compiled-in copy, which only fills an empty slot. It can also be fetched through the API.
 * queryAppClips fetches once and then serves the stored list. checkAndUpdateAppClips prefers the
 * startup copy over a remote fetch and reports whether the stored list changed.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.exception.GetAppClipsFailedException;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class AppClipManager {

	final static String TAG = "AppClipManager";
	
	final ZhiyueApi api;
	
	public AppClipManager(ZhiyueApi api) {
		this.api = api;
	}
	
	ClipMetaList appClips;
	/**
	 * Guards both appClips and startupAppClips; replace relies on its callers already holding the
	 * write lock.
	 */
	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
	ClipMetaList startupAppClips = null;
	
	public ClipMetaList getAppClips() {
		try {
			rwLocker.readLock().lock();
			return appClips;
		} finally {
			rwLocker.readLock().unlock();
		}
	}
	
	public boolean setStartupAppClips(ClipMetaList appClips) {
		try {
			rwLocker.writeLock().lock();
			startupAppClips = appClips;
			replace(startupAppClips);
		} finally {
			rwLocker.writeLock().unlock();
		}	
		return false;
	}
	
	public boolean setComplierAppClips(ClipMetaList appClips) {
		try {
			rwLocker.writeLock().lock();
			// Fills only an empty slot, so a compiled-in list never overwrites one already stored,
			// and a null argument leaves the slot empty.
			if (this.appClips == null) {
				if (appClips != null) {
					this.appClips = appClips;
				}
			}
		} finally {
			rwLocker.writeLock().unlock();
		}	
		return false;
	}

	public ClipMetaList queryAppClips(ContentProviderTemplateMethod.ExcuteType excuteType, boolean navi) throws GetAppClipsFailedException, HttpException, DataParserException, NetworkUnusableException, IOException {
		try {
			rwLocker.writeLock().lock();
			// The API is called only while no list is stored, and the call runs under the write
			// lock, so readers wait until it returns.
			if (appClips == null) {
				ClipMetaList newAppList = api.getAppClips(excuteType, navi);
				
				if (newAppList == null) {
					throw new GetAppClipsFailedException("get AppClips failed");
				}
				appClips = newAppList;
			}
			return appClips;
		} finally {
			rwLocker.writeLock().unlock();
		}	
	}

	public boolean checkAndUpdateAppClips(boolean navi) {
		try {
			rwLocker.writeLock().lock();

			ClipMetaList newAppClips = null;
			// A startup list wins over a fetch; a failed remote fetch leaves newAppClips null,
			// which replace treats as no change.
			if (startupAppClips != null) {
				newAppClips = startupAppClips; 
			} else {
				try {
					newAppClips = api.getAppClips(ContentProviderTemplateMethod.ExcuteType.REMOTE, navi);
				} catch (DataParserException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (NetworkUnusableException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return replace(newAppClips);
		} finally {
			rwLocker.writeLock().unlock();
		}	
	}
	
	/**
	 * Swaps in newAppClips when the stored list is null or not equal to it, and returns true only
	 * then; a null argument keeps the current list and returns false.
	 */
	private boolean replace(ClipMetaList newAppClips) {
		boolean changed = false;

		if (newAppClips != null) {
			Log.d(TAG, "appClips = " + appClips);
			if (appClips != null) {
				Log.d(TAG, "appClips.size() = "	+ appClips.size());
				Log.d(TAG, "newAppClips.size() = " + newAppClips.size());
			}

			if (appClips == null || !newAppClips.equals(appClips)) {
				Log.d(TAG, "not equal");
				appClips = newAppClips;
				changed = true;
			}
		} 
		return changed;
	}
}
