package com.dormevio.zhiyue.android.model.meta.push;

/**
 * What a push asks the app to open: type is a PushTypeEnum ordinal, info the article id or clip
 * (qmid) it names.
 */
public class PushIntent {
	/**
	 * A PushTypeEnum ordinal: 0 article, 1 qmid.
	 */
	int type;
	String info;

	public PushIntent() {
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
