/*
 * Builds the "me" tab, showing the signed-in user's avatar, nickname and title from the session
 * along with the installed app's version name. One click listener routes each row to its screen.
 * Every row except version check and logout first checks the session "USER" entry and sends the
 * user to login when it is absent. Version check sends a request whose answer arrives in onResult,
 * which either reports the latest version or hands update details to InstallPackage. Logout calls
 * the chat SDK. On success it clears the stored login flag, and goToLogin wipes local task data,
 * opens login and finishes the host activity.
 */
package com.privavo.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.ChatManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.SessionConfig;
import com.privavo.doctor.ui.album.AlbumActivity;
import com.privavo.doctor.ui.comment.CommentActivity;
import com.privavo.doctor.ui.db.MyTaskHandler;
import com.privavo.doctor.ui.models.User;
import com.privavo.doctor.ui.net.OnResult;
import com.privavo.doctor.ui.net.UserRequest;
import com.privavo.doctor.ui.user.ChangePasswordActivity;
import com.privavo.doctor.ui.user.FeedbackActivity;
import com.privavo.doctor.ui.user.LoginActivity;
import com.privavo.doctor.ui.user.MyInfoActivity;
import com.privavo.doctor.ui.user.VisitTimeActivity;
import com.privavo.doctor.ui.util.ImageDisplayUtils;
import com.privavo.doctor.ui.util.InstallPackage;
import com.privavo.doctor.ui.util.Session;
import com.privavo.doctor.ui.util.SharedPreferencesTool;
import com.privavo.doctor.ui.util.StringHandler;
import com.privavo.doctor.ui.util.ToastTool;
import com.valvidor.doctor.R;

import java.util.Map;

/**
 * 我的界面
 *
 */
public class MineFragment extends BaseFragment {

	private TextView versionNum;
	SimpleDraweeView my_avatar;
	TextView my_name, my_title;
	RelativeLayout mine_top;
	RelativeLayout visit_time;
	RelativeLayout change_password;
	RelativeLayout version_check;
	RelativeLayout feedbacks;
	RelativeLayout mine_album;
	Button logout;
	/**
	 * Shared session singleton, read both for the profile shown here and for the "USER" entry that
	 * gates each screen.
	 */
	Session session = Session.getSession(); // 获取单例
	private ImageView left_image;
	/**
	 * Built with the no-argument constructor, so runnables posted from the chat logout callbacks
	 * run on the looper of the thread that created the fragment, where the button may be touched.
	 */
	protected Handler handler = new Handler();

	/**
	 * Holds the last non-empty avatar path seen in initView or onResume; it is only written here.
	 */
	String avatar;
	/**
	 * Created only on first inflation; the logout success callback writes the login flag through
	 * it.
	 */
	SharedPreferencesTool spt;
	User user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls; when reused it is detached from its
		// old parent, because a view with a parent cannot be added to a new container. initView
		// and spt run only on the first inflation, so listeners and data are set once.
		if (rootView != null) {
			if (rootView.getParent() != null) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater
					.inflate(R.layout.fragment_mine, container, false);
			initView();
			Log.d("fragment", "mine-->onCreateView--request headimage");
			spt = new SharedPreferencesTool(getActivity()
					.getApplicationContext());
		}

		return rootView;
	}

	/**
	 * Reads the session user at this moment; when the user is null or a value is empty, the
	 * matching view keeps its layout default.
	 */
	private void initView() {
		user = session.getUser();
		setTitle("我", null);
		my_avatar = (SimpleDraweeView) rootView.findViewById(R.id.my_avatar);
		my_name = (TextView) rootView.findViewById(R.id.my_name);
		my_title = (TextView) rootView.findViewById(R.id.my_title);
		mine_top = (RelativeLayout) rootView.findViewById(R.id.mine_top);
		change_password = (RelativeLayout) rootView
				.findViewById(R.id.change_password);

		mine_album = (RelativeLayout) rootView.findViewById(R.id.mine_album);
		visit_time = (RelativeLayout) rootView.findViewById(R.id.visit_time);
		feedbacks = (RelativeLayout) rootView.findViewById(R.id.feedbacks);
		logout = (Button) rootView.findViewById(R.id.logout);
		left_image = (ImageView) rootView.findViewById(R.id.left_image);
		View commentView = rootView.findViewById(R.id.view_comment);
		// 版本号
		version_check = (RelativeLayout) rootView
				.findViewById(R.id.version_number);
		versionNum = (TextView) rootView.findViewById(R.id.version_number_tv);
		// getPackageVersionName returns an empty string when the package lookup fails, so the
		// label then shows nothing.
		String versionName = getPackageVersionName(getActivity());
		versionNum.setText(versionName);

		// The visit-time row is hidden, though it still gets the click listener below.
		left_image.setVisibility(View.GONE);
		visit_time.setVisibility(View.GONE);

		mine_top.setOnClickListener(listener);
		mine_album.setOnClickListener(listener);
		change_password.setOnClickListener(listener);
		visit_time.setOnClickListener(listener);
		feedbacks.setOnClickListener(listener);
		logout.setOnClickListener(listener);
		commentView.setOnClickListener(listener);
		version_check.setOnClickListener(listener);
		if (user != null) {
			if (!StringHandler.isEmpty(user.getAvatar())) {
				avatar = user.getAvatar();
				// The stored avatar value is appended to DoctorApplication.url_domain to form the
				// address that is loaded.
				ImageDisplayUtils.display(my_avatar,
						DoctorApplication.url_domain + user.getAvatar());
			}
			if (!StringHandler.isEmpty(user.getNickname())) {
				my_name.setText(user.getNickname());
			}
			if (!StringHandler.isEmpty(user.getTechtitle())) {
				my_title.setText(user.getTechtitle());
			}
		}
	}
	
	
	/**
	 * 视图组件监听器
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each guarded case checks the "USER" key of the session, not the object from getUser,
			// before opening its activity.
			switch (v.getId()) {
			case R.id.mine_top: {
				if (session.get("USER") == null) {
					goToLogin();
				} else {
					Intent intent = new Intent(getActivity(),
							MyInfoActivity.class);
					startActivity(intent);
				}
			}
				break;
			case R.id.mine_album: {
				if(session.get("USER")==null){
					goToLogin();
				}else{
					Intent intent = new Intent(getActivity(),AlbumActivity.class);
					startActivity(intent);
				}
				break;
			}
			case R.id.view_comment: {
				if (session.get("USER") == null) {
					goToLogin();
				} else {
					Intent intent = new Intent(getActivity(), CommentActivity.class);
					startActivity(intent);
				}
				break;
			}
			case R.id.visit_time: {
				if (session.get("USER") == null) {
					goToLogin();
				} else {
					Intent intent = new Intent(getActivity(),
							VisitTimeActivity.class);
					startActivity(intent);
				}
			}
				break;
			case R.id.change_password: {
				if (session.get("USER") == null) {
					goToLogin();
				} else {
					Intent intent = new Intent(getActivity(),
							ChangePasswordActivity.class);
					startActivity(intent);
				}
			}
				break;
			case R.id.feedbacks: {
				if (session.get("USER") == null) {
					goToLogin();
				} else {
					Intent intent = new Intent(getActivity(),
							FeedbackActivity.class);
					startActivity(intent);
				}
				break;
			}
			case R.id.version_number:

				// No login check here; the toast shows at once while the answer comes later
				// through onResult.
				UserRequest.check(getResources(),onResult);
				Toast.makeText(getActivity(), "正在检测新版本！", Toast.LENGTH_SHORT)
						.show();
				break;
			case R.id.logout: {
				// Disabled so repeated taps cannot start a second logout while one is pending;
				// both callbacks re-enable it.
				logout.setEnabled(false);
				logout.setText("正在登出...");
				// 调用sdk注销方法
				ChatManager.getInstance().logout(new EMCallBack() {

					@Override
					public void onSuccess() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								logout.setEnabled(true);
								logout.setText("退出登录");
							}
						});
						// 重新显示登陆页面
						spt.putBoolean(SessionConfig.IS_LOGIN, false);
						 goToLogin();

					}

					@Override
					public void onProgress(int progress, String status) {
					}

					// A failed logout only restores the button and shows a toast; session data and
					// the login flag stay as they were.
					@Override
					public void onError(int code, String message) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								logout.setEnabled(true);
								logout.setText("退出登录");
								ToastTool.showToast("退出登录失败");
							}
						});
					}
				});

			}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Code 200 requires data to hold an Integer "update". Zero means up to date; any other value
	 * requires "title", "update_url", "info" and a Boolean "force_update". These are passed to
	 * InstallPackage.install with the two button labels.
	 */
	OnResult onResult = new OnResult(){
		@Override
		public void onResult(int code, String msg, Map<String, Object> data) {
			if(code == 200){
				int update = (Integer) data.get("update");
				if(update == 0){
					Toast.makeText(getActivity(),"当前已是最新版本！",Toast.LENGTH_SHORT).show();
				}else{
					String title =  (String) data.get("title");
					String update_url = (String) data.get("update_url");
					String info =  (String) data.get("info");
					boolean force_update =(Boolean) data.get("force_update");
					InstallPackage install = new InstallPackage(getActivity());
					install.install(force_update,update_url,title,info,"立即升级","稍后升级");

				}
			}else {
				// Any non-200 code shows the server's message as given.
				Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * 退出登陆，去登陆界面
	 */
	public void goToLogin() {
		// Local task records are deleted before login opens. The host activity is then finished,
		// so going back from login does not return to this tab.
		MyTaskHandler taskHandler = new MyTaskHandler(getActivity());
		taskHandler.deleteAll();
		Intent intent_login = new Intent(getActivity()
				.getApplicationContext(), LoginActivity.class);
		startActivity(intent_login);
		getActivity().finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the avatar on every resume so a change made in the info screen appears; an empty
		// avatar keeps the layout default, as in initView.
		user = session.getUser();
		if (user != null && !StringHandler.isEmpty(user.getAvatar())) {
			avatar = user.getAvatar();
			ImageDisplayUtils.display(my_avatar,
					DoctorApplication.url_domain + user.getAvatar());
			Log.d("my_avatar",DoctorApplication.url_domain + user.getAvatar());
		}
		Log.d("fragment", "mine-->onResume");
	}


	/**
	 * 获取App版本信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getPackageVersionName(Context context) {
		// Starts empty, so a NameNotFoundException yields "" instead of null.
		String versionName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
