/*
 * Checks ClipMetaList. Built with the flag true, it keeps only the column types the navigation
 * shows; built with false, it keeps every clip. It also looks clips up by numeric id and compares
 * lists by content, ignoring order. The helpers build one clip per column type, with its type set
 * by enum ordinal.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ClipMetaListTest {

	/**
	 * The name is "column " plus the id, which the id lookup and equality tests check against.
	 */
	private static ClipMeta clip(String id, ClipMeta.ColumnType type) {
		ClipMeta meta = new ClipMeta(id, "column " + id, null);
		meta.setType(type.ordinal());
		return meta;
	}

	/**
	 * One clip for each ColumnType except max, with the type's ordinal as its id.
	 */
	private static List<ClipMeta> allTypes() {
		List<ClipMeta> clips = new ArrayList<ClipMeta>();
		for (ClipMeta.ColumnType type : ClipMeta.ColumnType.values()) {
			if (type != ClipMeta.ColumnType.max) {
				clips.add(clip(String.valueOf(type.ordinal()), type));
			}
		}
		return clips;
	}

	/** The menu shows only readable columns; search, splitter, cover and history are left out. */
	@Test
	public void navigationKeepsOnlyColumnTypes() {
		ClipMetaList nav = new ClipMetaList(allTypes(), true);
		List<ClipMeta.ColumnType> kept = new ArrayList<ClipMeta.ColumnType>();
		for (ClipMeta meta : nav) {
			kept.add(meta.getColumnType());
		}
		assertEquals(Arrays.asList(ClipMeta.ColumnType.normal, ClipMeta.ColumnType.plugin,
				ClipMeta.ColumnType.feed, ClipMeta.ColumnType.user, ClipMeta.ColumnType.contrib,
				ClipMeta.ColumnType.dialog), kept);
		// With the flag false, all ten clips of allTypes are kept.
		assertEquals(10, new ClipMetaList(allTypes(), false).size());
	}

	@Test
	public void getClipByNumericId() {
		ClipMetaList list = new ClipMetaList(Arrays.asList(clip("17", ClipMeta.ColumnType.normal),
				clip("42", ClipMeta.ColumnType.feed)), false);
		// The long 42 matches the clip whose string id is "42".
		assertEquals("column 42", list.getClip(42L).getName());
		assertNull(list.getClip(4L));
	}

	/** The startup columns replace the stored ones only when they differ, whatever their order. */
	@Test
	public void equalsIgnoresOrderButNotContent() {
		ClipMeta a = clip("1", ClipMeta.ColumnType.normal);
		ClipMeta b = clip("2", ClipMeta.ColumnType.feed);
		ClipMetaList list = new ClipMetaList(Arrays.asList(a, b), false);
		assertTrue(list.equals(new ClipMetaList(Arrays.asList(clip("2", ClipMeta.ColumnType.feed),
				clip("1", ClipMeta.ColumnType.normal)), false)));
		ClipMeta renamed = clip("2", ClipMeta.ColumnType.feed);
		renamed.setName("other");
		// The same ids with a different name make the lists unequal.
		assertFalse(list.equals(new ClipMetaList(Arrays.asList(a, renamed), false)));
		ClipMeta otherId = clip("3", ClipMeta.ColumnType.feed);
		otherId.setName("column 2");
		// A different id with the same name also makes them unequal, so both fields count.
		assertFalse(list.equals(new ClipMetaList(Arrays.asList(a, otherId), false)));
		// A list missing one clip is unequal even though all its clips are in the other list.
		assertFalse(list.equals(new ClipMetaList(Arrays.asList(a), false)));
	}
}
