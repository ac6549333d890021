package com.dormevio.zhiyue.android.model.meta.cover;

import java.util.ArrayList;

/**
 * The cover history, newest first as the server sends it.
 */
public class CoverMetaList extends ArrayList<CoverMeta> {

	/**
	 * capacity only presizes the list.
	 */
	public CoverMetaList(int capacity) {
		super(capacity);
	}
}
