/*
 * A linked list of CardMeta blocks, each holding CardMetaAtoms, with atomSize counting the atoms
 * across all blocks. append, addBeforeHead and reset are overridden to keep that count in step,
 * removeAtom lowers it by one, and check recounts the nodes to verify it. getAtom(int) treats the
 * blocks as one flat sequence. next is a paging cursor in which "-1" marks the end.
 */
package com.dormevio.zhiyue.android.model.meta.card;

import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.model.meta.link.Link;
import com.dormevio.zhiyue.android.model.meta.link.LinkNode;

import java.util.ArrayList;
import java.util.List;

public class CardLink extends Link<CardMeta> {

	/**
	 * Only the overridden add and reset methods and removeAtom update this count; changing a
	 * block's list directly leaves it out of step.
	 */
	int atomSize = 0;
	final String id;
	String next;
	List<HeadLine> headLines;

	public CardLink(String id) {
		this.id = id;
	}

	public CardLink(String id, List<CardMeta> data, String next) {
		this.id = id;
		this.next = next;
		// append() already counts the atoms
		append(data);
	}

	public void setNext(String next) {
		this.next = next;
	}

	public boolean noMore() {
		// A null cursor does not mean the end; only "-1", in any case, does.
		return next != null && next.equalsIgnoreCase("-1");
	}

	public List<HeadLine> getHeadLines() {
		return headLines;
	}

	public void setHeadLines(List<HeadLine> headLines) {
		this.headLines = headLines;
	}

	public int atomSize() {
		return atomSize;
	}

	/**
	 * Sums every node's block size and compares the total with atomSize. The loop stops at the
	 * last node, which is added afterwards; an empty list is valid only when atomSize is 0.
	 */
	public boolean check() {
		int total = 0;
		LinkNode<CardMeta> p = first();
		if (p == null) {
			if (total != atomSize) {
				return false;
			} else {
				return true;
			}
		}
		while (p.hasNext()) {
			CardMeta data = p.getData();
			{
				for (int i = 0; i < data.size(); i++) {
					CardMetaAtom atom = data.get(i);
					String articleId = atom.getArticleId();
				}
			}
			total += data.size();
			p = p.getNext();
		}
		if (p != null) {
			CardMeta data = p.getData();
			{
				for (int i = 0; i < data.size(); i++) {
					CardMetaAtom atom = data.get(i);
					String articleId = atom.getArticleId();
				}
			}
			total += data.size();
		}
		if (total != atomSize) {
			return false;
		}
		return true;
	}

	public CardMetaAtom getAtom(String aid) {
		LinkNode<CardMeta> p = first();
		while (p != null) {
			CardMeta data = p.getData();
			if (data != null) {
				for (int i = 0; i < data.size(); i++) {
					CardMetaAtom atom = data.get(i);
					if (atom.getAtomId().equals(aid)) {
						return atom;
					}
				}
			}
			p = p.getNext();
		}
		return null;
	}

	/**
	 * Example: with blocks of sizes 3 and 4, idx 5 is too big for the first block, so i becomes 2
	 * and the third atom of the second block is returned. A negative idx skips the loop and
	 * returns null.
	 */
	public CardMetaAtom getAtom(int idx) {
		if (idx >= atomSize) {
			throw new IndexOutOfBoundsException("Index: " + idx + ", Size: "
					+ atomSize);
		}
		int i = idx;
		CardMetaAtom rel = null;
		LinkNode<CardMeta> p = first();
		while (i >= 0) {
			CardMeta data = p.getData();
			if (i < data.size()) {
				rel = data.get(i);
				break;
			} else {
				i -= data.size();
			}
			p = p.getNext();
		}
		return rel;
	}

	@Override
	public LinkNode<CardMeta> reset() {
		atomSize = 0;
		return super.reset();
	}

	@Override
	public void addBeforeHead(List<CardMeta> data) {
		super.addBeforeHead(data);
		addAtomSize(data);
	}

	public void removeAtom(String articleId) {
		LinkNode<CardMeta> p = first();
		while (p != null) {
			CardMeta data = p.getData();
			int i;
			for (i = 0; i < data.size(); i++) {
				CardMetaAtom atom = data.get(i);
				if (atom.getArticleId().equals(articleId)) {
					break;
				}
			}
			// Only the first atom with that article id is removed. A block left empty is unlinked
			// from its neighbours, and head moves on when it was the first block.
			if (i != data.size()) {
				data.remove(i);
				if (data.size() == 0) {
					LinkNode<CardMeta> pre = p.getPre();
					LinkNode<CardMeta> next = p.getNext();
					if (pre == null) {
						head = next;
						if (next != null) {
							next.setPre(null);
						}
					} else {
						pre.setNext(next);
						if (next != null) {
							next.setPre(pre);
						}
					}
				}
				atomSize--;
				return;
			}
			p = p.getNext();
		}
	}

	@Override
	public void append(List<CardMeta> data) {
		super.append(data);
		addAtomSize(data);
	}

	private void addAtomSize(List<CardMeta> data) {
		for (CardMeta block : data) {
			atomSize += block.size();
		}
	}

	public String getId() {
		return id;
	}

	public LinkNode<CardMeta> first() {
		return firstNode();
	}

	public ArrayList<String> articleIds() {
		ArrayList<String> ids = new ArrayList<String>(size() + 20);
		LinkNode<CardMeta> p = first();
		while (p != null) {
			CardMeta data = p.getData();
			for (int i = 0; i < data.size(); i++) {
				CardMetaAtom atom = data.get(i);
				ids.add(atom.getArticleId());
			}
			p = p.getNext();
		}
		return ids;
	}

	public static enum ShowType {

		CARD, LIEFTPIC_LIST, RIGHTPIC_LIST, SPTOPIC, GRID, GRID_NO_TITLE;

		public static ShowType getType(int id, ShowType defaultType) {
			// id indexes the declaration order, so 4 gives GRID. A negative id gives defaultType,
			// and an id past the last value throws ArrayIndexOutOfBoundsException.
			return id >= 0 ? values()[id] : defaultType;
		}
	}

}
