/*
 * Base data for a contrib. The id, creator name, creator image id and creation time are fixed;
 * target and itemId can change.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

public class ContribMeta {
	final String id;
	final String createrName;
	final String createrImageId;
	final long createTime;
	String target;
	String itemId;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public ContribMeta(String id, String createrName, String createrImageId, long createTime, String target) {
		this.id = id;
		this.createrName = createrName;
		this.createrImageId = createrImageId;
		this.createTime = createTime;
		this.target = target;
	}

	/**
	 * Returns false for a different id. Otherwise it takes cm's target when that is non-null and
	 * leaves itemId unchanged.
	 */
	public boolean merge(ContribMeta cm) {
		if (!id.equals(cm.getId()))
			return false;
		if (cm.getTarget() != null)
			this.target = cm.getTarget();
		return true;
	}

	public String getTarget() {
		return target;
	}

	public String getId() {
		return id;
	}

	public String getCreaterName() {
		return createrName;
	}

	public String getCreaterImageId() {
		return createrImageId;
	}

	public long getCreateTime() {
		return createTime;
	}
}
