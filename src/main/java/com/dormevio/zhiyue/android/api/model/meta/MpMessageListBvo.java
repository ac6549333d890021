package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * A page of chat messages; next and prev are the cursors of the neighbouring pages.
 */
public class MpMessageListBvo {
	/**
	 * null, not empty, when the JSON omits messages.
	 */
	List<MpMessageBvo> messages;
	/**
	 * next and prev are kept as the strings received; either is null when absent, so check before
	 * asking for a neighbouring page.
	 */
	String next;
	String prev;

	public MpMessageListBvo() {
	}

	public List<MpMessageBvo> getMessages() {
		return messages;
	}

	public void setMessages(List<MpMessageBvo> messages) {
		this.messages = messages;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public String getPrev() {
		return prev;
	}

	public void setPrev(String prev) {
		this.prev = prev;
	}
}
