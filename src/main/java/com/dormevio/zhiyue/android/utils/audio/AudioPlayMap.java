/*
 * Tracks the active AudioPlayer objects of one screen by absolute file path. AudioPlayer registers
 * itself through put and unregisters through remove, and recycle empties the map and releases each
 * player.
 */
package com.dormevio.zhiyue.android.utils.audio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个界面中正在使用的播放器，按音频文件的绝对路径索引。播放器开始播放时加入，播放结束或出错时移除。
 */
public class AudioPlayMap {

	private final Map<String, AudioPlayer> players = new HashMap<String, AudioPlayer>();

	public AudioPlayMap() {
	}

	public synchronized AudioPlayer get(String audioFile) {
		return players.get(audioFile);
	}

	public synchronized int size() {
		return players.size();
	}

	/**
	 * 停止并释放所有播放器（离开界面时）。
	 */
	public void recycle() {
		List<AudioPlayer> all;
		synchronized (this) {
			// The map is copied and cleared under the lock, and the players are released outside
			// it. Each release calls back into remove, which finds the map already empty.
			all = new ArrayList<AudioPlayer>(players.values());
			players.clear();
		}
		for (AudioPlayer player : all) {
			player.release();
		}
	}

	/**
	 * 同一文件已有播放器时，旧的被停止释放。
	 */
	void put(String audioFile, AudioPlayer player) {
		AudioPlayer old;
		synchronized (this) {
			old = players.put(audioFile, player);
		}
		// Registering the same player again must not release it.
		if (old != null && old != player) {
			old.release();
		}
	}

	synchronized void remove(String audioFile, AudioPlayer player) {
		// Only the mapped player is removed, so a stale player being released cannot unregister a
		// newer one for the same file.
		if (players.get(audioFile) == player) {
			players.remove(audioFile);
		}
	}
}
