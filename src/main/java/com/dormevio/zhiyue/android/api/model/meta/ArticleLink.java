package com.dormevio.zhiyue.android.api.model.meta;

/**
 * A link shown under a gallery image: type 0 is a phone number, type 1 a web address.
 */
public class ArticleLink {
	int type;
	/**
	 * A phone number when type is 0, a web address when type is 1.
	 */
	String target;
	String desc;

	public ArticleLink() {
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
