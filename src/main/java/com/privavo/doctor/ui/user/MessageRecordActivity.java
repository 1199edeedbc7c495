/*
 * Shows the chat history of one conversation, loaded page by page from the app's own server, and
 * turns each record into an EMMessage for MessageRecordAdapter. onCreate reads the chat type and
 * partner id from the intent, builds the adapter around the shared messages list, and requests the
 * first page; each pull-down requests the page keyed by firstMsgId. Each successful response is
 * parsed, converted by createMsg, and prepended to messages. Senders not seen before are looked up
 * through UserRequest.getHxUserInfo, and the result feeds the adapter's user map. isLoading keeps
 * a second request from starting while one is in flight, and the server's remain count decides
 * whether pull-down stays enabled.
 */
package com.privavo.doctor.ui.user;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.ChatManager;
import com.easemob.chatuidemo.adapter.MessageRecordAdapter;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privavo.doctor.ui.BaseActivity;
import com.privavo.doctor.ui.net.OnResult;
import com.privavo.doctor.ui.net.UserRequest;
import com.privavo.doctor.ui.util.Session;
import com.privavo.doctor.ui.util.YJKLocationMsg;
import com.privavo.doctor.ui.util.YJKMsg;
import com.privavo.doctor.ui.util.YJKMsgImageInfo;
import com.privavo.doctor.ui.widget.pullrefresh.PullToRefreshBase;
import com.privavo.doctor.ui.widget.pullrefresh.PullToRefreshListView;
import com.valvidor.doctor.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageRecordActivity extends BaseActivity {
	/**
	 * Shared session; it supplies the bearer token and also receives the merged user map under
	 * "BaseUser".
	 */
	Session session = Session.getSession();
	private ImageView back;
	private TextView title;
	/**
	 * Holds CHATTYPE_SINGLE or CHATTYPE_GROUP from the intent; createMsg treats every value other
	 * than 1 as a group chat.
	 */
	private int chatType;
	private String toChatUsername;
	/**
	 * Set when a request is sent and cleared in onFailure or in the finally block of onSuccess;
	 * while it is set, a pull-down only closes the indicator.
	 */
	private boolean isLoading;
	private boolean canPullRefresh;
	public MessageRecordAdapter adapter;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	private String token = "";
	/**
	 * Id of the earliest message shown, sent as from_hx_msgid; it is empty for the first request
	 * and then taken from the head of each loaded page.
	 */
	private String firstMsgId = "";
	private final int pagesize = 10;
	/**
	 * Handed to the adapter in init and then grown in place; every insert is followed by
	 * notifyDataSetChanged.
	 */
	List<EMMessage> messages = new ArrayList<EMMessage>();
	/**
	 * Every sender met on any page so far, so each sender is queued for a user info lookup only
	 * once.
	 */
	private List<String> userNameList = new ArrayList<String>();
	/**
	 * Senders first met on the current page, each followed by "|"; reset at the start of each
	 * successful response.
	 */
	private String newUsernames = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_record);
		// Both extras are required; getExtras() returning null would throw here.
		chatType = getIntent().getExtras().getInt("chatType");
		toChatUsername = getIntent().getExtras().getString("userId");
		// init must run first because it creates the adapter that initPullToRefresh attaches, and
		// it reads the token that loadHistoryMsg sends.
		init();
		initPullToRefresh();
		loadHistoryMsg();
	}

	public void init() {
		back = (ImageView) findViewById(R.id.left_image);
		title = (TextView) findViewById(R.id.top_title);
		title.setText("消息记录");
		back.setOnClickListener(listener);
		token = String.valueOf(session.get("bearer_token"));
		adapter = new MessageRecordAdapter(this, toChatUsername, chatType, messages);
	}

	private void initPullToRefresh() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullToRefreshListView.setPullRefreshEnabled(true);
		// 设置不支持上拉加载  
		pullToRefreshListView.setPullLoadEnabled(false);

		// With pull-up and scroll loading off, only a pull-down fetches more history.
		pullToRefreshListView.setScrollLoadEnabled(false);
		listView = pullToRefreshListView.getRefreshableView();
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setAdapter(adapter);
		initListener();
	}

	private void initListener() {

		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Each pull-down asks for the next page, starting from firstMsgId.
				loadHistoryMsg();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up is disabled, so if this is reached it only closes the indicator.
				pullToRefreshListView.onPullUpRefreshComplete();
			}

		});

	}

	private void loadHistoryMsg() {
		if (isLoading) {
			// A request is already running, so the indicator is closed at once instead of spinning
			// until that request ends.
			pullToRefreshListView.onPullDownRefreshComplete();
		} else {
			loadMsgFromYJKServer(firstMsgId, pagesize);
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			}
		}

	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_message_record, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Posts a form with the token, the partner, the start id, the chat type and the page limit;
	 * the pagesize parameter shadows the field of the same name.
	 */
	void loadMsgFromYJKServer(String msg_id, int pagesize) {
		isLoading = true;
		String url = ChatManager.url_domain + "/is_api/api_get_hx_msg_history/";
		RequestParams params = new RequestParams();
		Log.d("loadMsgFromYJKServer", "hx_msgid: " + msg_id);
		params.addBodyParameter("bearer_token", token);
		params.addBodyParameter("to_hxusers", toChatUsername);
		params.addBodyParameter("from_hx_msgid", msg_id);
		params.addBodyParameter("chat_type", "" + chatType);
		params.addBodyParameter("limit", String.valueOf(pagesize));
		params.addBodyParameter("get_related", "1");

		Log.i("dbg1", "______msg_id________" + msg_id);
		Log.i("dbg2", "toChatUsername【" + toChatUsername + "】");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String errorMsg) {
				// Clearing isLoading lets a later pull-down retry; firstMsgId is unchanged, so the
				// same page is asked for again.
				pullToRefreshListView.onPullDownRefreshComplete();
				error.printStackTrace();
				isLoading = false;
			}

			@Override
			public void onSuccess(ResponseInfo<String> value) {
				try {
					// Reset before parsing so that only senders new on this page are sent for
					// lookup.
					newUsernames = "";
					JSONObject json = new JSONObject(value.result);
					int code = json.getInt("code");
					// Any other code leaves the list unchanged; the finally block still closes the
					// indicator.
					if (code == 200) {
						JSONObject data = json.optJSONObject("data");
						// optInt gives 0 when remain is absent, which disables pull-down further
						// below.
						int remain = data.optInt("remain");
						JSONArray msgs = data.optJSONArray("msgs");
						String myhxuser = EMChatManager.getInstance().getCurrentUser();
						List<EMMessage> myMessages = new ArrayList<EMMessage>(pagesize);
						int loadCount = 0;
						Gson gson = new Gson();
						// The server returns newest first; walk backwards so the list is oldest first
						for (int i = msgs.length() - 1; i > -1; i--) {
							String mstr = msgs.optString(i);
							YJKMsg yjkMsg = gson.fromJson(mstr, YJKMsg.class);
							if (yjkMsg != null) {
								// Converts seconds to milliseconds, e.g. 1500000000 becomes
								// 1500000000000, the unit Timestamp and setMsgTime take.
								yjkMsg.msg_time = yjkMsg.msg_time * 1000;
								Timestamp ts = new Timestamp(yjkMsg.msg_time);
								Log.i("dbg", "___________________________________________________________________________________");
								Log.i("dbg", "1YJKMsg_hx_msgid【" + yjkMsg.hx_msgid + "】");
								Log.i("dbg", "2YJKMsg_msg_content【" + yjkMsg.msg_content + "】");
								Log.i("dbg", "3YJKMsg_msg_time【" + " =" + sdf.format(ts) + "】");
								Log.i("dbg", "4YJKMsg_from_hxuser【 " + yjkMsg.from_hxuser + "】");
								Log.i("dbg", "5YJKMsg_to_hxuser【 " + yjkMsg.to_hxuser + "】");
								Log.i("dbg", "6YJKMsg_msg_ext【 " + yjkMsg.msg_ext + "】");
								Log.i("dbg", "___________________________________________________________________________________");

								EMMessage emmsg = createMsg(yjkMsg, myhxuser);
								Log.i("dbg", "user" + myhxuser);
								Log.i("dbg", "user" + toChatUsername);
								if (emmsg != null) {

									myMessages.add(emmsg);
									loadCount++;
								}
							}
						}
						if (loadCount > 0) {
							// After the reversed walk the first element is the oldest message of
							// this page, so its id becomes the start of the next request.
							firstMsgId = myMessages.get(0).getMsgId();
							// Prepending keeps the whole list oldest first, e.g. shown [m11..m20]
							// plus page [m1..m10] gives [m1..m20].
							messages.addAll(0, myMessages);
							pullToRefreshListView.onPullDownRefreshComplete();
							adapter.notifyDataSetChanged();
							if (newUsernames.length() > 0) {
								// Drops the trailing separator, e.g. "a|b|" becomes "a|b".
								String str = newUsernames.substring(0, newUsernames.length() - 1);
								UserRequest.getHxUserInfo(str, onResult);
							}
						}

						// Set on every successful response, so pull-down is switched back on
						// whenever the server again reports remaining messages.
						if (remain <= 0) {
							pullToRefreshListView.setPullRefreshEnabled(false);
						} else {
							pullToRefreshListView.setPullRefreshEnabled(true);
						}

					}
				} catch (JSONException e) {
					pullToRefreshListView.onPullDownRefreshComplete();
					e.printStackTrace();
				} finally {
					// The finally block runs after every outcome of parsing, so isLoading is
					// always cleared once a response arrives.
					pullToRefreshListView.onPullDownRefreshComplete();
					isLoading = false;
				}
			}
		});
	}

	/**
	 * Maps msg_content_type to a message type and body: 2 gives a text body, 3 an image body and 6
	 * a location body, each built from msg_content. 1, 4 and 5 set only a type. The direction is
	 * set from the sender, and every new sender is recorded for lookup.
	 */
	private EMMessage createMsg(YJKMsg yjkmsg, String myhx_username) {

		EMMessage msg = null;
		Gson gson = new Gson();
		if (yjkmsg != null) {
			EMMessage.Type msgType = null;
			MessageBody body = null;
			switch (yjkmsg.msg_ext.msg_content_type) {
			case 1:
				msgType = EMMessage.Type.VOICE;
				break;
			case 2:
				msgType = EMMessage.Type.TXT;
				body = new TextMessageBody(yjkmsg.msg_content);
				break;
			case 3:
				msgType = EMMessage.Type.IMAGE;
				final ImageMessageBody imb = new ImageMessageBody();
				Log.d("图片消息", yjkmsg.msg_content);
				final YJKMsgImageInfo ii = gson.fromJson(yjkmsg.msg_content, YJKMsgImageInfo.class);
				// Image paths are relative to url_domain; when thumbnail_url is null or empty, the
				// full image URL is used as the thumbnail.
				imb.setRemoteUrl(ChatManager.url_domain + ii.img_url);
				if (ii.thumbnail_url != null && ii.thumbnail_url.length() > 0) {
					imb.setThumbnailUrl(ChatManager.url_domain + ii.thumbnail_url);
				} else {
					imb.setThumbnailUrl(ChatManager.url_domain + ii.img_url);
				}
				body = imb;
				break;
			case 4:
				msgType = EMMessage.Type.TXT;
				break;
			case 5:
				msgType = EMMessage.Type.TXT;
				break;
			case 6:
				msgType = EMMessage.Type.LOCATION;
				YJKLocationMsg locMsg = gson.fromJson(yjkmsg.msg_content, YJKLocationMsg.class);
				body = new LocationMessageBody(locMsg.addr, locMsg.lat, locMsg.lng);
				break;
			}
			// Messages from the current user become send messages and all others receive
			// messages, in a group chat as well as with a single partner.
			if (yjkmsg.from_hxuser.equals(myhx_username)) {
				msg = EMMessage.createSendMessage(msgType);
			} else {
				msg = EMMessage.createReceiveMessage(msgType);
			}
			msg.setChatType(chatType == CHATTYPE_SINGLE ? EMMessage.ChatType.Chat : EMMessage.ChatType.GroupChat);
			msg.addBody(body);
			msg.setFrom(yjkmsg.from_hxuser);
			msg.setTo(yjkmsg.to_hxuser);
			msg.setMsgTime(yjkmsg.msg_time);
			// Marked SUCCESS because these messages come from stored server history.
			msg.status = EMMessage.Status.SUCCESS;
			// The server's id becomes the message id, which is what firstMsgId later reads back.
			msg.setMsgId(yjkmsg.hx_msgid);
			// Collect senders not seen yet as a "|"-separated list for the user info lookup
			if (!userNameList.contains(yjkmsg.from_hxuser)) {
				userNameList.add(yjkmsg.from_hxuser);
				newUsernames += yjkmsg.from_hxuser + "|";
			}
		}
		return msg;
	}

	/**
	 * Used only to format message times for logging.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private boolean haveMoreHistoryData = true;

	/**
	 * Grows across pages; each lookup result is merged in, not swapped in.
	 */
	Map<String, Object> userMap = new HashMap<String, Object>();
	OnResult onResult = new OnResult() {

		@Override
		public void onResult(int code, String msg, Map<String, Object> data) {
			// The returned users are merged into the map of the earlier pages, kept in the session
			// and the adapter.
			if (code == 200 && data != null) {
				userMap.putAll(data);
				session.put("BaseUser", userMap);
				adapter.setUserMap(userMap);
			}
		}
	};

}
