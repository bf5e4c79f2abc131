/*
 * Shows one EaseMob chat and sends text to it. onCreate takes the target from the intent (groupId
 * when chatType is 2, otherwise userId), opens the conversation and registers for the SDK's
 * new-message broadcast. refresh rebuilds every line from the conversation and marks it read; it
 * runs at start, on each broadcast and after each successful send. The receiver is unregistered in
 * onDestroy.
 */
package com.easemob.chatuidemo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.BaseActivity;
import cn.norvovik.pccn.component.ToastUtil;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面: 单聊 (chatType 1, userId) 或群聊 (chatType 2, groupId)
 */
public class ChatActivity extends BaseActivity {

	private String toChatId;
	private EMConversation conversation;
	private ArrayAdapter<String> adapter;
	/**
	 * Backing list of the adapter. refresh clears and refills it in place, so the adapter keeps
	 * the same list object.
	 */
	private List<String> lines = new ArrayList<String>();
	private EditText contentEdit;
	// 会话打开时收到新消息, 重新加载列表
	private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every new-message broadcast reloads this conversation, whichever chat the message
			// belongs to.
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		int chatType = getIntent().getIntExtra("chatType", 1);
		toChatId = chatType == 2 ? getIntent().getStringExtra("groupId") : getIntent().getStringExtra("userId");
		String nick = getIntent().getStringExtra("nick");
		((TextView) findViewById(R.id.chat_title_tv)).setText(TextUtils.isEmpty(nick) ? toChatId : nick);
		contentEdit = (EditText) findViewById(R.id.chat_content_et);
		adapter = new ArrayAdapter<String>(this, R.layout.chat_row, R.id.chat_row_tv, lines);
		((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);
		((Button) findViewById(R.id.chat_send_btn)).setOnClickListener(this);
		conversation = EMChatManager.getInstance().getConversation(toChatId);
		refresh();
		registerReceiver(newMessageReceiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(newMessageReceiver);
	}

	private void refresh() {
		lines.clear();
		for (EMMessage message : conversation.getAllMessages()) {
			if (message.getBody() instanceof TextMessageBody) {
				lines.add(message.getFrom() + ": " + ((TextMessageBody) message.getBody()).getMessage());
			} else {
				// Non-text messages show their type name in brackets.
				lines.add(message.getFrom() + ": [" + message.getType() + "]");
			}
		}
		// Everything just listed counts as read.
		conversation.resetUnreadMsgCount();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick sees every click first; only the send button goes past this point.
		if (v.getId() != R.id.chat_send_btn) {
			return;
		}
		String content = contentEdit.getText().toString();
		// Blank or whitespace-only input sends nothing, but other input is sent untrimmed.
		if (TextUtils.isEmpty(content.trim())) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// Read again from the intent. Without a chatType extra the message goes out as a single
		// chat.
		if (getIntent().getIntExtra("chatType", 1) == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.setReceipt(toChatId);
		message.addBody(new TextMessageBody(content));
		message.setAttribute("nick", PccnApp.getInstance().appPrefs.username);
		try {
			EMChatManager.getInstance().sendMessage(message);
			// The box is cleared only when sending did not throw. On failure the text stays in the
			// box and the exception message is toasted.
			contentEdit.setText("");
			refresh();
		} catch (EaseMobException e) {
			ToastUtil.show(this, e.getMessage());
		}
	}
}
