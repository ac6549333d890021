package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.model.meta.ClipInfo;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

/**
 * Makes clip metadata from the clip info the API sends with feeds and clip pages.
 */
public class ClipBuilder {

	/**
	 * Takes only the id, name and image. clipInfo must not be null.
	 */
	public static ClipMeta build(ClipInfo clipInfo) {
		return new ClipMeta(clipInfo.getClipId(), clipInfo.getName(), clipInfo.getImage());
	}
}
