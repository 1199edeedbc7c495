/*
 * Adapts a list of chat messages to a ListView, with six row layouts: sent or received, each as
 * text, image or location. getItemViewType computes the index into LAYOUTS, and getView inflates
 * that layout only when no recycled view is passed. It then fills the time, the sender name
 * through nameOf and the user map, and the body chosen by the type modulo 3. The message list is
 * kept as given, and setUserMap swaps the name map and redraws.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvidor.doctor.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a live message list: received messages on the left, the user's own sent ones on the right, each with the
 * sender's name and the time.
 */
public class MessageRecordAdapter extends BaseAdapter {
	/** Sent text, image, location, then the received ones; the view type is the index. */
	private static final int[] LAYOUTS = { R.layout.row_sent_message, R.layout.row_sent_picture,
			R.layout.row_sent_location, R.layout.row_received_message, R.layout.row_received_picture,
			R.layout.row_received_location };
	private final LayoutInflater inflater;
	private final List<EMMessage> messages;
	private Map<String, Object> userMap = new HashMap<String, Object>();
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public MessageRecordAdapter(Context context, String toChatUsername, int chatType, List<EMMessage> messages) {
		this.inflater = LayoutInflater.from(context);
		this.messages = messages;
	}

	/**
	 * Sender names by chat user name: a value is the name itself or a map holding "name" (as the chat user info
	 * request answers).
	 */
	public void setUserMap(Map<String, Object> userMap) {
		this.userMap = userMap;
		// Rows already on screen are redrawn so they pick up the new names.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public EMMessage getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Six view types make ListView recycle a row only into a row of the same layout, which
		// getView relies on when it reuses convertView unchecked.
		return LAYOUTS.length;
	}

	@Override
	public int getItemViewType(int position) {
		EMMessage msg = getItem(position);
		// Any type other than image or location, such as text or voice, gets kind 0. Example: a
		// received image gives kind 1, plus 3, so type 4, which is row_received_picture.
		int kind = msg.getType() == EMMessage.Type.IMAGE ? 1 : msg.getType() == EMMessage.Type.LOCATION ? 2 : 0;
		return msg.direct == EMMessage.Direct.RECEIVE ? kind + 3 : kind;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EMMessage msg = getItem(position);
		int type = getItemViewType(position);
		if (convertView == null)
			convertView = inflater.inflate(LAYOUTS[type], parent, false);
		((TextView) convertView.findViewById(R.id.timestamp)).setText(sdf.format(new Date(msg.getMsgTime())));
		((TextView) convertView.findViewById(R.id.tv_userid)).setText(nameOf(msg.getFrom()));
		// type % 3 recovers the kind; for example 4 % 3 = 1 is the image layout.
		if (type % 3 == 1) {
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_sendPicture);
			ImageLoader.getInstance().displayImage(((ImageMessageBody) msg.getBody()).getThumbnailUrl(), image);
		} else if (type % 3 == 2) {
			((TextView) convertView.findViewById(R.id.tv_location))
					.setText(((LocationMessageBody) msg.getBody()).getAddress());
		} else {
			// A text-layout row whose body is not text shows [语音] for voice and nothing otherwise.
			String text = msg.getBody() instanceof TextMessageBody ? ((TextMessageBody) msg.getBody()).getMessage()
					: msg.getType() == EMMessage.Type.VOICE ? "[语音]" : "";
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(text);
		}
		return convertView;
	}

	/**
	 * A map value with a non-null "name" wins, then a String value, else the raw user name. For
	 * example, an unmapped "u1" shows as "u1".
	 */
	private String nameOf(String username) {
		Object info = userMap.get(username);
		if (info instanceof Map && ((Map<?, ?>) info).get("name") != null)
			return String.valueOf(((Map<?, ?>) info).get("name"));
		return info instanceof String ? (String) info : username;
	}
}
