/*
 * Returns bitmaps by id and type. It reads from a ".images" cache folder holding up to 100 items,
 * and on a miss downloads from ZhiyueUrl.genImageUrl(id, type), caching any non-null result.
 * loadCounts records, per id and type, how many downloads have started, and is used only for
 * logging.
 */
package com.dormevio.zhiyue.android.api.provider;

import android.graphics.Bitmap;

import com.dormevio.zhiyue.android.api.io.disk.ImageStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

public class ImageProvider {

	private static final String LOG_TAG = ImageProvider.class.getName();

	private ZhiyueService zhiyueService;

	private ImageStorage imageStorage;

	private Map<String,Integer> loadCounts;

	public ImageProvider(final SystemManagers systemManagers, ZhiyueService zhiyueService){
		this.loadCounts = new HashMap<String,Integer>();
		this.zhiyueService = zhiyueService;
		imageStorage = new ImageStorage(new StorageConfig() {
			@Override
			public File getRootDir() {
				File rootDir = new File(systemManagers.getAppCacheDir(), ".images");
				if( !rootDir.exists()){
					rootDir.mkdirs();
				}
				return rootDir;
			}
			@Override
			public int getMaxItems() {
				return 100;
			}
		});
	}
	public Bitmap getImage(String id,String type) throws HttpException, IOException {
		// The key joins id and type with an underscore, e.g. id "42" and type "s" give "42_s".
		String tag = id+"_"+type;
		Bitmap ret = imageStorage.getStorageImage(id,type);
		if (ret == null) {
			// The first miss stores 1 without the count log, and the second logs 2. The count
			// rises before the download, so failed downloads are counted too.
			if (loadCounts.containsKey(tag)) {
				Integer n = loadCounts.get(tag);
				n += 1;
				loadCounts.put(tag,n);
				Log.i(LOG_TAG,"load image "+tag+" "+n);
			} else {
				loadCounts.put(tag,1);
			}
			Log.i(LOG_TAG,"load image "+tag+" from internet");
			ret = zhiyueService.getBitmap(ZhiyueUrl.genImageUrl(id,type));
			// A null result is not stored, so the next call for the same key goes to the network
			// again.
			if( ret != null ){
				imageStorage.storageImage(id,type,ret);
			}
		}
		return ret;
	}
}
