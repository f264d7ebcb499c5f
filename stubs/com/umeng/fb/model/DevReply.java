/*
 * Stand-in for Umeng feedback's DevReply (com.umeng.fb.model): a reply written by the service
 * (the developer) in the feedback conversation. See Conversation.
 */
package com.umeng.fb.model;

import java.util.Date;

public class DevReply extends Reply {

	public DevReply(String content, Date datetime) {
		super(content, datetime);
	}
}
