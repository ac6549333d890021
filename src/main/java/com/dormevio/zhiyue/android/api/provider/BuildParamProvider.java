/*
 * Persists a single BuildParam as JSON through BuildParamStorage and reads it back, with no
 * network involved; store(BuildParam) serializes and delegates to store(String), and load parses
 * whatever the storage last held.
 */
package com.dormevio.zhiyue.android.api.provider;

import android.content.Context;

import com.dormevio.zhiyue.android.api.io.disk.BuildParamStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;

public class BuildParamProvider {

	private final String TAG = "BuildParamProvider";
	private final BuildParamStorage storage;
	private final ZhiyueService zhiyueService;

	public BuildParamProvider(Context ctx, ZhiyueService zhiyueService) {
		this.zhiyueService = zhiyueService;

		this.storage = new BuildParamStorage(new StorageConfig() {
			public int getMaxItems() {
				return 0;
			}

			public File getRootDir() {
				return null;
			}
		}, ctx);
	}

	public void store(BuildParam buildParam) throws JsonFormaterException {
		// A null BuildParam is ignored, leaving the stored value as it was.
		if (buildParam != null) {
			String jsonString = JsonWriter.writeValue(buildParam);
			Log.d(TAG, jsonString);
			store(jsonString);
		}
	}

	public void store(String buildParamJson) {
		storage.store(buildParamJson);
	}

	public BuildParam load() throws DataParserException {
		String content = storage.content();
		// Empty or blank storage yields null rather than a parse error, so callers must handle a
		// missing BuildParam.
		if (StringUtils.isNotBlank(content)) {
			return JsonParser.getValueEx(content, BuildParam.class);
		}

		return null;
	}
}
