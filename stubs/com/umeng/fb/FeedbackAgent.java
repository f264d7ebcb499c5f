/*
 * Stand-in for Umeng feedback's FeedbackAgent (com.umeng.fb), a small working replacement of the
 * feedback service, which is not available here. It gives the default conversation kept on the
 * device (see Conversation) and keeps the user's UserInfo there too (SharedPreferences, the JSON
 * of its contact map).
 */
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {

	private static final String KEY_USER_INFO = "user_info";

	private static final String TAG = "FeedbackAgent";

	private final Context context;

	private Conversation defaultConversation;

	public FeedbackAgent(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public synchronized Conversation getDefaultConversation() {
		if (defaultConversation == null) {
			defaultConversation = new Conversation(context);
		}
		return defaultConversation;
	}

	/**
	 * Syncs the default conversation with no one to tell.
	 */
	public void sync() {
		getDefaultConversation().sync(null);
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(Conversation.STORE, Context.MODE_PRIVATE);
	}

	/**
	 * The saved user info, null until set.
	 */
	public UserInfo getUserInfo() {
		String raw = prefs().getString(KEY_USER_INFO, null);
		if (raw == null) {
			return null;
		}
		UserInfo info = new UserInfo();
		try {
			JSONObject json = new JSONObject(raw);
			JSONObject contact = json.optJSONObject("contact");
			if (contact != null) {
				Map<String, String> map = new HashMap<String, String>();
				Iterator<String> keys = contact.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					map.put(key, contact.getString(key));
				}
				info.setContact(map);
			}
		} catch (JSONException e) {
			Log.e(TAG, "unreadable user info", e);
			return null;
		}
		return info;
	}

	/**
	 * Saves the user info.
	 */
	public void setUserInfo(UserInfo info) {
		JSONObject json = new JSONObject();
		try {
			if (info.getContact() != null) {
				json.put("contact", new JSONObject(info.getContact()));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		prefs().edit().putString(KEY_USER_INFO, json.toString()).commit();
	}
}
