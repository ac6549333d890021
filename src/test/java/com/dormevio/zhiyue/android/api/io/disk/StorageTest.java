/*
 * Checks that AppClipStorage, set to keep 2 items in a temporary folder, removes the oldest clip
 * file by modification time once a third clip is stored, while the clip list file is kept even
 * though it is older than every clip.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import static org.junit.Assert.*;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The clip cache holds at most getMaxItems clips, dropping the oldest; the clip list is never dropped. */
public class StorageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void keepsNewestClipsAndTheList() throws Exception {
		final File root = folder.getRoot();
		AppClipStorage storage = new AppClipStorage(new StorageConfig() {
			@Override
			public int getMaxItems() {
				return 2;
			}

			@Override
			public File getRootDir() {
				return root;
			}
		});
		storage.storeClipList("[1,2,3]");
		// Fixed modification times make the order 1000 < 2000 < 3000 certain whatever the file
		// system clock resolution is, and the list is given the oldest time of all.
		new File(root, AppClipStorage.LIST_FILE_NAME).setLastModified(1000);
		storage.storeClip("c1", "1");
		new File(root, "1").setLastModified(2000);
		storage.storeClip("c2", "2");
		new File(root, "2").setLastModified(3000);
		storage.storeClip("c3", "3");

		String[] left = root.list();
		Arrays.sort(left);
		// Clip "1" had the oldest clip time, 2000, so it is the file removed; the list at 1000
		// stays.
		assertEquals("[2, 3, list]", Arrays.toString(left));
		assertEquals("c3", storage.readClip("3"));
		assertEquals("[1,2,3]", storage.readClipList());
	}
}
