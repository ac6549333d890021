package com.dormevio.zhiyue.android.model;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide handoff store: put returns a numeric key and take removes the entry, so each object
 * is read at most once.
 */
public class ZhiyueBundle {

	private static ZhiyueBundle bundle;

	ConcurrentHashMap<Long, Object> data;
	volatile long id;

	static {
		bundle = new ZhiyueBundle();
	}

	public ZhiyueBundle() {
		id = 1;
		data = new ConcurrentHashMap<Long, Object>(100);
	}

	public static ZhiyueBundle getInstance() {
		return bundle;
	}

	/**
	 * put and id++ run under the instance lock, so each caller receives its own key.
	 */
	public synchronized long put(Object obj) {
		data.put(id, obj);
		return id++;
	}

	public Object take(long id) {
		Object ob = data.remove(id);
		return ob;
	}

}
