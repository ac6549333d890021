package com.dormevio.zhiyue.android.model.meta.cover;

/**
 * A cover page: the clip it opens (id, name, template), its image and whether it is for VIPs
 * only (vip == 1).
 */
public class CoverMeta {
	String id;
	String name;
	String image;
	/**
	 * Kept as the int the server sends.
	 */
	int template;
	int vip;

	/**
	 * Filled through setters, as CoverManager does from the API's cover.
	 */
	public CoverMeta() {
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
