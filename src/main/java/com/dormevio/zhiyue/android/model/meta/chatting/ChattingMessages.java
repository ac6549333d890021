/*
 * Keeps a conversation's messages in one list, together with the prev and next paging cursors.
 * Server pages are appended through addList. A message being sent is added at once as a
 * placeholder under an integer session id. That placeholder is then either stopped or filled in
 * place with the server's reply through updateSession. toBvo turns the current cursors and the
 * latest messages back into a list bvo.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChattingMessages {
	String prev;
	String next;
	/**
	 * Never null after construction, because both constructor paths go through addList or create
	 * the list directly. addSession and updateSession rely on this.
	 */
	List<ChattingMessage> messages;

	public ChattingMessages(MpMessageListBvo msgList) {
		if (msgList != null) {
			this.prev = msgList.getPrev();
			// Prev comes from the first page only; addList sets next.
			addList(msgList);
		} else {
			this.prev = null;
			this.next = null;
			this.messages = new ArrayList<ChattingMessage>();
		}
	}

	/**
	 * Keeps the last 50 messages at most, in the list's order. With 120 messages that is indexes
	 * 70 to 119.
	 */
	public MpMessageListBvo toBvo() {
		MpMessageListBvo msgList = new MpMessageListBvo();
		msgList.setNext(next);
		msgList.setPrev(prev);
		if (messages != null && messages.size() > 0) {
			int size = Math.min(messages.size(), 50);
			List<MpMessageBvo> list = new ArrayList<MpMessageBvo>(size);
			for (int i = messages.size() - size; i < messages.size(); i++) {
				ChattingMessage msg = messages.get(i);
				list.add(msg.toBvo());
			}
			msgList.setMessages(list);
		}
		return msgList;
	}

	/**
	 * Appends a page of messages in order. Next advances only when the page is non-empty, so an
	 * empty page keeps the old cursor.
	 */
	public void addList(MpMessageListBvo msgList) {
		List<MpMessageBvo> list = msgList.getMessages();
		if (list != null && list.size() > 0) {
			this.next = msgList.getNext();
			if (messages == null)
				messages = new ArrayList<ChattingMessage>(list.size());
			for (MpMessageBvo msg : list) {
				ChattingMessage chattingMessage = new ChattingMessage(msg);
				messages.add(chattingMessage);
			}
		} else {
			if (messages == null)
				messages = new ArrayList<ChattingMessage>(0);
		}
	}

	Comparator<MpMessageBvo> descCompartor = new Comparator<MpMessageBvo>() {
		@Override
		public int compare(MpMessageBvo obj1, MpMessageBvo obj2) {
			return (int) (obj1.getPostTime() - obj2.getPostTime());
		}
	};

	/**
	 * Holds placeholders keyed by session id until updateSession removes them.
	 */
	Map<Integer, ChattingMessage> sessions = new HashMap<Integer, ChattingMessage>();

	/**
	 * The placeholder is appended to messages right away, so it shows before the send completes.
	 */
	public void addSession(int sessionId, ChattingMessage msg) {
		msg.setPosting(true);
		sessions.put(sessionId, msg);
		messages.add(msg);
	}

	/**
	 * Clears the posting flag but keeps the placeholder registered, so a later updateSession can
	 * still fill it. Unknown ids are ignored.
	 */
	public void stopSession(int sessionId) {
		ChattingMessage msg = sessions.get(sessionId);
		if (msg != null)
			msg.setPosting(false);
	}

	public void updateSession(int sessionId, ChattingMessage msg) {
		ChattingMessage placeholder = sessions.remove(sessionId);
		if (placeholder != null) {
			// Copies the reply into the placeholder so it keeps its position in messages.
			placeholder.clone(msg);
		}
		// Messages nested in the reply are appended after it.
		List<ChattingMessage> newMsgs = msg.getMessages();
		if (newMsgs != null) {
			messages.addAll(newMsgs);
		}
		// A positive reply id becomes the next cursor; for example, id 1234 gives next "1234". An
		// id of 0 or below leaves next as it was.
		if (msg.getId() > 0)
			next = msg.getId() + "";
	}

	public List<ChattingMessage> getMessages() {
		return messages;
	}

	public String getPrev() {
		return prev;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
