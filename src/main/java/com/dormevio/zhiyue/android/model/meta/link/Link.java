package com.dormevio.zhiyue.android.model.meta.link;

import java.util.List;

/**
 * Doubly linked list of nodes, reached from head. Subclasses may unlink nodes themselves, so no
 * tail or count is cached: both are found by walking from head.
 */
public class Link<T> {

	/**
	 * The methods here keep head's pre null.
	 */
	protected LinkNode<T> head;

	public LinkNode<T> firstNode() {
		return head;
	}

	/**
	 * Number of nodes.
	 */
	public int size() {
		int size = 0;
		// Walks every node on each call, so the cost grows with the length.
		for (LinkNode<T> p = head; p != null; p = p.getNext()) {
			size++;
		}
		return size;
	}

	/**
	 * Adds the items after the last node, in list order.
	 */
	public void append(List<T> data) {
		LinkNode<T> last = head;
		// Walks to the tail first, because none is cached.
		while (last != null && last.hasNext()) {
			last = last.getNext();
		}
		for (T item : data) {
			LinkNode<T> node = new LinkNode<T>(item);
			// On an empty link the first item becomes head with pre left null.
			if (last == null) {
				head = node;
			} else {
				last.setNext(node);
				node.setPre(last);
			}
			last = node;
		}
	}

	/**
	 * Puts the items before the head, keeping their order: the first item becomes the new head.
	 */
	public void addBeforeHead(List<T> data) {
		// Items are pushed to the front from last to first so they end up in list order. For
		// example, [a, b] before [c] gives a, b, c.
		for (int i = data.size() - 1; i >= 0; i--) {
			LinkNode<T> node = new LinkNode<T>(data.get(i));
			node.setNext(head);
			if (head != null) {
				head.setPre(node);
			}
			head = node;
		}
	}

	/**
	 * Empties the link and returns the nodes it held, from their old head.
	 */
	public LinkNode<T> reset() {
		LinkNode<T> old = head;
		// The nodes keep their links to each other; only the link lets go of them.
		head = null;
		return old;
	}
}
