// Stand-in for the IM SDK's chat manager (com.easemob.chat.EMChatManager), written from its callers. It talks to the
// stub server's /im/* routes over HttpURLConnection on background threads and calls back on the main thread.
package com.easemob.chat;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.easemob.EMCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.function.Consumer;

public class EMChatManager {
	/** Told on the main thread about each message the poller adds to a conversation. */
	public interface MessageListener {
		void onMessage(EMMessage message);
	}

	private static final EMChatManager instance = new EMChatManager();
	private static String serverUrl = "";
	private final List<ConnectionListener> connectionListeners = new ArrayList<ConnectionListener>();
	private final List<MessageListener> messageListeners = new ArrayList<MessageListener>();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private volatile String currentUser;
	/** Raised by every login and logout; a poller stops once it differs from the value it started with. */
	private volatile int session;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** The IM server's base URL (the app's URL_DOMAIN, no trailing slash). */
	public static void setServerUrl(String url) {
		serverUrl = url;
	}

	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void addMessageListener(MessageListener listener) {
		messageListeners.add(listener);
	}

	public void removeMessageListener(MessageListener listener) {
		messageListeners.remove(listener);
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/** Nicknames are not kept by the server; false when no one is logged in. */
	public boolean updateCurrentUserNick(String nick) {
		// The SDK sends the nick to its server for push notices; this stub only reports whether
		// someone is logged in.
		return currentUser != null;
	}

	/** Conversations are filled by the poller that login starts. */
	public void loadAllConversations() {
	}

	public void login(final String username, String password, EMCallBack callback) {
		post("/im/login", form("username", username, "password", password), callback, data -> {
			if (data == null)
				return;
			currentUser = username;
			conversations.clear();
			poll(++session, username, data.optString("login"));
			for (ConnectionListener l : connectionListeners)
				l.onConnected();
		});
	}

	/** Logs out locally at once (the poller stops), then tells the server; callback may be null. */
	public void logout(final EMCallBack callback) {
		String user = currentUser;
		currentUser = null;
		session++;
		conversations.clear();
		if (user != null) {
			post("/im/logout", form("username", user), callback, null);
		} else if (callback != null) {
			main(callback::onSuccess);
		}
	}

	/** The messages with partner; the poller keeps adding the new ones. */
	public EMConversation getConversation(String partner) {
		EMConversation c = conversations.get(partner);
		if (c == null) {
			c = new EMConversation();
			conversations.put(partner, c);
		}
		return c;
	}

	/** Adds msg to its conversation and posts it to the server (text bodies only: the app sends nothing else). */
	public void sendMessage(final EMMessage msg, EMCallBack callback) {
		getConversation(msg.getTo()).messages.add(msg);
		String params = form("from", msg.getFrom(), "to", msg.getTo(),
				"chat_type", msg.getChatType() == EMMessage.ChatType.GroupChat ? "2" : "1",
				"type", msg.getType().name().toLowerCase(Locale.ENGLISH),
				"body", ((TextMessageBody) msg.getBody()).getMessage(), "attrs", msg.attributes.toString());
		post("/im/send", params, callback, data -> {
			if (data == null) {
				msg.status = EMMessage.Status.FAIL;
				return;
			}
			msg.setMsgId(data.optString("msg_id"));
			msg.setMsgTime(data.optLong("msg_time"));
			msg.status = EMMessage.Status.SUCCESS;
		});
	}

	/**
	 * Fetches the user's messages every second while this login lasts. The first round loads all of them; later
	 * rounds add only incoming ones, since sent ones are already in their conversation. When the server answers that
	 * the account has logged in elsewhere since (a conflict), it stops and tells the connection listeners.
	 */
	private void poll(final int mySession, final String user, final String login) {
		Thread t = new Thread(() -> {
			String after = "0";
			boolean first = true;
			while (mySession == session) {
				try {
					final JSONObject res = call("/im/messages", form("username", user, "after", after, "login", login),
							false);
					if (res.optString("msg").contains("conflict")) {
						main(() -> {
							if (mySession == session)
								for (ConnectionListener l : new ArrayList<ConnectionListener>(connectionListeners))
									l.onDisConnected(res.optString("msg"));
						});
						return;
					}
					JSONArray rows = res.getJSONObject("data").getJSONArray("msgs");
					final List<EMMessage> got = new ArrayList<EMMessage>();
					for (int i = 0; i < rows.length(); i++) {
						EMMessage m = parse(rows.getJSONObject(i));
						boolean sent = user.equals(m.getFrom());
						if (sent)
							m.direct = EMMessage.Direct.SEND;
						if (first || !sent)
							got.add(m);
						after = m.getMsgId();
					}
					first = false;
					main(() -> {
						if (mySession != session)
							return;
						for (EMMessage m : got) {
							getConversation(user.equals(m.getFrom()) ? m.getTo() : m.getFrom()).messages.add(m);
							for (MessageListener l : new ArrayList<MessageListener>(messageListeners))
								l.onMessage(m);
						}
					});
				} catch (Exception e) {
					// tried again next round
				}
				SystemClock.sleep(1000);
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private static EMMessage parse(JSONObject o) throws JSONException {
		EMMessage.Type type = EMMessage.Type.valueOf(o.getString("type").toUpperCase(Locale.ENGLISH));
		EMMessage m = EMMessage.createReceiveMessage(type);
		String body = o.optString("body");
		if (type == EMMessage.Type.TXT) {
			m.addBody(new TextMessageBody(body));
		} else if (type == EMMessage.Type.IMAGE) {
			JSONObject b = new JSONObject(body);
			ImageMessageBody ib = new ImageMessageBody();
			String thumb = b.optString("thumbnail_url");
			ib.setRemoteUrl(serverUrl + b.optString("img_url"));
			ib.setThumbnailUrl(serverUrl + (thumb.length() > 0 ? thumb : b.optString("img_url")));
			m.addBody(ib);
		} else if (type == EMMessage.Type.LOCATION) {
			JSONObject b = new JSONObject(body);
			m.addBody(new LocationMessageBody(b.optString("addr"), b.optDouble("lat"), b.optDouble("lng")));
		}
		m.setChatType(o.optInt("chat_type") == 2 ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
		m.setFrom(o.getString("from"));
		m.setTo(o.getString("to"));
		m.setMsgTime(o.getLong("msg_time"));
		m.setMsgId(o.getString("msg_id"));
		if (o.optJSONObject("attrs") != null)
			m.attributes = o.getJSONObject("attrs");
		m.status = EMMessage.Status.SUCCESS;
		return m;
	}

	/**
	 * POSTs params to path on a background thread. On the main thread, done (if any) gets the answer's data, or null
	 * on failure, then callback (if any) gets onSuccess or onError.
	 */
	private static void post(final String path, final String params, final EMCallBack callback,
			final Consumer<JSONObject> done) {
		new Thread(() -> {
			int code = -1;
			String error;
			JSONObject data = null;
			try {
				JSONObject res = call(path, params, true);
				code = res.optInt("code");
				error = res.optString("msg");
				if (code == 200)
					data = res.optJSONObject("data") != null ? res.getJSONObject("data") : new JSONObject();
			} catch (Exception e) {
				error = String.valueOf(e.getMessage());
			}
			final JSONObject result = data;
			final int c = code;
			final String msg = error;
			main(() -> {
				if (done != null)
					done.accept(result);
				if (callback == null)
					return;
				if (result != null)
					callback.onSuccess();
				else
					callback.onError(c, msg);
			});
		}).start();
	}

	private static JSONObject call(String path, String params, boolean post) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + path + (post ? "" : "?" + params))
				.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (post) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		try {
			Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
			return new JSONObject(s.hasNext() ? s.next() : "{}");
		} finally {
			in.close();
			conn.disconnect();
		}
	}

	/** A null value is sent empty (a message sent while logged out has no sender, and the server refuses it). */
	private static String form(String... pairs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2)
			sb.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
					.append(pairs[i + 1] == null ? "" : Uri.encode(pairs[i + 1]));
		return sb.toString();
	}

	/**
	 * Callbacks run on the main thread here; the SDK calls them on its own threads.
	 */
	private static void main(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
