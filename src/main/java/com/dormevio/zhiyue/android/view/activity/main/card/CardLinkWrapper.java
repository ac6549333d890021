/*
 * Presents a CardLink as indexed rows in two layouts. In the card layout each headline is its own
 * row ahead of the atoms, so the counts add the headline count and getCardAtom maps positions
 * across both. In the list layout all headlines share one row and atoms are read by their own
 * index. A null CardLink gives zero counts and null headlines or list atoms.
 */
package com.dormevio.zhiyue.android.view.activity.main.card;

import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

import java.util.List;

public class CardLinkWrapper {
	CardLink cardLink;

	public CardLinkWrapper(CardLink cardLink) {
		super();
		this.cardLink = cardLink;
	}

	public CardLink getCardLink() {
		return cardLink;
	}

	public void setCardLink(CardLink cardLink) {
		this.cardLink = cardLink;
	}

	/**
	 * Positions below the headline count are looked up through that headline's item id, and the
	 * rest shift down by the count; with 2 headlines, index 1 gives the atom for the second
	 * headline's id and index 3 gives atom 1.
	 */
	public AtomWrapper getCardAtom(int index) {
		int headLineCount = getHeadLineCount();
		boolean isHeadLine = false;
		CardMetaAtom cardMetaAtom = null;
		if (index < headLineCount && headLineCount > 0) {
			String id = cardLink.getHeadLines().get(index).getItemId();
			cardMetaAtom = cardLink.getAtom(id);
			isHeadLine = true;
		} else {
			cardMetaAtom = cardLink.getAtom(index - headLineCount);
		}
		return new AtomWrapper(cardMetaAtom, isHeadLine);
	}

	public int getCardCount() {
		int atomCount = 0;
		if (cardLink != null) {
			atomCount += cardLink.atomSize();
			if (cardLink.getHeadLines() != null) {
				atomCount += cardLink.getHeadLines().size();
			}
		}
		return atomCount;
	}

	// 列表内容参数
	public CardMetaAtom getListAtom(int index) {
		return cardLink != null && cardLink.atomSize() > index ? cardLink.getAtom(index) : null;
	}

	/**
	 * All headlines together count as one row, so 5 atoms and 3 headlines give 6, against 8 from
	 * getCardCount.
	 */
	public int getListCount() {
		int atomCount = 0;
		if (cardLink != null) {
			atomCount += cardLink.atomSize();
			if (cardLink.getHeadLines() != null && cardLink.getHeadLines().size() > 0) {
				atomCount++;
			}
		}
		return atomCount;
	}

	public int getListAtomCount() {
		int atomCount = 0;
		if (cardLink != null) {
			atomCount += cardLink.atomSize();
		}
		return atomCount;
	}

	public int getHeadLineCount() {
		return cardLink != null && cardLink.getHeadLines() != null ? cardLink.getHeadLines().size() : 0;
	}

	public boolean hasHeadLine() {
		return getHeadLineCount() > 0;
	}

	public List<HeadLine> getHeadLines() {
		return cardLink != null ? cardLink.getHeadLines() : null;
	}

	public class AtomWrapper {
		public CardMetaAtom cardMetaAtom;
		public boolean isHeadLine;

		public AtomWrapper(CardMetaAtom cardMetaAtom, boolean isHeadLine) {
			this.cardMetaAtom = cardMetaAtom;
			this.isHeadLine = isHeadLine;
		}
	}
}
