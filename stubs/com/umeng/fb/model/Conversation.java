/*
 * Stand-in for Umeng feedback's Conversation (com.umeng.fb.model), a small working replacement of
 * the feedback service, which is not available here. The default conversation is kept on the
 * device (SharedPreferences, a JSON array of {content, datetime ms, dev, sent}), so it survives a
 * new FeedbackAgent. sync reports the replies not reported yet: the user's through
 * onSendUserReply, the service's (DevReply, stored with "dev" true) through onReceiveDevReply.
 */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Conversation {

	/** The preferences file of the feedback stand-in. */
	public static final String STORE = "umeng_feedback";

	private static final String KEY_REPLIES = "default_conversation";

	private static final String TAG = "Conversation";

	/**
	 * Told what a sync has sent and received.
	 */
	public interface SyncListener {

		void onReceiveDevReply(List<DevReply> replyList);

		void onSendUserReply(List<Reply> replyList);
	}

	private final SharedPreferences prefs;

	private final List<Reply> replies = new ArrayList<Reply>();

	/** The stored text last read into replies. */
	private String loaded;

	/**
	 * The default conversation kept on this device.
	 */
	public Conversation(Context context) {
		Context app = context.getApplicationContext();
		prefs = (app != null ? app : context).getSharedPreferences(STORE, Context.MODE_PRIVATE);
		refresh();
	}

	/**
	 * Every reply, oldest first, the user's and the service's (DevReply).
	 */
	public synchronized List<Reply> getReplyList() {
		refresh();
		return replies;
	}

	/**
	 * Adds a reply of the user, dated now; the next sync sends it.
	 */
	public synchronized void addUserReply(String content) {
		refresh();
		replies.add(new Reply(content == null ? "" : content, new Date()));
		save();
	}

	/**
	 * Sends the user's new replies and receives the service's, on the calling thread. The
	 * listener (may be null) gets both lists, empty when there is nothing new.
	 */
	public void sync(SyncListener listener) {
		List<Reply> sent = new ArrayList<Reply>();
		List<DevReply> received = new ArrayList<DevReply>();
		synchronized (this) {
			refresh();
			for (Reply reply : replies) {
				if (reply.reported) {
					continue;
				}
				reply.reported = true;
				if (reply instanceof DevReply) {
					received.add((DevReply) reply);
				} else {
					sent.add(reply);
				}
			}
			if (!sent.isEmpty() || !received.isEmpty()) {
				save();
			}
		}
		if (listener != null) {
			listener.onSendUserReply(sent);
			listener.onReceiveDevReply(received);
		}
	}

	/**
	 * Reads the stored replies again when another instance has changed them.
	 */
	private void refresh() {
		String raw = prefs.getString(KEY_REPLIES, "[]");
		if (raw.equals(loaded)) {
			return;
		}
		replies.clear();
		try {
			JSONArray array = new JSONArray(raw);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				String content = item.optString("content");
				Date datetime = new Date(item.optLong("datetime"));
				Reply reply = item.optBoolean("dev") ? new DevReply(content, datetime)
						: new Reply(content, datetime);
				reply.reported = item.optBoolean("sent");
				replies.add(reply);
			}
		} catch (JSONException e) {
			Log.e(TAG, "unreadable conversation, starting empty", e);
			replies.clear();
		}
		loaded = raw;
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (Reply reply : replies) {
				JSONObject item = new JSONObject();
				item.put("content", reply.getContent());
				item.put("datetime", reply.getDatetime().getTime());
				item.put("dev", reply instanceof DevReply);
				item.put("sent", reply.reported);
				array.put(item);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		String raw = array.toString();
		prefs.edit().putString(KEY_REPLIES, raw).commit();
		loaded = raw;
	}
}
