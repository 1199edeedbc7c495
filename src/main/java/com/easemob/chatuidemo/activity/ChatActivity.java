/*
 * Shows one conversation from the intent extras through MessageRecordAdapter and keeps the list
 * scrolled to its last row after each incoming message and each send. The screen registers itself
 * as a message listener at the end of onCreate and removes itself in onDestroy, so onMessage only
 * runs while the views exist. The top bar toggles the menu, whose buttons open patient screens
 * with patient_id and hx_username extras. Sending goes through EMChatManager, and both the success
 * and the error callback end in refresh.
 */
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.ChatManager;
import com.easemob.chatuidemo.adapter.MessageRecordAdapter;
import com.privavo.doctor.food.FoodsHistoryActivity;
import com.privavo.doctor.sport.SportHistoryActivity;
import com.privavo.doctor.ui.BaseActivity;
import com.privavo.doctor.ui.msg.ErecordActivity;
import com.privavo.doctor.ui.msg.GlucoseActivity;
import com.privavo.doctor.ui.user.MessageRecordActivity;
import com.privavo.doctor.ui.util.ToastTool;
import com.valvidor.doctor.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Chat with one patient (extra userId). The top bar's "更多" shows the patient menu (chat_menu); tapping a message
 * that carries a jump code opens the screen ChatManager has for it.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, EMChatManager.MessageListener {
	/**
	 * These buttons are wired to onClick in onCreate; all of them except chat_record fall into
	 * onClick's default branch.
	 */
	private static final int[] MENU_ITEMS = { R.id.chat_glucose, R.id.chat_e_record, R.id.chat_food, R.id.chat_sport,
			R.id.chat_record };
	private String toChatUsername;
	private int chatType;
	/** The patient id, sent to the patient screens as patient_id. */
	private String candyUserId;
	private View menu;
	private EditText input;
	private ListView listView;
	private MessageRecordAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		Bundle extras = getIntent().getExtras();
		toChatUsername = extras.getString("userId");
		// Defaults to 1 when the extra is absent; it is only handed on to the adapter and to
		// MessageRecordActivity.
		chatType = extras.getInt("chatType", 1);
		candyUserId = extras.getString("candyUserId");
		String title = extras.getString("title");
		setTitle(title, null);
		setLeft(this);
		setRight("更多", this);
		menu = findViewById(R.id.chat_menu);
		for (int id : MENU_ITEMS)
			findViewById(id).setOnClickListener(this);
		input = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(this);

		// Sender names for the adapter: the peer is shown under the screen title, the current user
		// under the nickname stored in the session.
		Map<String, Object> names = new HashMap<String, Object>();
		names.put(toChatUsername, title);
		names.put(EMChatManager.getInstance().getCurrentUser(), session.get("selfuser_nickname"));
		adapter = new MessageRecordAdapter(this, toChatUsername, chatType,
				EMChatManager.getInstance().getConversation(toChatUsername).getAllMessages());
		adapter.setUserMap(names);
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		// Scrolls to the newest message, the last index of the list.
		listView.setSelection(adapter.getCount() - 1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// jump returns false for a message without a registered jump_code, so tapping such
				// a row does nothing.
				ChatManager.getInstance().jump(ChatActivity.this, adapter.getItem(position), candyUserId,
						toChatUsername);
			}
		});
		// Registered last so that onMessage, which calls refresh, never runs before adapter and
		// listView are set.
		EMChatManager.getInstance().addMessageListener(this);
	}

	@Override
	protected void onDestroy() {
		EMChatManager.getInstance().removeMessageListener(this);
		super.onDestroy();
	}

	@Override
	public void onMessage(EMMessage message) {
		refresh();
	}

	private void refresh() {
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			finish();
			break;
		case R.id.right_text:
			// The same top-bar button both opens and closes the menu.
			menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_send:
			send(input.getText().toString());
			break;
		case R.id.chat_record:
			// Each menu entry hides the menu before opening its screen, so the menu is closed on
			// return.
			menu.setVisibility(View.GONE);
			startActivity(new Intent(this, MessageRecordActivity.class).putExtra("chatType", chatType)
					.putExtra("userId", toChatUsername));
			break;
		// In this chain, any id not tested first maps to SportHistoryActivity; of MENU_ITEMS that
		// leaves only chat_sport.
		default:
			// the patient screens of the menu
			Class<?> target = v.getId() == R.id.chat_glucose ? GlucoseActivity.class
					: v.getId() == R.id.chat_e_record ? ErecordActivity.class
					: v.getId() == R.id.chat_food ? FoodsHistoryActivity.class : SportHistoryActivity.class;
			menu.setVisibility(View.GONE);
			startActivity(new Intent(this, target).putExtra("patient_id", candyUserId).putExtra("hx_username",
					toChatUsername));
		}
	}

	/** Sends text (not when blank); it shows at once and is stored by the server. */
	private void send(String text) {
		// Text of only whitespace is not sent, and the input is left as it is.
		if (text.trim().length() == 0)
			return;
		EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
		msg.addBody(new TextMessageBody(text));
		msg.setTo(toChatUsername);
		EMChatManager.getInstance().sendMessage(msg, new EMCallBack() {
			@Override
			public void onSuccess() {
				refresh();
			}

			@Override
			public void onError(int code, String message) {
				// A failed send shows the library's message and still refreshes the list.
				ToastTool.showToast("发送失败：" + message);
				refresh();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// The input is cleared and the list refreshed right away, without waiting for the send
		// callback.
		input.setText("");
		refresh();
	}
}
