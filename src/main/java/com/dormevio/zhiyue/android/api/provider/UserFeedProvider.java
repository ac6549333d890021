/*
 * Loads a page of the user's feed through ContentProviderTemplateMethod with the caller's
 * ExcuteType. Content is fetched with getUserFeedsContent(offset, true), parsed with toUserFeeds,
 * and kept in a "feeds" folder under the app cache directory, up to 10 items. storeUserFeed writes
 * directly to that same storage.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.FeedStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

public class UserFeedProvider {
	
	private SystemManagers systemManagers;
	private ZhiyueService zhiyueService;
	private FeedStorage feedStorage;
	
	public UserFeedProvider(final SystemManagers systemManagers, ZhiyueService zhiyueService){
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		feedStorage = new FeedStorage(new StorageConfig(){
			@Override
			public File getRootDir() {
				File feedsDir = new File(systemManagers.getAppCacheDir(), "feeds");
				if( !feedsDir.exists()){ feedsDir.mkdirs();}
				return feedsDir;
			}
			@Override
			public int getMaxItems() {
				return 10;
			}
		});
	}
	public void storeUserFeed(String feed) throws IOException{
		feedStorage.storeUserFeed(feed);
	}
	
	public VoUserFeeds getUserFeed(final String offset, ContentProviderTemplateMethod.ExcuteType excuteType) throws DataParserException, HttpException, NetworkUnusableException, IOException{
		return new ContentProviderTemplateMethod<VoUserFeeds>(systemManagers){

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getUserFeedsContent(offset,true);
			}

			@Override
			protected VoUserFeeds parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toUserFeeds(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				// Storing and reading ignore offset, so every page shares one stored feed, while
				// getFileType differs by page.
				feedStorage.storeUserFeed(content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return feedStorage.readUserFeed();
			}

			@Override
			protected String getFileType() {
				// For example, offset "20" gives "feed-20", and a null offset gives "feed-null".
				return "feed-"+offset;
			}
		}.execute(excuteType);
	}

}
