// Stands in for dhroid's NetTask: doInUI runs on the main thread after each request, failed ones too.
package net.duohuo.dhroid.net;

import android.content.Context;

public abstract class NetTask {
	final Context context;

	public NetTask(Context context) {
		this.context = context;
	}

	public abstract void doInUI(Response response, Integer transfer);
}
