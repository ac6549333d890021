/*
 * Holds one chat message for display and converts it to and from the MpMessageBvo transfer object.
 * A message built from a bvo can carry a nested list of replies, which is converted through
 * ChattingMessages. A message composed locally starts with id -1; ChattingMessages.addSession
 * marks it as posting, and it later takes the server's values through clone.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;

import java.util.List;

public class ChattingMessage {
	private long id;// message id
	private String message;// message's text
	private int type;
	private long postTime;// msec for message posting
	private int dir;// 0: out
	private int second;// audio length in second
	private boolean posting;
	/**
	 * Nested messages from the bvo. This stays null unless the bvo holds a non-empty list.
	 */
	private List<ChattingMessage> messages;

	public ChattingMessage(MpMessageBvo msg) {
		this.id = msg.getId();
		this.message = msg.getMessage();
		this.type = msg.getType();
		this.postTime = msg.getPostTime();
		this.dir = msg.getDir();
		this.second = msg.getSecond();
		this.posting = false;
		MpMessageListBvo messages = msg.getMessages();
		if (messages != null && messages.getMessages() != null && messages.getMessages().size() > 0) {
			this.messages = new ChattingMessages(messages).getMessages();
		}
	}

	public ChattingMessage() {
		this.posting = false;
	}

	public List<ChattingMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<ChattingMessage> messages) {
		this.messages = messages;
	}

	/**
	 * Copies only the scalar fields. Neither posting nor the nested messages are carried into the
	 * bvo.
	 */
	public MpMessageBvo toBvo() {
		MpMessageBvo msg = new MpMessageBvo();
		msg.setId(id);
		msg.setMessage(message);
		msg.setType(type);
		msg.setPostTime(postTime);
		msg.setDir(dir);
		msg.setSecond(second);
		return msg;
	}

	/**
	 * Overwrites the scalar fields in place with another message's values and clears posting. The
	 * nested list is left as it was. The object itself is kept, so any list holding it sees the
	 * new values.
	 */
	public void clone(ChattingMessage msg) {
		this.id = msg.getId();
		this.message = msg.getMessage();
		this.type = msg.getType();
		this.postTime = msg.getPostTime();
		this.dir = msg.getDir();
		this.second = msg.getSecond();
		this.posting = false;
	}

	public boolean isPosting() {
		return posting;
	}

	public void setPosting(boolean posting) {
		this.posting = posting;
	}

	/**
	 * Builds an outgoing message (dir 0) stamped with the current time. Id -1 marks it as not yet
	 * known to the server, and posting keeps its default of false.
	 */
	public ChattingMessage(String message, int type, int second) {
		this.id = -1L;
		this.message = message;
		this.type = type;
		this.postTime = System.currentTimeMillis();
		this.dir = 0;
		this.second = second;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getPostTime() {
		return postTime;
	}

	public void setPostTime(long postTime) {
		this.postTime = postTime;
	}

	public int getDir() {
		return dir;
	}

	public void setDir(int dir) {
		this.dir = dir;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}
}
