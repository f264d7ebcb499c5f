/*
 * Shows a feedback chat built on the default conversation of a FeedbackAgent and lets the user
 * send new messages. onCreate must run initData before setupViews and sync, because the adapter
 * and the sync both read mDefaultConversation. The adapter keeps no list of its own: every call
 * reads the conversation's reply list, so notifyDataSetChanged is enough to redraw after a reply
 * is added or sent. Sending also writes a contact entry with the cached user name, or a
 * placeholder, into the agent's user info.
 */
package com.mall.ibbg.activitys;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mall.ibbg.R;
import com.mall.ibbg.common.IBBGApplication;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.utils.Utils;
import com.mall.ibbg.view.xlist.XListView;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyConversationActivity extends BaseActivity {
	private FeedbackAgent mAgent;
	private Conversation mDefaultConversation;
	
	private EditText mInputView=null;
	private XListView mReplyListView;
	private ReplyListAdapter mReplyListAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup);
		initData();
		setupViews();
		sync();
	}
	/**
	 * 设置页面样式和事件
	 */
	private void setupViews () {
		hideImageRightBar();
		setTitleBar(R.string.backup);
		mInputView = (EditText) findViewById(R.id.umeng_fb_reply_content);
		findViewById(R.id.umeng_fb_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendBackUp();
			}
		});
		mReplyListView = (XListView) findViewById(R.id.umeng_fb_reply_list);
		// Both pull gestures are off, so the list changes only through notifyDataSetChanged.
		mReplyListView.setPullLoadEnable(false);
		mReplyListView.setPullRefreshEnable(false);
		mReplyListAdapter = new ReplyListAdapter(this);
		mReplyListView.setAdapter(mReplyListAdapter);

	}
	private void initData(){
		// 创建FeedbackAgent实例
		mAgent = new FeedbackAgent(this);
		mDefaultConversation = mAgent.getDefaultConversation();

	}

	private void sync(){
		// The list is redrawn when the conversation reports that user replies were sent.
		Conversation.SyncListener listener = new Conversation.SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replyList) {
				
				mReplyListAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onReceiveDevReply(List<DevReply> replyList) {
				
			}
		};
		
		// 同步数据
		mDefaultConversation.sync(listener);
	}
	@Override
	public Object onConnection(int action, Object... params)
			throws BaseException {
		return null;
	}
	@Override
	public void onProcessData(int action, Object data) {

	}

	@Override
	public void onException(int action, BaseException exception) {

	}
	@Override
	protected void onDisplay(String callerName, Activity caller,
			Object... params) {

	}
	@Override
	protected void onBack(Object... params) {

	}
	
	 private void sendBackUp(){
		 String content = mInputView.getEditableText().toString().trim();
		 // Blank input, after trimming, is dropped before anything changes, so nothing is added or
		 // synced.
		 if (Utils.isEmpty(content)) {
			 return;
		 }
		 
		 // The field is cleared and the reply is added locally first, so the new reply shows in
		 // the list at once, before sync runs.
		 mInputView.getEditableText().clear();
		 mDefaultConversation.addUserReply(content);
		 mReplyListAdapter.notifyDataSetChanged();
		 
		 sync();
		 
		 // getSystemService can return null, hence the check before hiding the keyboard.
		 InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		 if (inputMethodManager != null) {
			 inputMethodManager.hideSoftInputFromWindow(mInputView.getWindowToken(), 0);
		 }
		 //上传当前用户信息
		 UserInfo info = mAgent.getUserInfo();
		 // The agent's existing info and contact map are used when present, so other contact
		 // entries are kept and only the user-name key is replaced.
		 if (info == null) {
			 info = new UserInfo();
		 }
		 Map<String, String> cont = info.getContact();
		 if(cont == null){ 
			 cont = new HashMap<String, String>();
		 }
		 
		 // The key is the localized username string; with no cached name the no_name text is
		 // stored, so the entry is written either way.
		 if (IBBGApplication.getInstance().cache.userName != null){
			 cont.put(getText(R.string.username).toString(), IBBGApplication.getInstance().cache.userName);
		 }else {
			 cont.put(getText(R.string.username).toString(), getText(R.string.no_name).toString());
		 }
		 info.setContact(cont);
		 mAgent.setUserInfo(info);
		
	}
	/**
	 * Rows are positions in the conversation's reply list, and getItemId returns the position
	 * itself.
	 */
	class ReplyListAdapter extends BaseAdapter{
		Context mContext;
		public ReplyListAdapter(Context context){
			mContext = context;
		}

		@Override
		public int getCount() {
			// A null reply list counts as zero rows.
			List<Reply> replyList = mDefaultConversation.getReplyList();
    		return replyList == null ? 0 : replyList.size();
		}

		@Override
		public Object getItem(int position) {
			List<Reply> replyList = mDefaultConversation.getReplyList();
			return replyList.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row inflates two view sets once, the first used for DevReply items and the
			// second for user replies, and keeps them in a ViewHolder tag that recycled rows
			// reuse.
			if (convertView==null) {
				convertView = View.inflate(mContext, R.layout.umeng_fb_list_item,null);
				holder = new ViewHolder();
				holder.replyDate=(TextView)convertView.findViewById(R.id.umeng_fb_reply_date);
				holder.replyContent=(TextView)convertView.findViewById(R.id.umeng_fb_reply_content);
				holder.layoutBg=(LinearLayout)convertView.findViewById(R.id.layout_bg);
				
				holder.replyDate2=(TextView)convertView.findViewById(R.id.umeng_fb_reply_date2);
				holder.replyContent2=(TextView)convertView.findViewById(R.id.umeng_fb_reply_content2);
				holder.layoutBg2=(LinearLayout)convertView.findViewById(R.id.layout_bg2);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			Reply reply = mDefaultConversation.getReplyList().get(position);
			// Each branch sets the visibility of all six views, because a recycled row may last
			// have shown the other kind of reply.
			if (reply instanceof DevReply) {//官方回复
				holder.layoutBg2.setVisibility(View.GONE);
				holder.replyDate2.setVisibility(View.GONE);
				holder.replyContent2.setVisibility(View.GONE);
				holder.layoutBg.setVisibility(View.VISIBLE);
				holder.replyDate.setVisibility(View.VISIBLE);
				holder.replyContent.setVisibility(View.VISIBLE);
				holder.layoutBg.setBackgroundResource(R.drawable.feedback_bg);
				// The service label and the date-time, formatted in the device locale, are joined
				// by a space; user rows join the me label and the time with no space.
				holder.replyDate.setText(MyConversationActivity.this.getText(R.string.bbg_service)+" "+SimpleDateFormat.getDateTimeInstance().format(reply.getDatetime()));
				holder.replyContent.setText(reply.getContent());
			}else {//用户回复
				holder.layoutBg2.setVisibility(View.VISIBLE);
				holder.replyDate2.setVisibility(View.VISIBLE);
				holder.replyContent2.setVisibility(View.VISIBLE);
				holder.layoutBg.setVisibility(View.GONE);
				holder.replyDate.setVisibility(View.GONE);
				holder.replyContent.setVisibility(View.GONE);
				holder.layoutBg2.setBackgroundResource(R.drawable.feedback2_bg);
				holder.replyDate2.setText(MyConversationActivity.this.getText(R.string.me)+SimpleDateFormat.getDateTimeInstance().format(reply.getDatetime()));
				holder.replyContent2.setText(reply.getContent());
			}
			return convertView;
		}
		class ViewHolder{
			TextView replyDate;
			TextView replyContent;
			LinearLayout layoutBg;
			TextView replyDate2;
			TextView replyContent2;
			LinearLayout layoutBg2;
		}
		
	}
	
}
