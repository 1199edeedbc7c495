// Stand-in for the IM SDK's image message body (com.easemob.chat.ImageMessageBody); URLs are absolute.
package com.easemob.chat;

public class ImageMessageBody extends MessageBody {
	private String remoteUrl;
	private String thumbnailUrl;

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
}
