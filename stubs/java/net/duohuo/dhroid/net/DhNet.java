// Stands in for dhroid's DhNet: a GET with the params as query string (null values dropped) run on a
// background thread; the NetTask gets the Response on the main thread. Good bodies are kept in memory
// per URL+params for the cache policies.
package net.duohuo.dhroid.net;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import net.duohuo.dhroid.net.cache.CachePolicy;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DhNet {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Map<String, String> CACHE = new ConcurrentHashMap<String, String>();

	private String url;
	private String method = "GET";
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();
	private CachePolicy cachePolicy = CachePolicy.POLICY_NOCACHE;

	public DhNet() {
	}

	public DhNet(String url) {
		this.url = url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void addParam(String name, Object value) {
		params.put(name, value);
	}

	public void useCache(CachePolicy cachePolicy) {
		this.cachePolicy = cachePolicy;
	}

	public void doGet(NetTask task) {
		execute(task, null);
	}

	/** As doGet, with a progress dialog shown until the answer is handed over. */
	public void doGetInDialog(NetTask task) {
		execute(task, ProgressDialog.show(task.context, null, "请稍候..."));
	}

	private void execute(final NetTask task, final Dialog dialog) {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (e.getValue() == null) continue;
				query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(e.getValue().toString(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		final String target = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
		final Handler main = new Handler(Looper.getMainLooper());
		final String cached = cachePolicy == CachePolicy.POLICY_NOCACHE ? null : CACHE.get(target);
		if (cachePolicy == CachePolicy.POLICY_CACHE_AndRefresh && cached != null) {
			main.post(() -> task.doInUI(new Response(cached), 0));
		}
		EXECUTOR.execute(() -> {
			String body = null;
			boolean ok = false;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				conn.setRequestMethod(method);
				ok = conn.getResponseCode() / 100 == 2;
				InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
				if (in != null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
					in.close();
					body = out.toString("UTF-8");
				}
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (ok && cachePolicy != CachePolicy.POLICY_NOCACHE) CACHE.put(target, body);
			if (!ok && cachePolicy == CachePolicy.POLICY_ON_NET_ERROR && cached != null) body = cached;
			// With CACHE_AndRefresh an unchanged body was already handed over from the cache.
			final boolean repeat = cachePolicy == CachePolicy.POLICY_CACHE_AndRefresh && cached != null
					&& cached.equals(body);
			final String result = body;
			main.post(() -> {
				if (dialog != null) dialog.dismiss();
				if (!repeat) task.doInUI(new Response(result), 0);
			});
		});
	}
}
