/*
 * Carries one cover as plain fields with a getter and setter each; MetaParser.toCover fills a
 * single one and toCoverHistory a list.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * A cover (splash page) of the app.
 */
public class CoverBvo {
	String id;
	String name;
	String image;
	/**
	 * template and vip read 0 when the JSON leaves them out.
	 */
	int template;
	int vip;

	public CoverBvo() {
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getTemplate() {
		return template;
	}

	public void setTemplate(int template) {
		this.template = template;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}
}
