package com.dormevio.zhiyue.android.model.meta.link;

/**
 * A node of a Link: its data and the nodes before and after it.
 */
public class LinkNode<T> {
	/**
	 * Fixed. Only pre and next change.
	 */
	final T data;
	LinkNode<T> pre;
	LinkNode<T> next;

	public LinkNode(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}

	public LinkNode<T> getPre() {
		return pre;
	}

	public void setPre(LinkNode<T> pre) {
		this.pre = pre;
	}

	public LinkNode<T> getNext() {
		return next;
	}

	/**
	 * Sets one side only. Callers set the other node's pre too, as Link does.
	 */
	public void setNext(LinkNode<T> next) {
		this.next = next;
	}

	public boolean hasNext() {
		return next != null;
	}
}
