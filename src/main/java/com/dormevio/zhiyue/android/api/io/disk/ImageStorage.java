/*
 * Stores bitmaps as JPEG bytes in the base binary storage under the file name "id_type" and
 * decodes them back on read. A missing file and undecodable data both come back as null.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;

import java.io.ByteArrayOutputStream;

/**
 * 本地化图片，文件名为 id_type
 */
public class ImageStorage extends BinaryStorage {

	public ImageStorage(StorageConfig dConfig) {
		super(dConfig);
	}

	/**
	 * @return 没有缓存或无法解码时为null
	 */
	public Bitmap getStorageImage(String id, String type) {
		// getContent gives null when nothing is stored under the name.
		byte[] data = getContent(getFileName(id, type));
		if (data == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public void storageImage(String id, String type, Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 90 JPEG. If compress fails, nothing is written and any earlier file stays.
		if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
			storage(getFileName(id, type), out.toByteArray());
		}
	}

	private static String getFileName(String id, String type) {
		// Id "42" with type "thumb" gives "42_thumb".
		return id + "_" + type;
	}
}
