/*
 * Carries one sharing platform as plain fields with a getter and setter each; MetaParser.toVendors
 * fills a list of them and VoUserMe nests them as vendors.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * A sharing platform (vendor) and the user's binding to it; expiredInSeconds -1 means it never expires.
 */
public class VoVendor {
	String id;
	String name;
	String icon;
	String url;
	/**
	 * bindName and binded describe the user's binding on this platform; binded reads false when
	 * the JSON omits it.
	 */
	String bindName;
	boolean binded;
	String weiboUrl;
	/**
	 * A span in seconds; besides the -1 case, an omitted property reads 0.
	 */
	long expiredInSeconds;

	public VoVendor() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBindName() {
		return bindName;
	}

	public void setBindName(String bindName) {
		this.bindName = bindName;
	}

	public boolean isBinded() {
		return binded;
	}

	public void setBinded(boolean binded) {
		this.binded = binded;
	}

	public String getWeiboUrl() {
		return weiboUrl;
	}

	public void setWeiboUrl(String weiboUrl) {
		this.weiboUrl = weiboUrl;
	}

	public long getExpiredInSeconds() {
		return expiredInSeconds;
	}

	public void setExpiredInSeconds(long expiredInSeconds) {
		this.expiredInSeconds = expiredInSeconds;
	}
}
