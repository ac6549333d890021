/*
 * Serves two cached resources, the vendor list and the current user's profile, each through
 * ContentProviderTemplateMethod with the caller's ExcuteType. Both are kept in a UserInfoStorage
 * rooted at a "userinfos" folder under the app cache directory, up to 20 items, which also
 * receives the app Context. storeVendorInfo and storeUserInfo call the same storage methods the
 * template hooks use, so callers can seed the cache with raw content.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.UserInfoStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.model.meta.VoVendor;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

public class UserInfoProvider {

	private SystemManagers systemManagers;
	private ZhiyueService zhiyueService;
	private UserInfoStorage userInfoStorage;
	
	public UserInfoProvider(final SystemManagers systemManagers, ZhiyueService zhiyueService){
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		userInfoStorage = new UserInfoStorage(new StorageConfig() {
			@Override
			public File getRootDir() {
				File dir = new File(systemManagers.getAppCacheDir(), "userinfos");
				if( !dir.exists() ){
					dir.mkdirs();
				}
				return dir;
			}
			@Override
			public int getMaxItems() {
				return 20;
			}
		},systemManagers.getContext());
	}
	
	public void storeVendorInfo(String content){
		userInfoStorage.storeVendorInfo(content);
	}
	
	public void storeUserInfo(String content){
		userInfoStorage.storeUserInfo(content);
	}

    public List<VoVendor> getVendors(ContentProviderTemplateMethod.ExcuteType excuteType) throws DataParserException, HttpException, NetworkUnusableException, IOException{
		return new ContentProviderTemplateMethod<List<VoVendor>>(systemManagers){

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getVendorsContent();
			}

			@Override
			protected List<VoVendor> parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toVendors(content);
			}

			@Override
			protected void storeContent(String content) {
				userInfoStorage.storeVendorInfo(content);
			}

			@Override
			protected String readContentFromStore() {
				return userInfoStorage.readVendorInfo();
			}
			
			@Override
			protected String getFileType() {
				return "vendor-list";
			}
		}.execute(excuteType);
	}
	
	public VoUserMe getUserMe(ContentProviderTemplateMethod.ExcuteType excuteType) throws DataParserException, HttpException, NetworkUnusableException, IOException{
		return new ContentProviderTemplateMethod<VoUserMe>(systemManagers){

			@Override
			protected String getContentFromInternet() throws HttpException {
				// Starts empty so that a DataParserException from userMeWithContent yields "" as
				// the fetched content instead of failing here; an HttpException still propagates.
				String content = "";
				try {
					content = zhiyueService.userMeWithContent().getContent();
				} catch (DataParserException e) {
					// parse failures yield empty content
				}
				return content;
			}

			@Override
			protected VoUserMe parseContent(String content) throws DataParserException {
				// Also receives that empty string when the fetch hit a parse error, so how "" is
				// handled is left to toUserMe.
				return zhiyueService.getMetaParser().toUserMe(content);
			}

			@Override
			protected void storeContent(String content) {
				userInfoStorage.storeUserInfo(content);
			}

			@Override
			protected String readContentFromStore() {
				return userInfoStorage.readUserInfo();
			}

			@Override
			protected String getFileType() {
				return "user";
			}
			
		}.execute(excuteType);
	}


}
