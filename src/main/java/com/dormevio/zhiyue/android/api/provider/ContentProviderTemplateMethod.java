/*
 * Provides a shared skeleton for loading one piece of content from the network or from local
 * storage, where subclasses supply the fetch, parse, read, write and trace-label steps. execute
 * picks one of five strategies. The remote paths check SystemManagers.netWorkable first, fetch raw
 * text and parse it, and executeRemote then writes that text back. The local path reads and parses
 * stored text, and the two fallback modes chain the remote and local paths in opposite orders. Raw
 * text is what reaches storage unless a subclass overrides storeContent(String, T).
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.HttpException;

public abstract class ContentProviderTemplateMethod<T> {
	public enum ExcuteType {
		LOCAL, REMOTE, LOCAL_FIRST, REMOTE_FIRST, REMOTE_ONLY;
	}

	private static final String TAG = ContentProviderTemplateMethod.class
			.getName();

	private SystemManagers systemManagers;

	public ContentProviderTemplateMethod(SystemManagers systemManagers) {
		super();
		this.systemManagers = systemManagers;
	}

	/**
	 * LOCAL and any unlisted value read the cache only; a null excuteType throws
	 * NullPointerException from the switch.
	 */
	public T execute(ExcuteType excuteType) throws DataParserException,
			HttpException, IOException, NetworkUnusableException {
		T obj;
		switch (excuteType) {
		case REMOTE_ONLY:
			obj = excuteRemoteOnly();
			break;
		case REMOTE:
			obj = executeRemote();
			break;
		case LOCAL_FIRST:
			obj = executeLocalFirst();
			break;
		case REMOTE_FIRST:
			obj = executeRemoteFirst();
			break;
		case LOCAL:
		default:
			obj = executeLocal();
			break;
		}
		return obj;
	}

	public T execute() throws DataParserException, HttpException, IOException,
			NetworkUnusableException {
		return execute(ExcuteType.REMOTE_FIRST);
	}

	/**
	 * Parses without storing, so a REMOTE_ONLY result never touches the cache; blank or null
	 * content counts as an HTTP failure.
	 */
	private T excuteRemoteOnly() throws DataParserException, HttpException,
			NetworkUnusableException {
		if (!systemManagers.netWorkable()) {
			throw new NetworkUnusableException("Network unuseable!");
		}

		String content = getContentFromInternet();
		if (StringUtils.isNotBlank(content)) {
			return parseContent(content);
		}

		throw new HttpException("getContentFromInternet() return null");
	}

	/**
	 * No network check is made here. Blank or missing stored text returns null rather than
	 * throwing, and read IOExceptions propagate.
	 */
	private T executeLocal() throws DataParserException, IOException {
		String content = readContentFromStore();
		if (StringUtils.isNotBlank(content)) {
			return parseContent(content);
		}
		return null;
	}

	private T executeRemote() throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		if (!systemManagers.netWorkable()) {
			throw new NetworkUnusableException("Network unuseable!");
		}

		String content = getContentFromInternet();
		if (StringUtils.isNotBlank(content)) {
			// Parsing happens before the write, so content that fails to parse throws
			// DataParserException and is never stored; a null parse result is still stored.
			T t = parseContent(content);
			try {
				storeContent(content, t);
			} catch (IOException e) {
				// A failed write is only traced under getFileType(), and the freshly parsed result
				// is still returned.
				ZhiyueEventTrace.foundWriteProviderIOException(getFileType());
			}
			return t;
		}

		throw new HttpException("getContentFromInternet() return null");
	}

	/**
	 * Falls back to the cache when the network is down, the fetch or parse fails, or the parse
	 * result is null; IOExceptions from the cache read reach the caller.
	 */
	private T executeRemoteFirst() throws DataParserException, IOException {

		try {
			T t = executeRemote();
			if (t != null)
				return t;

		} catch (HttpException e) {
			Log.e(TAG, e);
		} catch (DataParserException e) {
			Log.e(TAG, e);
		} catch (NetworkUnusableException e) {
			Log.e(TAG, e);
		}

		return executeLocal();
	}

	private T executeLocalFirst() throws DataParserException, HttpException,
			NetworkUnusableException, IOException {

		T t = null;

		try {
			t = executeLocal();
			if (t != null) {
				Log.d(TAG, "get local data");
				return t;
			} else {
				Log.d(TAG, "get local data failed");
			}
		} catch (DataParserException e) {
			Log.d(TAG, e.toString());
		} catch (FileNotFoundException e) {
			Log.d(TAG, e.toString());
		} catch (IOException e) {
			Log.d(TAG, e.toString());
			ZhiyueEventTrace.foundReadProviderIOException(getFileType());
		}

		// Any failure here, including no network, propagates to the caller, and the cache is not
		// tried again.
		t = executeRemote();

		return t;
	}

	/**
	 * This hook receives both the raw text and the parsed object, so subclasses can override it to
	 * store a rewritten form.
	 */
	protected void storeContent(String content, T t) throws IOException {
		storeContent(content);
	}

	protected abstract String getContentFromInternet() throws HttpException;

	protected abstract T parseContent(String content) throws DataParserException;

	protected abstract void storeContent(String content) throws IOException;

	protected abstract String readContentFromStore() throws IOException;

	protected abstract String getFileType();
}
