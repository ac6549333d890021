package com.dormevio.zhiyue.android.model.meta.card;

import java.util.ArrayList;

/**
 * One card: the atoms shown together in one block of a CardLink.
 */
public class CardMeta extends ArrayList<CardMetaAtom> {

	/**
	 * capacity only presizes the list and does not limit it.
	 */
	public CardMeta(int capacity) {
		super(capacity);
	}
}
