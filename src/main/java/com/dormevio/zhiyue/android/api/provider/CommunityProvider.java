/*
 * Fetches pages of contribs of each ContribProvider.ContribType from ZhiyueService and caches the
 * first page of each type. The cache is a CommunityStorage whose config puts it in a "community"
 * folder under the app cache dir and sets a maximum of 20 items. get() wraps one request in the
 * shared template, run in REMOTE_FIRST mode: the network is tried first, with the stored first
 * page as the fallback. The getX methods only fix the type. store(json, type) writes into the same
 * per-type entry that the template reads, so callers can seed the cache directly.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.CommunityStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

public class CommunityProvider {

	private ZhiyueService zhiyueService;
	private CommunityStorage communityStorage;
	private SystemManagers systemManagers;

	public CommunityProvider(final SystemManagers systemManagers,
			ZhiyueService zhiyueService) {
		super();
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		this.communityStorage = new CommunityStorage(new StorageConfig() {

			@Override
			public int getMaxItems() {
				return 20;
			}

			@Override
			public File getRootDir() {
				File folder = new File(systemManagers.getAppCacheDir(),
						"community");
				if (!folder.exists()) {
					folder.mkdirs();
				}
				return folder;
			}
		});
	}

	public void storeNewest(String newestJson) throws IOException {
		communityStorage.storeNewest(newestJson);
	}

	public void storeNotice(String noticeJson) throws IOException {
		communityStorage.storeNotice(noticeJson);
	}

	public void storeEssence(String essenceJson) throws IOException {
		communityStorage.storeEssence(essenceJson);
	}

	public void storeMyPost(String myPostJson) throws IOException {
		communityStorage.storeMyPost(myPostJson);
	}

	public void storeMyLike(String myLikeJson) throws IOException {
		communityStorage.storeMyLike(myLikeJson);
	}

	/**
	 * Writes into the same per-type entry that get() reads for a first page.
	 */
	public void store(String json, ContribProvider.ContribType type) throws IOException {
		communityStorage.store(json, type);
	}

	/**
	 * A null, empty or "0" offset is the first page. Under REMOTE_FIRST, a network, HTTP or parse
	 * failure or a null parse result returns the cached first page. For any later page that
	 * fallback throws IOException instead, because nothing past page one is cached.
	 */
	public ContribWithUserBvo get(final String offset, final String size,
			final ContribProvider.ContribType type, final String sort) throws DataParserException,
			HttpException, NetworkUnusableException, IOException {
		ContentProviderTemplateMethod<ContribWithUserBvo> template = new ContentProviderTemplateMethod<ContribWithUserBvo>(
				systemManagers) {

			@Override
			protected String getFileType() {
				// The label includes offset, but readContentFromStore and storeContent use type
				// alone, so only the first page is kept in the type's cache entry.
				return type.name() + "-" + offset;
			}

			@Override
			protected String readContentFromStore() throws IOException {
				// Throwing instead of reading makes a failed later-page fetch surface as an error
				// rather than quietly returning the first page's cached posts.
				if (!isFirstPage(offset)) {
					throw new IOException("No cached content for offset " + offset);
				}
				return communityStorage.read(type);
			}

			@Override
			protected String getContentFromInternet() throws HttpException {
				// The type is sent as its enum ordinal; for example, NOTICE becomes "1" given
				// ContribType's declared order, so reordering that enum changes the requests.
				return zhiyueService.getContribListContent(offset, size,
						String.valueOf(type.ordinal()), sort);
			}

			@Override
			protected ContribWithUserBvo parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toContribList(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				// Later pages are not written, so fetching them never overwrites the cached first
				// page.
				if (isFirstPage(offset)) {
					communityStorage.store(content, type);
				}
			}
		};

		return template.execute();
	}

	/**
	 * Example: null, "" and "0" are all first pages, while "20" is not.
	 */
	private static boolean isFirstPage(String offset) {
		return offset == null || offset.length() == 0 || "0".equals(offset);
	}

	/**
	 * Newest maps to the CHNAGED type. ContribProvider forces that type to REMOTE_ONLY, but here
	 * it is cached like the others.
	 */
	public ContribWithUserBvo getNewest(String offset, String size, String sort)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return get(offset, size, ContribProvider.ContribType.CHNAGED, sort);
	}

	public ContribWithUserBvo getNotice(String offset, String size, String sort)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return get(offset, size, ContribProvider.ContribType.NOTICE, sort);
	}

	public ContribWithUserBvo getEssence(String offset, String size, String sort)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return get(offset, size, ContribProvider.ContribType.ESSENCE, sort);
	}

	public ContribWithUserBvo getMyPost(String offset, String size, String sort)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return get(offset, size, ContribProvider.ContribType.MYPOST, sort);
	}

	public ContribWithUserBvo getMyLike(String offset, String size, String sort)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return get(offset, size, ContribProvider.ContribType.MYLIKE, sort);
	}
	
	public ContribWithUserBvo getAll(String offset, String size, String sort)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return get(offset, size, ContribProvider.ContribType.ALL, sort);
	}
}
