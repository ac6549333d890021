/*
 * Keeps one ContribItem per id, so repeated server data updates a single shared instance.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import java.util.HashMap;

public class ContribItemMap {
	HashMap<String, ContribItem> data = new HashMap<String, ContribItem>();

	public ContribItem get(String id) {
		return data.get(id);
	}

	/**
	 * When the id is already known, the stored item absorbs the new one through merge and is
	 * returned. Callers should use the returned item, not the argument.
	 */
	public ContribItem add(ContribItem contribItem) {
		ContribItem ci = data.get(contribItem.getId());
		if (ci != null) {
			ci.merge(contribItem);
		} else {
			data.put(contribItem.getId(), contribItem);
			ci = contribItem;
		}
		return ci;
	}
}
