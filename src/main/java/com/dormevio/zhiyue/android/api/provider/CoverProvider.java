/*
 * Both public methods build a one-off ContentProviderTemplateMethod and return what its execute
 * gives. Each one fills in five hooks: fetching the raw text from ZhiyueService, parsing it with
 * the service's meta parser, storing and reading that text through CoverStorage, and naming a file
 * type. The cover and the history share one CoverStorage, built once in the constructor, so the
 * two kinds of text sit side by side in the same directory.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.CoverStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.CoverBvo;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

/**
 * Serves the cover and the cover history, network first, falling back to the copies cached under
 * "cover".
 */
public class CoverProvider {

	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final CoverStorage coverStorage;

	public CoverProvider(final SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		// The config is read by CoverStorage. It sets the root under the app cache dir and a cap
		// of two stored items, one for each content kind below.
		this.coverStorage = new CoverStorage(new StorageConfig() {
			@Override
			public File getRootDir() {
				// Creates the "cover" directory on each call when it is missing, so the directory
				// is remade after the cache dir has been emptied.
				File dir = new File(systemManagers.getAppCacheDir(), "cover");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				return dir;
			}

			@Override
			public int getMaxItems() {
				// The cover and the history.
				return 2;
			}
		});
	}

	/**
	 * Raw text is stored through storeCover and read back through readCover. Only the parsed
	 * CoverBvo leaves this method.
	 */
	public CoverBvo getCover() throws DataParserException, HttpException, NetworkUnusableException, IOException {
		return new ContentProviderTemplateMethod<CoverBvo>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getCoverContent();
			}

			@Override
			protected CoverBvo parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toCover(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				coverStorage.storeCover(content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return coverStorage.readCover();
			}

			@Override
			protected String getFileType() {
				// "cover" and "cover-history" are the two labels; they tell the template which
				// content kind it is handling.
				return "cover";
			}
		}.execute();
	}

	/**
	 * Same hooks as getCover, but against the history calls of the service, the parser and the
	 * storage, giving a list instead of a single cover.
	 */
	public List<CoverBvo> getCoverHistory() throws DataParserException, HttpException, NetworkUnusableException,
			IOException {
		return new ContentProviderTemplateMethod<List<CoverBvo>>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getCoverHistoryContent();
			}

			@Override
			protected List<CoverBvo> parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toCoverHistory(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				coverStorage.storeCoverHistory(content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return coverStorage.readCoverHistory();
			}

			@Override
			protected String getFileType() {
				return "cover-history";
			}
		}.execute();
	}
}
