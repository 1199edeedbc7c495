// Stand-in for the IM SDK's operation callback (com.easemob.EMCallBack), written from its callers.
package com.easemob;

/** Result of an IM operation; the stand-in delivers it on the main thread. */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
