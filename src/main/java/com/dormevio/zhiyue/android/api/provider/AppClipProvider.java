/*
 * Loads the app's clip list and the items of one clip, using the shared fetch-and-cache template
 * for the list and for the first page of each clip. Both paths share one AppClipStorage whose
 * config puts it in an "appclips" folder under the app cache dir and sets a maximum of 30 items.
 * JSON comes from ZhiyueService and is parsed by the service's meta parser. The raw JSON, not the
 * parsed object, is what gets written back, so the stored form is the server response itself.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.AppClipStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

public class AppClipProvider {
	
	private static final String TAG = "AppClipProvider";


	private final AppClipStorage appClipStorage;
	private final ZhiyueService zhiyueService;
	private final SystemManagers systemManagers;
	
	public AppClipProvider(final SystemManagers systemManagers,
			ZhiyueService zhiyueService) {
		super();
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		// getRootDir recreates the folder whenever it is missing at call time, not only once at
		// construction.
		this.appClipStorage = new AppClipStorage(new StorageConfig() {
			
			@Override
			public int getMaxItems() {
				return 30;
			}
			
			@Override
			public File getRootDir() {
				File folder = new File(systemManagers.getAppCacheDir(), "appclips");
				if (!folder.exists()) {
					folder.mkdirs();
				}
				return folder;
			}
		});
	}
	
	
	/**
	 * Writes JSON straight into the clip-list entry that getAppClipList reads back under LOCAL or
	 * the fallback modes, without parsing it first.
	 */
	public void storeClipList(String clipListJson) throws IOException{
		appClipStorage.storeClipList(clipListJson);
	}
	
	/**
	 * excuteType picks the cache and network order (see ContentProviderTemplateMethod.execute);
	 * navi is only copied into the resulting ClipMetaList.
	 */
	public ClipMetaList getAppClipList(ContentProviderTemplateMethod.ExcuteType excuteType,final boolean navi) throws DataParserException, HttpException, NetworkUnusableException, IOException{
		Log.d(TAG, "getAppClipList " + excuteType);
		ContentProviderTemplateMethod<ClipMetaList> template = new ContentProviderTemplateMethod<ClipMetaList>(
				systemManagers) {

			@Override
			protected String getFileType() {
				return "clip-list";
			}

			@Override
			protected String readContentFromStore() throws IOException {
				Log.d(TAG, "readContentFromStore");
				return appClipStorage.readClipList();
			}

			@Override
			protected String getContentFromInternet() throws HttpException {
				Log.d(TAG, "getContentFromInternet");
				return zhiyueService.getAppColumnsContent();
			}

			@Override
			protected ClipMetaList parseContent(String content) throws DataParserException {
				Log.d(TAG, "parseContent");
				List<ClipMeta> clipMetas = zhiyueService.getMetaParser()
						.toAppColumns(content);
				// A null parse result stays null instead of becoming an empty list, so under
				// REMOTE_FIRST the template falls back to the stored copy.
				return clipMetas == null ? null : new ClipMetaList(clipMetas, navi);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				Log.d(TAG, "storeContent " + content);
				appClipStorage.storeClipList(content);
			}

		};

		return template.execute(excuteType);
	}
	
	public ClipItemPage getClipItem( final ClipItemPage.ClipType clipType,final String clipId,final String lastItemId,final boolean scrollDownloadImage,ContentProviderTemplateMethod.ExcuteType excuteType) throws DataParserException, HttpException, NetworkUnusableException, IOException{
		
		// Only the first page (lastItemId null or "0") goes through the template and the per-clip
		// cache; later pages are fetched each time and never stored, so a clip's cache entry only
		// ever holds its first page.
		if (lastItemId==null || lastItemId.equals("0")) {
			ContentProviderTemplateMethod<ClipItemPage> template = new ContentProviderTemplateMethod<ClipItemPage>(systemManagers) {
				@Override
				protected String getFileType() {
					// This label is used only for event tracing when a store read or write fails;
					// the key actually used for storage is clipId.
					return "clip-" + clipId;
				}

				@Override
				protected String readContentFromStore() throws IOException {
					return  appClipStorage.readClip(clipId);
				}

				@Override
				protected String getContentFromInternet() throws HttpException {
					String content = null;
					// GRID clips come from the image-items endpoint; every other type uses the
					// generic items endpoint, with the last flag true only for SPTOPIC.
					switch (clipType) {
					case GRID:
						content = zhiyueService.getClipImageItemsContent(
								clipId, lastItemId);
						break;
					default:
						content = zhiyueService.getClipItemsContent(
								clipId, lastItemId, scrollDownloadImage,
								clipType == ClipItemPage.ClipType.SPTOPIC);
						break;
					}
					return content;
				}

				@Override
				protected ClipItemPage parseContent(String content) throws DataParserException {
					return zhiyueService.getMetaParser().toClipItems(content);
				}

				@Override
				protected void storeContent(String content) throws IOException {
					appClipStorage.storeClip(content, clipId);
				}
			};
			return template.execute(excuteType);
		} else {
			// Later pages skip the template, so no network check is made here and any fetch or
			// parse exception reaches the caller directly.
			return zhiyueService.getClipItems(clipId, lastItemId,true,clipType == ClipItemPage.ClipType.SPTOPIC);
		}
	}
}
