package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * A picture picked from the device: its file path and the rotation (degrees) to show it upright.
 */
public class LocalImgInfo {
	String path;
	int rotate;

	public LocalImgInfo() {
	}

	/**
	 * There are no setters, so a new rotation needs a new instance.
	 */
	public LocalImgInfo(String path, int rotate) {
		this.path = path;
		this.rotate = rotate;
	}

	public String getPath() {
		return path;
	}

	public int getRotate() {
		return rotate;
	}
}
