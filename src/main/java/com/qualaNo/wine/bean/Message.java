/*
 * Holds one message as strings, plus a numeric id and a check flag. Every field except id is set
 * through the constructor, and only status, the flag and id can change afterwards.
 */
package com.qualaNo.wine.bean;

/**
 * 推送消息。human is the user the message belongs to; status "0" is unread, "1" read; isCheck
 * is the selection in the message centre and is not stored.
 */
public class Message {
	/**
	 * The id is not a constructor argument; it is 0 until setId is called.
	 */
	private int id;
	private String title;
	private String human;
	private String content;
	private String jump;
	private String time;
	private String status;
	/**
	 * This is a Boolean object, so it can be null when the caller passes null.
	 */
	private Boolean isCheck;

	public Message(String title, String human, String content, String jump,
			String time, String status, Boolean isCheck) {
		this.title = title;
		this.human = human;
		this.content = content;
		this.jump = jump;
		this.time = time;
		this.status = status;
		this.isCheck = isCheck;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public String getHuman() {
		return human;
	}
	public String getContent() {
		return content;
	}
	public String getJump() {
		return jump;
	}
	public String getTime() {
		return time;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Boolean getCheck() {
		return isCheck;
	}
	public void setCheck(Boolean isCheck) {
		this.isCheck = isCheck;
	}
}
