/*
 * Turns the info string carried by a push or notification into an article. Text that starts with a
 * brace after trimming is parsed as article JSON; anything else is treated as an id and fetched
 * through ZhiyueModel, then parsed the same way.
 */
package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import org.apache.http.HttpException;

/**
 * 取得推送或通知附带的文章：附带的是文章 JSON 时直接解析，是文章 id 时从服务器读取。
 */
public class ArticleInfoLoader {

	private static final String TAG = "ArticleInfoLoader";

	final ZhiyueModel zhiyueModel;
	final MetaParser metaParser;

	public ArticleInfoLoader(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
		this.metaParser = new MetaParser(new JsonParser());
	}

	/**
	 * @return 文章，取不到时为 null
	 */
	public VoArticleDetail loadArticle(String info) throws DataParserException {
		if (StringUtils.isBlank(info)) {
			return null;
		}
		String json = info.trim();
		// Example: " 123 " trims to "123", which has no leading brace, so it is sent as an id. A
		// network failure or a blank reply gives null, while a parse error still throws
		// DataParserException.
		if (!json.startsWith("{")) {
			try {
				json = zhiyueModel.getArticleDetailJSONFromId(json);
			} catch (HttpException e) {
				Log.e(TAG, "load article " + info + " failed", e);
				return null;
			}
			if (StringUtils.isBlank(json)) {
				return null;
			}
		}
		return metaParser.toArticleDetail(json);
	}
}
