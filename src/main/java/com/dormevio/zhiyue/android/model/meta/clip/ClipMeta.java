/*
 * Describes one column: its name, image, numeric type, display order, flags, template number,
 * background and description. equals compares every one of these fields. getColumnType turns the
 * numeric type into a ColumnType constant by position.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

import com.dormevio.zhiyue.android.utils.StringUtils;

public class ClipMeta {
	String itemId;
	String name;// 专栏名称或标题
	String image;// 专栏图像地址
	int type;// 0: normal, 1: plugin, 2: feed, 3: user, 4:contrib
	int showOrder;
	int editable;
	int vip;
	int template;// 模板号
	String bg;// 背景图片地址
	String desc;// 专栏介绍

	/**
	 * Two metas are equal only when all ten fields match. Strings are compared with
	 * StringUtils.equals.
	 */
	@Override
	public boolean equals(Object o) {
		ClipMeta n = (ClipMeta) o;
		return StringUtils.equals(itemId, n.getId()) && StringUtils.equals(name, n.getName())
				&& StringUtils.equals(image, n.getImage()) && type == n.getType()
				&& showOrder == n.getShowOrder() && editable == n.getEditable() && vip == n.getVip()
				&& template == n.getTemplate() && StringUtils.equals(desc, n.getDesc())
				&& StringUtils.equals(bg, n.getBg());
	}

	/**
	 * The order of these constants is the numeric type mapping, because getColumnType indexes
	 * values() by type. Reordering or inserting constants changes what stored types mean.
	 */
	public enum ColumnType {
		normal, plugin, feed, user, contrib, search, dialog, splitter, cover, coverHistory, max
	}

	public ClipMeta() {

	}

	public ClipMeta(String id, String name, String image) {
		this.itemId = id;
		this.name = name;
		this.image = image;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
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

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public int getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}

	public int getEditable() {
		return editable;
	}

	public void setEditable(int editable) {
		this.editable = editable;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * getId and setId use itemId, the same field that getItemId and setItemId use.
	 */
	public String getId() {
		return itemId;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public void setId(String id) {
		this.itemId = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Picks the constant at index type; for example, type 2 gives feed and type 4 gives contrib.
	 * Type must be in 0..10, or values() throws ArrayIndexOutOfBoundsException.
	 */
	public ColumnType getColumnType() {
		return ColumnType.values()[type];
	}
}
