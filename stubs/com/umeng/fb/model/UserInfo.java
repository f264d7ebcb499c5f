/*
 * Stand-in for Umeng feedback's UserInfo (com.umeng.fb.model): the user's contact details sent
 * with the feedback. FeedbackAgent keeps it on the device.
 */
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {

	private Map<String, String> contact;

	/**
	 * Contact entries by label (e.g. user name, phone); null until set.
	 */
	public Map<String, String> getContact() {
		return contact;
	}

	public void setContact(Map<String, String> contact) {
		this.contact = contact;
	}
}
