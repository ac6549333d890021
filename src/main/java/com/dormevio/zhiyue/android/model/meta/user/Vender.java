/*
 * Wraps a VoVendor by copying its fields and recording, in seconds, when the copy was made.
 * expired measures the vendor's authorization lifetime from that moment, not from any earlier
 * time.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.api.model.meta.VoVendor;

public class Vender extends VoVendor {
	private final long createTime = System.currentTimeMillis() / 1000l;

	public Vender(VoVendor vendor) {
		setId(vendor.getId());
		setName(vendor.getName());
		setIcon(vendor.getIcon());
		setUrl(vendor.getUrl());
		setBindName(vendor.getBindName());
		setBinded(vendor.isBinded());
		setWeiboUrl(vendor.getWeiboUrl());
		setExpiredInSeconds(vendor.getExpiredInSeconds());
	}

	public long getCreateTime() {
		return createTime;
	}

	// id 为 "11" 的平台授权过期后视为未绑定
	@Override
	public boolean isBinded() {
		if (!super.isBinded()) {
			return false;
		} else {
			if (getId().equals("11")) {
				if (expired()) {
					return false; // 过期了
				}
			}
			return true;
		}
	}

	/**
	 * An expiredInSeconds of -1 never expires. Example: a vendor created at second 1000 with a
	 * value of 3600 counts as expired once the clock passes 4600.
	 */
	public boolean expired() {
		if (getExpiredInSeconds() == -1) {
			return false;
		} else {
			return System.currentTimeMillis() / 1000l - createTime > getExpiredInSeconds();
		}
	}
}
