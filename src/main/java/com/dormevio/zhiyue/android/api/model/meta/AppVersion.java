/*
 * A plain holder for the newest client version the portal offers, its download address, and its
 * description text, filled only through the setters.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * Latest client version the portal offers.
 */
public class AppVersion {
	String version;
	String url;
	String desc;

	public AppVersion() {
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
