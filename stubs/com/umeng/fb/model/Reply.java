/*
 * Stand-in for Umeng feedback's Reply (com.umeng.fb.model): one message of the feedback
 * conversation, here written by the user. See Conversation.
 */
package com.umeng.fb.model;

import java.util.Date;

public class Reply {

	private final String content;
	private final Date datetime;
	/** Set once sync has reported this reply to its listener. */
	boolean reported;

	public Reply(String content, Date datetime) {
		this.content = content;
		this.datetime = datetime;
	}

	public String getContent() {
		return content;
	}

	public Date getDatetime() {
		return datetime;
	}
}
