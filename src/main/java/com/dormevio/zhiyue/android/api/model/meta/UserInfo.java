package com.dormevio.zhiyue.android.api.model.meta;

/**
 * Name and avatar image id of a user.
 */
public class UserInfo {
	String name;
	/**
	 * Both fields are null when the JSON leaves them out; any default name or image is up to the
	 * caller.
	 */
	String avatar;

	public UserInfo() {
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
}
