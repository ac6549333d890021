/*
 * Loads pages of items the user liked. The first page, offset "0" or null, goes through
 * ContentProviderTemplateMethod with the caller's ExcuteType: fetched by getMyLikedContent, parsed
 * by toClipItems and cached in a "userlikes" folder under the app cache directory, up to 5 items.
 * Any other offset skips both the template and the cache and returns the already-parsed page from
 * getMyLiked, ignoring excuteType.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.UserLikeStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

public class UserLikedProvider {

    private SystemManagers systemManagers;
    private ZhiyueService zhiyueService;
    private UserLikeStorage userLikeStorage;

    public UserLikedProvider(final SystemManagers systemManagers, ZhiyueService zhiyueService) {
        this.systemManagers = systemManagers;
        this.zhiyueService = zhiyueService;
        userLikeStorage = new UserLikeStorage(new StorageConfig() {
            @Override
            public File getRootDir() {
                File dir = new File(systemManagers.getAppCacheDir(), "userlikes");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                return dir;
            }

            @Override
            public int getMaxItems() {
                return 5;
            }
        });
    }

    public ClipItemPage getUserLiked(final String offset, ContentProviderTemplateMethod.ExcuteType excuteType) throws DataParserException, HttpException, NetworkUnusableException, IOException {
        // if offset is not 0, then only and directly load from remote service
        if (offset != null && !offset.equals("0")) {
            // Later pages never reach userLikeStorage, so this class stores only first-page
            // content.
            return zhiyueService.getMyLiked(offset);
        }
        return new ContentProviderTemplateMethod<ClipItemPage>(systemManagers) {

            @Override
            protected String getContentFromInternet() throws HttpException {
                return zhiyueService.getMyLikedContent(offset);
            }

            @Override
            protected ClipItemPage parseContent(String content) throws DataParserException {
                return zhiyueService.getMetaParser().toClipItems(content);
            }

            @Override
            protected void storeContent(String content) throws IOException {
                userLikeStorage.storeUserLike(content);
            }

            @Override
            protected String readContentFromStore() throws IOException {
                return userLikeStorage.readUserLike();
            }

            @Override
            protected String getFileType() {
                // On this path offset is "0" or null, giving "liked-0" or "liked-null".
                return "liked-" + offset;
            }
        }.execute(excuteType);
    }

}
