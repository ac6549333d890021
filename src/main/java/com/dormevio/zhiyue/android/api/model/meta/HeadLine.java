package com.dormevio.zhiyue.android.api.model.meta;

/**
 * A headline of a clip page or of the user feed: the article item it opens, its title and image.
 */
public class HeadLine {
	String itemId;
	String title;
	String imageId;

	public HeadLine() {
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	/**
	 * Two headlines are equal when item, title and image are all the same, so a changed headline
	 * list is noticed and redrawn.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// instanceof is also false for null, so equals(null) returns false here.
		if (!(o instanceof HeadLine)) {
			return false;
		}
		HeadLine h = (HeadLine) o;
		return same(itemId, h.itemId) && same(title, h.title) && same(imageId, h.imageId);
	}

	@Override
	public int hashCode() {
		// Equal headlines share an itemId, so they share this hash, as the equals contract needs;
		// a changed title under the same item collides but stays unequal.
		return itemId == null ? 0 : itemId.hashCode();
	}

	private static boolean same(String a, String b) {
		// Two nulls count as equal; a null and a non-null do not.
		return a == null ? b == null : a.equals(b);
	}
}
