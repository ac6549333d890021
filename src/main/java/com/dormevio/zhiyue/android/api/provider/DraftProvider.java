package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.StringStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the draft list of each DraftType as JSON in its own file under the app's files dir
 * ("drafts"), so clearing the cache does not drop unsent drafts.
 */
public class DraftProvider {

	private final StringStorage storage;

	public DraftProvider(final SystemManagers systemManagers) {
		this.storage = new StringStorage(new StorageConfig() {
			@Override
			public File getRootDir() {
				File dir = new File(systemManagers.getContext().getFilesDir(), "drafts");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				return dir;
			}

			@Override
			public int getMaxItems() {
				// One file per draft type, so the limit is the number of types. Adding a DraftType
				// raises it.
				return DraftType.values().length;
			}
		});
	}

	/**
	 * @throws java.io.FileNotFoundException
	 *             when no draft of this type was ever stored
	 */
	public String getDraftHistory(DraftType draftType) throws IOException {
		// The enum constant's name is the file name, so renaming a constant leaves its stored
		// drafts unread.
		return storage.readStoredFileToString(draftType.name());
	}

	public void storeDraft(String json, DraftType draftType) throws IOException {
		// json is the type's whole draft list, in the form getDraftHistory returns it.
		storage.storeStringToFile(json, draftType.name());
	}
}
