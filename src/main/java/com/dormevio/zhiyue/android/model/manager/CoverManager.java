/*
 * Fetches the cover history through ZhiyueApi and copies each CoverBvo into a CoverMeta field by
 * field: id, name, image, template and vip. The result keeps the order the API returns.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.CoverBvo;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMetaList;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

/**
 * Gives the app's past covers as models.
 */
public class CoverManager {

	final ZhiyueApi api;

	public CoverManager(ZhiyueApi api) {
		this.api = api;
	}

	/**
	 * An empty list when the server has no history.
	 */
	public CoverMetaList getCoverHistory() throws DataParserException, HttpException, NetworkUnusableException, IOException {
		List<CoverBvo> covers = api.getCoverHistory();
		// A null list from the API becomes an empty CoverMetaList, so callers need no null check.
		if (covers == null) {
			return new CoverMetaList(0);
		}
		// Sized to the source list, so adding the copies never grows the backing array.
		CoverMetaList result = new CoverMetaList(covers.size());
		for (CoverBvo cover : covers) {
			CoverMeta meta = new CoverMeta();
			meta.setId(cover.getId());
			meta.setName(cover.getName());
			meta.setImage(cover.getImage());
			meta.setTemplate(cover.getTemplate());
			meta.setVip(cover.getVip());
			result.add(meta);
		}
		return result;
	}
}
