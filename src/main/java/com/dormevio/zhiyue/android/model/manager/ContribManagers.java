/*
 * Keeps one ContribManager per ContribType, indexed by the enum ordinal, and routes list reads and
 * queries to the right one. Like and cancel-like look the item up through ContribList.get, flip
 * its like flag and update the MYLIKE list if it is loaded.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.IOException;

import org.apache.http.HttpException;

public class ContribManagers {
	/**
	 * One slot per ContribType value; the constructor fills every slot, so each type always has a
	 * manager.
	 */
	ContribManager[] managers = new ContribManager[ContribProvider.ContribType.values().length];

	public ContribManagers(ZhiyueApi api, int maxWidthPixels) {
		for (int i = 0; i < managers.length; i++) {
			ContribProvider.ContribType type = ContribProvider.ContribType.values()[i];
			managers[i] = new ContribManager(type, api, maxWidthPixels);
		}
	}

	/**
	 * Returns false when no item has the id. likeNegation flips the flag rather than setting it,
	 * so calling this twice undoes the like.
	 */
	public boolean likeContrib(String contribId) {
		ContribItem item = ContribList.get(contribId);
		if (item == null)
			return false;

		item.likeNegation();
		
		ContribList list = getContribList(ContribProvider.ContribType.MYLIKE);
		if (list != null) {
			// insert after the pinned items at the top
			int i = 0;
			// The item goes after the leading run of pinned items. For example, pins at 0 and 1
			// put it at index 2, and a list that is all pins gets it at the end.
			for (; i < list.size(); i++) {
				ContribItem temp = list.get(i);
				if (!temp.isPin())
					break;
			}
			list.add(i, item);
		}
			
		return true;
	}

	/**
	 * Flips the same flag back and removes the item from MYLIKE by id; false when the id is
	 * unknown.
	 */
	public boolean cancelLikeContrib(String contribId) {
		ContribItem item = ContribList.get(contribId);
		if (item == null)
			return false;

		item.likeNegation();

		ContribList list = getContribList(ContribProvider.ContribType.MYLIKE);
		if (list != null)
			list.remove(contribId);

		return true;
	}

	public void ifNullThenSet(ContribProvider.ContribType type, ContribList list) {
		managers[type.ordinal()].ifNullThenSet(list);
	}

	public ContribList getContribList(ContribProvider.ContribType type) {
		Log.d("ContribManagers", "getContribList data type = " + type.name());
		return managers[type.ordinal()].getContribList();
	}

	public ContribList queryNewContribList(ContentProviderTemplateMethod.ExcuteType exType, ContribProvider.ContribType type, String size, String sort)
			throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		Log.d("ContribManagers", "queryNewContribList data type = " + type.name());

		return managers[type.ordinal()].getNewContribList(exType, size, sort);
	}

	public int queryMoreContribList(ContribProvider.ContribType type, String size, String sort)
			throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		Log.d("ContribManagers", "queryMoreContribList data type = " + type.name());
		return managers[type.ordinal()].getMoreContribList(size, sort);
	}
}
