// Stands in for dhroid's INetAdapter: an adapter that loads its rows from the network.
package net.duohuo.dhroid.adapter;

import net.duohuo.dhroid.net.Response;

public interface INetAdapter {
	interface LoadSuccessCallBack {
		void callBack(Response response);
	}

	void refresh();

	void showNext();

	void setOnLoadSuccess(LoadSuccessCallBack callBack);
}
