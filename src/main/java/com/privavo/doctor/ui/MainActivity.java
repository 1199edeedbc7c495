/*
 * Hosts the three tab fragments in R.id.container. They are created on first selection and then
 * hidden or shown, never replaced. Each fragment carries the tag "tab" plus its index, so a
 * re-created activity finds the existing ones in the fragment manager. A receiver for the
 * chat-conflict broadcast is registered in onCreate and unregistered in onDestroy. The web
 * packages are downloaded only on a fresh start.
 */
package com.privavo.doctor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.privavo.doctor.Constant;
import com.privavo.doctor.SessionConfig;
import com.privavo.doctor.ui.user.LoginActivity;
import com.privavo.doctor.ui.util.ToastTool;
import com.privavo.doctor.webzip.WebPackageManager;
import com.valvidor.doctor.R;

/**
 * The main screen after login: the tabs 患者, 发现 and 我 over one fragment container.
 */
public class MainActivity extends BaseActivity {

	/**
	 * The four arrays run parallel, indexed by tab: 0 patients, 1 discover, 2 mine.
	 */
	private static final int[] TAB_IDS = { R.id.menu_patient, R.id.menu_discover, R.id.menu_mine };
	private static final int[] ICON_IDS = { R.id.menu_patient_icon, R.id.menu_discover_icon, R.id.menu_mine_icon };
	private static final int[] ICON_SELECTED = { R.drawable.menu_patient_s, R.drawable.menu_discover_s, R.drawable.menu_mine_s };
	private static final int[] ICON_NORMAL = { R.drawable.menu_patient_uns, R.drawable.menu_discover_uns, R.drawable.menu_mine_uns };

	private BaseFragment[] fragments = new BaseFragment[3];
	/**
	 * -1 means no tab is shown yet, so the first selectTab(0) takes the transaction path instead
	 * of refresh.
	 */
	private int current = -1;

	/**
	 * The account logged in on another device: back to the login form, without the automatic login.
	 */
	private BroadcastReceiver conflictReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			spt.putBoolean(SessionConfig.IS_LOGIN, false);
			ToastTool.showToast("您的账号已在其他设备登录");
			startActivity(new Intent(MainActivity.this, LoginActivity.class));
			// Finishing stops this screen from being reached with Back after the login form opens.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < TAB_IDS.length; i++) {
			// after a re-creation the fragment manager has kept the tabs
			fragments[i] = (BaseFragment) fm.findFragmentByTag("tab" + i);
			final int index = i;
			findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(index);
				}
			});
		}
		selectTab(0);
		IntentFilter filter = new IntentFilter(Constant.ACTION_EMCHAT_ON_CONFLICT);
		// RECEIVER_NOT_EXPORTED, which keeps other apps from sending to the receiver, exists from
		// API 33; older versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(conflictReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(conflictReceiver, filter);
		}
		// A non-null bundle means a re-creation, so the download starts only once per fresh
		// launch.
		if (savedInstanceState == null) {
			WebPackageManager.getInstance().downloadAllWebZip();
		}
	}

	/**
	 * Shows the tab's fragment and hides the others; the tab already shown is refreshed instead.
	 */
	private void selectTab(int index) {
		if (index == current) {
			fragments[index].refresh();
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Only the fragments created so far are hidden; null slots are tabs never opened.
		for (int i = 0; i < fragments.length; i++) {
			if (i != index && fragments[i] != null) {
				ft.hide(fragments[i]);
			}
		}
		if (fragments[index] == null) {
			fragments[index] = newTab(index);
			ft.add(R.id.container, fragments[index], "tab" + index);
		} else {
			ft.show(fragments[index]);
		}
		// The commit may run after the state has been saved; the change is then lost if the
		// activity is restored.
		ft.commitAllowingStateLoss();
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(i == index);
			((ImageView) findViewById(ICON_IDS[i])).setImageResource(i == index ? ICON_SELECTED[i] : ICON_NORMAL[i]);
		}
		current = index;
	}

	/**
	 * Index 2, and any other index, gives MineFragment.
	 */
	private BaseFragment newTab(int index) {
		switch (index) {
		case 0:
			return new PatientFragment();
		case 1:
			return new DiscoverFragment();
		default:
			return new MineFragment();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(conflictReceiver);
		super.onDestroy();
	}
}
