package com.dormevio.zhiyue.android.view.activity.main.list;

/**
 * Where a list item shows its picture: left, right, or as a topic item.
 */
public enum MainListPicStyle {
	/**
	 * Declaration order fixes each constant's ordinal(), so reordering changes any value derived
	 * from it.
	 */
	PIC_LEFT, PIC_RIGHT, PIC_TOPIC
}
