/*
 * Serializes a draft list to JSON for storage. null is written as an empty list, and format errors
 * are rethrown as IOException carrying the original message.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Utils {

	/**
	 * 草稿列表存储用的 JSON；null 存为空列表。
	 */
	public static String getJson(List<Draft> drafts) throws IOException {
		try {
			return JsonWriter.writeValue(drafts != null ? drafts : new ArrayList<Draft>());
		} catch (JsonFormaterException e) {
			throw new IOException("cannot write drafts: " + e.getMessage());
		}
	}
}
