/*
 * Chat screen for the single conversation named by the userId extra. refresh reloads the whole
 * conversation from EMChatManager into messages, notifies MessageAdapter and scrolls to the last
 * row. It runs on create, on resume, on events from the peer, after a successful send, and after
 * the info screen returns OK. The activity receives new and offline message events from onResume
 * until onStop. Sending goes through EMChatManager, and its callbacks are posted back to the UI
 * thread.
 */
package com.easemob.helpdeskdemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.utils.EaseUserUtils;
import com.garvaza.cruise.fragment.ChatUserInfo;
import com.garvaza.pindai.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 客服聊天：和 userId 的会话，发送文字消息，收到消息时刷新；可打开聊天信息和留言
 */
public class ChatActivity extends BaseActivity implements EMEventListener {
	private ImageButton btnBack, btnUserInfo;
	private TextView tvLeaveMsg;
	private ListView listView;
	private EditText etContent;
	private Button btnSend;
	private String toChatUsername;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter mAdapter;
	/**
	 * Formats each row's time as year-month-day hour:minute in the device's default time zone.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnUserInfo = (ImageButton) findViewById(R.id.btnUserInfo);
		tvLeaveMsg = (TextView) findViewById(R.id.tvLeaveMsg);
		listView = (ListView) findViewById(R.id.listView);
		etContent = (EditText) findViewById(R.id.etContent);
		btnSend = (Button) findViewById(R.id.btnSend);
		// The conversation lookup, event filtering and left/right placement all compare against
		// this id.
		toChatUsername = getIntent().getStringExtra("userId");
		mAdapter = new MessageAdapter();
		listView.setAdapter(mAdapter);
		btnBack.setOnClickListener(listener);
		btnUserInfo.setOnClickListener(listener);
		tvLeaveMsg.setOnClickListener(listener);
		btnSend.setOnClickListener(listener);
		// refresh uses mAdapter and listView, so it must come after both are set up.
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
		// Only new and offline message events reach onEvent; registration repeats on every resume
		// and is removed in onStop.
		EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[]{
				EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage
		});
	}

	@Override
	protected void onStop() {
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onStop();
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage:
			EMMessage message = (EMMessage) event.getData();
			// Messages from other conversations are ignored; only the peer's messages trigger a
			// reload.
			if (toChatUsername.equals(message.getFrom())) {
				refresh();
			}
			break;
		case EventOfflineMessage:
			// Offline messages are not filtered by sender; any batch reloads the list.
			refresh();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 聊天信息里清空了聊天记录
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			refresh();
		}
	}

	private void refresh() {
		// The field is given a new list rather than refilled, and the adapter reads messages on
		// every call, so it sees the new list after the notify.
		messages = EMChatManager.getInstance().getConversation(toChatUsername).getAllMessages();
		mAdapter.notifyDataSetChanged();
		// Scrolls to the newest message; an empty conversation skips the scroll.
		if (messages.size() > 0) {
			listView.setSelection(messages.size() - 1);
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One intent is built up front; only the branches that open another screen use it.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnUserInfo:
				intent.setClass(mContext, ChatUserInfo.class);
				intent.putExtra("UserName", "客服");
				intent.putExtra("UserID", toChatUsername);
				startActivityForResult(intent, 1);
				break;
			case R.id.tvLeaveMsg:
				intent.setClass(mContext, ShowLeaverMessageListActivity.class);
				startActivity(intent);
				break;
			case R.id.btnSend:
				String content = etContent.getText().toString();
				// Empty or whitespace-only input is rejected, but the text that is sent keeps its
				// original spacing.
				if (TextUtils.isEmpty(content.trim())) {
					Show("请输入内容");
					break;
				}
				EMChatManager.getInstance().sendMessage(new EMMessage(toChatUsername, content), new EMCallBack() {
					@Override
					public void onSuccess() {
						// The send callbacks can arrive off the main thread, so UI work is posted
						// back with runOnUiThread.
						runOnUiThread(new Runnable() {
							public void run() {
								// The input is cleared only on success, so after a failure the
								// user still has the text to resend.
								etContent.setText("");
								refresh();
							}
						});
					}

					@Override
					public void onError(int code, String message) {
						runOnUiThread(new Runnable() {
							public void run() {
								Show("发送失败");
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {
					}
				});
				break;
			}
		}
	};

	/**
	 * 消息列表：对方的消息靠左，自己的靠右
	 */
	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_message_item, parent, false);
				holder = new ViewHolder();
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.llMessage = (LinearLayout) convertView.findViewById(R.id.llMessage);
				holder.imgLeft = (ImageView) convertView.findViewById(R.id.imgLeft);
				holder.imgRight = (ImageView) convertView.findViewById(R.id.imgRight);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EMMessage message = messages.get(position);
			holder.tvTime.setText(format.format(new Date(message.getMsgTime())));
			holder.tvContent.setText(message.getBody());
			// A message from the peer id goes left with the left avatar; any other sender, i.e.
			// the user, goes right.
			if (toChatUsername.equals(message.getFrom())) {
				holder.llMessage.setGravity(Gravity.LEFT);
				// Both avatars get their visibility set on every bind because recycled rows keep
				// the previous row's state.
				holder.imgLeft.setVisibility(View.VISIBLE);
				holder.imgRight.setVisibility(View.GONE);
				EaseUserUtils.setUserAvatar(mContext, message.getFrom(), holder.imgLeft);
			} else {
				holder.llMessage.setGravity(Gravity.RIGHT);
				holder.imgLeft.setVisibility(View.GONE);
				holder.imgRight.setVisibility(View.VISIBLE);
				EaseUserUtils.setUserAvatar(mContext, message.getFrom(), holder.imgRight);
			}
			return convertView;
		}

		class ViewHolder {
			TextView tvTime;
			LinearLayout llMessage;
			ImageView imgLeft, imgRight;
			TextView tvContent;
		}
	}
}
