// Stand-in for the IM SDK's location message body (com.easemob.chat.LocationMessageBody).
package com.easemob.chat;

/** Only the address is shown by the app; the coordinates are not kept. */
public class LocationMessageBody extends MessageBody {
	private final String address;

	public LocationMessageBody(String address, double latitude, double longitude) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
