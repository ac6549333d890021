/*
 * Carries the signed-in user as plain fields with a getter and setter each, filled by
 * MetaParser.toUserMe; vendors nests the user's sharing platforms with their binding state.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * The signed-in user; createTime is in seconds, anoymous is the anonymous-posting permission.
 */
public class VoUserMe {
	String userId;
	String name;
	String avatar;
	/**
	 * Multiply by 1000 before comparing with a millisecond clock such as System.currentTimeMillis.
	 */
	long createTime;
	/**
	 * anoymous, blockComment and role are ints and read 0 when the JSON omits them.
	 */
	int anoymous;
	int blockComment;
	int role;
	/**
	 * Null when the JSON has no vendors property.
	 */
	List<VoVendor> vendors;

	public VoUserMe() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getAnoymous() {
		return anoymous;
	}

	public void setAnoymous(int anoymous) {
		this.anoymous = anoymous;
	}

	public int getBlockComment() {
		return blockComment;
	}

	public void setBlockComment(int blockComment) {
		this.blockComment = blockComment;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public List<VoVendor> getVendors() {
		return vendors;
	}

	public void setVendors(List<VoVendor> vendors) {
		this.vendors = vendors;
	}
}
