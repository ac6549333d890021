/*
 * A user's profile data. A constructor fills it once, either field by field or from a VoUserMe,
 * and afterwards it exposes only getters, with no setters.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;

public class User {

	String id;
	String name;
	String avatar;
	long createTime;
	int anonymous;// 匿名权限
	int blockComment;
	int role;

	public User(String id, String name, String avatar, long createTime, int anonymous,
			int blockComment, int role) {
		super();
		this.id = id;
		this.name = name;
		this.avatar = avatar;
		this.createTime = createTime;
		this.anonymous = anonymous;
		this.blockComment = blockComment;
		this.role = role;
	}

	/**
	 * Maps each VoUserMe getter onto the matching constructor argument, with getAnoymous supplying
	 * the anonymous field.
	 */
	public User(VoUserMe user) {
		this(user.getUserId(), user.getName(), user.getAvatar(), user.getCreateTime(),
				user.getAnoymous(), user.getBlockComment(), user.getRole());
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getAnonymous() {
		return anonymous;
	}

	public int getBlockComment() {
		return blockComment;
	}

	public int getRole() {
		return role;
	}

}
