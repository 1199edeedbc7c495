// Stand-in for the IM SDK's message (com.easemob.chat.EMMessage), written from its callers.
package com.easemob.chat;

import org.json.JSONObject;

public class EMMessage {
	/** Lower-cased names are the wire types of /im/send and /im/messages. */
	public enum Type {
		/**
		 * The SDK also has VIDEO, FILE and CMD; a message of those types makes parse throw here.
		 */
		TXT, IMAGE, LOCATION, VOICE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS
	}

	/** Sent by the logged-in user or received by them. */
	public enum Direct {
		SEND, RECEIVE
	}

	public Status status = Status.INPROGRESS;
	public Direct direct = Direct.RECEIVE;
	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private MessageBody body;
	private String from;
	private String to;
	private long msgTime = System.currentTimeMillis();
	private String msgId;
	JSONObject attributes = new JSONObject();

	private EMMessage(Type type) {
		this.type = type;
	}

	/** A message from the logged-in user. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage msg = new EMMessage(type);
		msg.from = EMChatManager.getInstance().getCurrentUser();
		msg.direct = Direct.SEND;
		return msg;
	}

	public static EMMessage createReceiveMessage(Type type) {
		return new EMMessage(type);
	}

	public Type getType() {
		return type;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getIntAttribute(String name, int defaultValue) {
		return attributes.optInt(name, defaultValue);
	}

	public String getStringAttribute(String name, String defaultValue) {
		return attributes.optString(name, defaultValue);
	}
}
