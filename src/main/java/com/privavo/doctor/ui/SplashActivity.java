package com.privavo.doctor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.privavo.doctor.ui.user.LoginActivity;
import com.privavo.doctor.ui.widget.SplashView;
import com.valvidor.doctor.R;

/**
 * The launcher: shows the splash picture for a moment, then the login screen.
 */
public class SplashActivity extends Activity {

	/**
	 * 1.5 s before the login screen.
	 */
	public static final long SPLASH_DELAY_MILLIS = 1500;

	/**
	 * Created with the activity on the main thread, so it posts to the main looper.
	 */
	private Handler handler = new Handler();

	private Runnable toLogin = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(SplashActivity.this, LoginActivity.class));
			// Finished so back from the login screen does not return here.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		((SplashView) findViewById(R.id.splash)).setBackground(R.drawable.splash_new);
		handler.postDelayed(toLogin, SPLASH_DELAY_MILLIS);
	}

	@Override
	protected void onDestroy() {
		// leaving early (back) must not open the login screen afterwards
		handler.removeCallbacks(toLogin);
		super.onDestroy();
	}
}
