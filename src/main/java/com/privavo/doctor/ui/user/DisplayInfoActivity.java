/*
 * Shows a local HTML page from the downloaded web package in a WebView and passes it the session's
 * bearer token, a patient id and the server domain. The page is chosen by the "id" extra and must
 * exist in the package's d_baseinfo folder. Links inside the package stay in the WebView, and any
 * other link opens in an external app. If no page is found, the WebView is left unconfigured and
 * blank.
 */
package com.privavo.doctor.ui.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.ui.BaseActivity;
import com.privavo.doctor.ui.util.Session;
import com.privavo.doctor.ui.util.SharedPreferencesTool;
import com.privavo.doctor.webzip.WebPackageManager;
import com.valvidor.doctor.R;

import java.io.File;

public class DisplayInfoActivity extends BaseActivity {
	public static String TAG = "DisplayInfoActivity";
	ImageView back;
	TextView title;
	TextView right;
	WebView web;
	int id;
	/**
	 * Set by onPageFinished and read by the save click, which waits for the page to have loaded
	 * before calling its saveinfo() script.
	 */
	boolean finished = false;
	SharedPreferencesTool spt;
	Session session = Session.getSession();
	
	private String patient_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mine_display);

		spt = new SharedPreferencesTool(this);

		init();
	}

	public void init() {
		Intent intent = getIntent();
		// With no "id" extra the value defaults to 1, so the index page and the electronic-record
		// title are used.
		id = intent.getIntExtra("id", 1);
		
		// May be null when the caller omits it, and is then sent to the page as the text "null".
		patient_id = intent.getStringExtra("patient_id");
		
		back = (ImageView) findViewById(R.id.left_image);
		title = (TextView) findViewById(R.id.top_title);
		right = (TextView) findViewById(R.id.right_text);
		
		right.setText("保存");
		// The save control is hidden, although it is still wired to the listener.
		right.setVisibility(View.GONE);
		right.setOnClickListener(listener);
		back.setOnClickListener(listener);
		

		web = (WebView) findViewById(R.id.web);

		setTitle(id);

		String path = getHtmlPath(id);
		Log.d(TAG, "对应的HTML文件在本地的路径是：" + path);
		// A null path means the folder could not be listed or the file was not found; the WebView
		// is then never set up or loaded.
		if (path != null) {
			web.getSettings().setJavaScriptEnabled(true);

			web.setWebViewClient(new WebViewClient() {
				// 重写 WebViewClient 类中的 shouldOverrideUrlLoading(WebView view, String url) 方法，
				// 点击网页包里的链接后仍旧在本应用中显示目标网页，其他网址交给浏览器打开
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Only file URLs under the web package's HTML folder load in place; for
					// example, a link to a page in that folder stays here, while an https link
					// goes to ACTION_VIEW.
					if (url.startsWith("file://" + WebPackageManager.getInstance().getWebHtmlDirPath() + "/")) {
						view.loadUrl(url);
					} else {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
					// Returning true tells the WebView this method has handled the URL in both
					// branches.
					return true;
				}

				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					Log.d("webView", "errorCode:" + errorCode + ",description:"
							+ description + ",failingUrl:" + failingUrl);
				}
				
				

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

					finished = true;
				}

			});
			
			web.setWebChromeClient(new WebChromeClient(){
				@Override
				public boolean onJsAlert(WebView view, String url, String message,
						JsResult result) {
					return super.onJsAlert(view, url, message, result);
				}
			});
			
			// Makes this activity's JavaScript-interface methods callable from page scripts under
			// the name js2Android.
			web.addJavascriptInterface(this, "js2Android");

			// String.valueOf turns a missing token into "null", which is then put into the query
			// string.
			String bearer = String.valueOf(session.get("bearer_token"));
			Log.d("DisplayInfoActivity", "patient_id:"+patient_id);
			String url = "file://" + path + "?bearer_token=" + bearer+"&patient_id="+patient_id +  "&get_url="+DoctorApplication.url_domain+"/";
			web.loadUrl(url);
		}

	}

	/**
	 * Maps id 1 to index.html and id 2 to g.html in the d_baseinfo folder, and returns the
	 * absolute path of the match. Any other id, or a missing file, returns null.
	 */
	public String getHtmlPath(int id) {
		String dir = WebPackageManager.getInstance().getWebHtmlDirPath();
		htmlDir = dir + "/d_baseinfo/";
		File file = new File(htmlDir);
		File[] files = file.listFiles();
		Log.d("dir", htmlDir + "," + (files == null));
		// listFiles returns null when the folder does not exist or cannot be read.
		if (files == null)
			return null;
		switch (id) {
		case 1:
			for (File f : files) {
				if (f.getName().equals("index.html")) {
					return f.getAbsolutePath();
				}
			}
			break;
		case 2:
			for (File f : files) {
				if (f.getName().equals("g.html")) {
					return f.getAbsolutePath();
				}
			}
			break;
		}
		return null;
	}

	/**
	 * Holds the last folder searched by getHtmlPath; it is rebuilt on every call.
	 */
	String htmlDir;

	/**
	 * Ids other than 1 and 2 leave the title text as the layout set it.
	 */
	public void setTitle(int id) {

		switch (id) {
		case 1:
			this.title.setText("电子档案");
			break;
		case 2:
			this.title.setText("血糖");
			break;
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			case R.id.right_text:
				//save
				while (!finished);
				web.loadUrl("javascript:saveinfo()");
				
	            break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

}
