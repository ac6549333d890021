/*
 * Looks clips up by id from any thread.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

import java.util.concurrent.ConcurrentHashMap;

public class ClipMap {
	ConcurrentHashMap<String, Clip> data;

	public ClipMap(int size) {
		data = new ConcurrentHashMap<String, Clip>(size);
	}

	/**
	 * A clip whose id is already present replaces the stored one. ConcurrentHashMap rejects a null
	 * id.
	 */
	public void put(Clip clip) {
		data.put(clip.getId(), clip);
	}

	public Clip get(String key) {
		return data.get(key);
	}
}
