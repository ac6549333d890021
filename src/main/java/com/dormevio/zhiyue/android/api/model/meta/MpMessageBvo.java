/*
 * Carries one chat message as plain fields with a getter and setter each;
 * MetaParser.toChattingMessage fills one, and toChattingMessageList fills a page whose list holds
 * these.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * A chat message; postTime is in milliseconds. An upload answer carries the new messages in messages.
 */
public class MpMessageBvo {
	/**
	 * A long, unlike the String ids of the other meta objects; 0 when absent.
	 */
	long id;
	int type;
	int dir;
	String message;
	long postTime;
	int second;
	/**
	 * A whole page, with its own next and prev cursors, nested in one message; null unless the
	 * JSON has it.
	 */
	MpMessageListBvo messages;

	public MpMessageBvo() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDir() {
		return dir;
	}

	public void setDir(int dir) {
		this.dir = dir;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getPostTime() {
		return postTime;
	}

	public void setPostTime(long postTime) {
		this.postTime = postTime;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public MpMessageListBvo getMessages() {
		return messages;
	}

	public void setMessages(MpMessageListBvo messages) {
		this.messages = messages;
	}
}
