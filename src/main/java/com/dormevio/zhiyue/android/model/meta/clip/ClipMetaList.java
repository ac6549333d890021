/*
 * A list of column metas whose equality ignores order and matches elements with ClipMeta.equals.
 * It can be built to hold only the column types that belong in navigation.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClipMetaList extends ArrayList<ClipMeta> {
	@Override
	public boolean equals(Object o) {
		// Equal when the sizes match and every element of the other list is found here, so [A, B]
		// equals [B, A].
		ClipMetaList clipMetaList = (ClipMetaList) o;
		if (size() == clipMetaList.size()) {
			for (ClipMeta meta : clipMetaList) {
				if (!contains(meta))
					return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Scans linearly, matching by ClipMeta.equals.
	 */
	public boolean contains(ClipMeta cm) {
		for (ClipMeta meta : this) {
			if (meta.equals(cm))
				return true;
		}
		return false;
	}

	public ClipMetaList(List<ClipMeta> clips, boolean isNavigation) {
		super();
		// For navigation, only normal, plugin, feed, user, dialog and contrib columns are kept;
		// every other type is dropped.
		if (isNavigation) {
			for (ClipMeta clip : clips) {
				ClipMeta.ColumnType columnType = clip.getColumnType();
				switch (columnType) {
				case normal:
				case plugin:
				case feed:
				case user:
				case dialog:
				case contrib:
					this.add(clip);
					break;

				}
			}
		} else
			this.addAll(clips);
	}

	/**
	 * Matches the decimal text of id against each meta's string id; for example, 42 matches "42".
	 * Returns null when nothing matches.
	 */
	public ClipMeta getClip(long id) {
		Iterator<ClipMeta> iter = this.iterator();
		while (iter.hasNext()) {
			ClipMeta cm = iter.next();
			if (cm.getId().equals(id + ""))
				return cm;
		}
		return null;
	}

}
