/*
 * Sets up process-wide services once at startup: crash reporting, the server domain from manifest
 * meta-data, the chat manager and its code-to-screen mapping, two image libraries, a dependency
 * binding, and listeners for network and chat connection changes. Network state lands in the
 * static hasNetwork flag, which onResultCallback consults before handing results on. Chat
 * connection events become broadcasts carrying the action strings from Constant. The domain is
 * read before the chat manager is initialized because it is passed in.
 */
package com.privavo.doctor;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.ChatManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privavo.doctor.crashreport.SentryReport;
import com.privavo.doctor.ui.msg.AdviseActivity;
import com.privavo.doctor.ui.msg.ErecordActivity;
import com.privavo.doctor.ui.msg.GlucoseActivity;
import com.privavo.doctor.ui.msg.HbAlcActivity;
import com.privavo.doctor.ui.msg.PressureActivity;
import com.privavo.doctor.ui.net.HttpHandler;
import com.privavo.doctor.ui.net.OnResult;
import com.privavo.doctor.ui.util.SharedPreferencesTool;
import com.privavo.doctor.utils.AdapterValueFix;

import java.util.Map;

import net.duohuo.dhroid.Dhroid;
import net.duohuo.dhroid.adapter.ValueFix;
import net.duohuo.dhroid.ioc.Instance;
import net.duohuo.dhroid.ioc.Ioc;

public class DoctorApplication extends Application{

	public static final String NONETSTR = "当前网络不可用，请检查网络设置！";
	/**
	 * Handed to callbacks in place of the real code whenever hasNetwork is false, paired with
	 * NONETSTR.
	 */
	public static final int NONET_RET_CODE = 500; 
	
	public static Context applicationContext;
    private static DoctorApplication instance;
    /**
     * Empty until onCreate reads URL_DOMAIN from the manifest, and stays empty if the package
     * lookup fails; screens prefix image paths with it.
     */
    public static String url_domain ="";
    public static String currentUserNick = "";
    /**
     * Starts false and is only updated by checkNetwork, so it reads false until the connectivity
     * receiver first fires.
     */
    public static boolean hasNetwork = false;
    private boolean haveEmChatDisConnectedEvent;

	@Override
	public void onCreate() {
		// The static handles are set first so anything started below can already reach the context
		// and getInstance().
		applicationContext = this;
		instance = this;
		super.onCreate();
		SentryReport.registerSentry(getApplicationContext());
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			url_domain = appInfo.metaData.getString("URL_DOMAIN");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Dhroid.init(this);
		ChatManager.getInstance().initialize(getApplicationContext(), url_domain);
		// Registers one screen per negative code, -2001 through -2005, with the chat manager.
		ChatManager.getInstance().setJumpToActivity(-2001, GlucoseActivity.class);
		ChatManager.getInstance().setJumpToActivity(-2002, PressureActivity.class);
		ChatManager.getInstance().setJumpToActivity(-2003, ErecordActivity.class);
		ChatManager.getInstance().setJumpToActivity(-2004, HbAlcActivity.class);
		ChatManager.getInstance().setJumpToActivity(-2005, AdviseActivity.class);
		initImageLoader();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionReceiver, intentFilter);
		spt = new SharedPreferencesTool(this);
		Ioc.bind(AdapterValueFix.class).to(ValueFix.class).scope(
				Instance.InstanceScope.SCOPE_SINGLETON);
		setEMChatConnectionListener();
		Fresco.initialize(this);
	}

	public static DoctorApplication getInstance() {
		return instance;
	}

	private void initImageLoader() {

		// Three loader threads at priority NORM_PRIORITY - 2 (5 - 2 = 3); memory cache 5*1024*1024
		// = 5,242,880 bytes, disk cache 50 MB capped at 100 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(5*1024*1024).diskCacheSize(50*1024*1024) 
				.diskCacheFileCount(100)
				.build();

		ImageLoader.getInstance().init(config);
	}
	
	public void logout(final EMCallBack emCallBack){
		ChatManager.getInstance().logout(emCallBack);
	}

	public void checkNetwork() {
		if (!HttpHandler.isNetworkConnected(getApplicationContext())) {
			Log.i("connectionReceiver", "unconnect");
			hasNetwork =false;
		}else{	
			hasNetwork = true;
		}
	}
	
	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			checkNetwork();
		}
	};
	SharedPreferencesTool spt;

	/**
	 * Passes the result through unchanged while hasNetwork is true; otherwise the given code, msg
	 * and data are dropped and onResult gets 500, NONETSTR and null, so a 200 success becomes 500
	 * when offline.
	 */
	public static void onResultCallback(int code, String msg, Map<String, Object> data, OnResult onResult) {
		if (hasNetwork) {
			onResult.onResult(code, msg, data);
		} else {
			onResult.onResult(NONET_RET_CODE, NONETSTR, null);
		}
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		unregisterReceiver(connectionReceiver);
	}

	private void setEMChatConnectionListener()
	{
		// A disconnect whose error text contains "conflict" is treated as the account signed in
		// elsewhere: chat is logged out, the flag is set and a conflict broadcast goes out; any
		// other disconnect, including a null error, only broadcasts the disconnected action.
		EMChatManager.getInstance().addConnectionListener(new ConnectionListener() {

			@Override
			public void onDisConnected(String errorString) {
				// 账号在其他设备登录
				if (errorString != null && errorString.contains("conflict")) {
					ChatManager.getInstance().logout();
					haveEmChatDisConnectedEvent = true;
					Intent intent = new Intent();
					intent.setAction(Constant.ACTION_EMCHAT_ON_CONFLICT);
					sendBroadcast(intent);
				} else {
					Intent intent = new Intent();
					intent.setAction(Constant.ACTION_EMCHAT_ON_DISCONNECTED);
					sendBroadcast(intent);
				}
			}
			@Override
			public void onConnected() {
				Intent intent = new Intent();
				intent.setAction(Constant.ACTION_EMCHAT_ON_CONNECTED);
				sendBroadcast(intent);
			}
			@Override
			public void onReConnecting() {
				
			}
			@Override
			public void onReConnected() {
				// Reconnection sends the same action as a first connection, so receivers cannot
				// tell the two apart.
				Intent intent = new Intent();
				intent.setAction(Constant.ACTION_EMCHAT_ON_CONNECTED);
				sendBroadcast(intent);
			}
			@Override
			public void onConnecting(String s) {

			}
		});

	}
	
	public void setHaveEmChatDisConnectedEvent(boolean haveEmChatDisConnectedEvent){
		this.haveEmChatDisConnectedEvent = haveEmChatDisConnectedEvent;
	}

}
