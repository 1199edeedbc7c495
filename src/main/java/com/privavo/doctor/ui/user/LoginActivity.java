/*
 * Logs a doctor in. First it calls UserRequest.login, then logs in to the chat server
 * (EMChatManager), then opens MainActivity. The form is prefilled from the last saved credentials.
 * A login can start from the submit button, from init when the saved IS_LOGIN flag is true, from
 * onNewIntent extras, or from phone and password entries left in the session and read in onResume.
 * A successful server login saves the credentials and login flag, and puts the chat identity into
 * the session. A progress dialog then covers the chat login and the loading of groups,
 * conversations and, for users outside a doctor team, the patient list. Every failure path calls
 * resetSubmitButton so the user can try again. The back key must be pressed twice within
 * Constant.EXIT_APP_DELAY_MILLIS to send the app to the background.
 */
package com.privavo.doctor.ui.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.domain.Doctor;
import com.easemob.chatuidemo.domain.Patient;
import com.privavo.doctor.Constant;
import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.SessionConfig;
import com.privavo.doctor.register.RegisterFirstActivity;
import com.privavo.doctor.ui.BaseActivity;
import com.privavo.doctor.ui.MainActivity;
import com.privavo.doctor.ui.db.UserHandler;
import com.privavo.doctor.ui.models.User;
import com.privavo.doctor.ui.net.OnResult;
import com.privavo.doctor.ui.net.UserRequest;
import com.privavo.doctor.ui.patient.PatientManager;
import com.privavo.doctor.ui.util.Session;
import com.privavo.doctor.ui.util.SoftKeyboardManager;
import com.privavo.doctor.ui.util.StringUtil;
import com.privavo.doctor.ui.util.ToastTool;
import com.valvidor.doctor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {

    Button submit;
    Button register;
    TextView pwd_forget;
    EditText input_phone;
    EditText input_pwd;
    View divider;
    User user;

    LayoutInflater inflater;
    UserHandler uh;
    List<Patient> patients;
    List<Doctor> doctors;
    String username;
    String password;
    Session session = Session.getSession();
    SoftKeyboardManager skm;

    String token;

    /**
     * Always false in this class; it is only forwarded to MainActivity as the "transmitMessage"
     * extra.
     */
    private boolean transmitMessage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        init();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only intents flagged from_register_and_login trigger a login; the extras fill the form
        // and login() then validates them like a typed entry.
        boolean fromRL = intent.getBooleanExtra("from_register_and_login", false);
        if (fromRL) {
            input_phone.setText(intent.getStringExtra("phone"));
            input_pwd.setText(intent.getStringExtra("password"));
            login();
        }
    }

    public void init() {
        patients = new ArrayList<Patient>();
        doctors = new ArrayList<Doctor>();
        inflater = getLayoutInflater();
        uh = new UserHandler(LoginActivity.this);
        user = uh.getLastLoginUser();

        submit = (Button) findViewById(R.id.submit);

        input_phone = (EditText) findViewById(R.id.input_phone);
        input_pwd = (EditText) findViewById(R.id.input_pwd);
        pwd_forget = (TextView) findViewById(R.id.pwd_forget);
        divider = findViewById(R.id.divider);
        register = (Button) findViewById(R.id.register);
        skm = new SoftKeyboardManager(input_phone);
        // The last saved credentials prefill the form, or empty strings when none are stored.
        String last_username = spt.getString(SessionConfig.LAST_LOGIN_USERNAME, "");
        String last_password = spt.getString(SessionConfig.LAST_LOGIN_PASSWORD, "");
        input_phone.setText(last_username);
        input_pwd.setText(last_password);
        boolean is_login = spt.getBoolean(SessionConfig.IS_LOGIN, false);

        // Pressing back while the phone field has focus clears the password. Returning false
        // leaves the event unconsumed, so normal back handling still runs.
        input_phone.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    input_pwd.setText("");
                }
                return false;
            }
        });
        setTitle("登录", null);
        setLeft(listener);
        submit.setOnClickListener(listener);
        pwd_forget.setOnClickListener(listener);
        register.setOnClickListener(listener);
        // Clearing USER and bearer_token means any token read later in onLoginResult was stored
        // after this screen opened.
        session.remove("USER");
        session.remove("bearer_token");
        findViewById(R.id.left_image).setVisibility(View.GONE);
        // With the saved flag set, the prefilled credentials are submitted at once through the
        // normal login() checks.
        if (is_login)
            submit.performClick();
    }

    OnResult onLoginResult = new OnResult() {
        @Override
        public void onResult(final int code, final String msg, final Map<String, Object> data) {
            // On a non-200 code the server message is toasted and the button re-enabled; no
            // credentials are saved.
            if (code != 200) {
                ToastTool.showToast(msg);
                resetSubmitButton();
            } else {
                // String.valueOf turns a missing token into the text "null" rather than null.
                token = String.valueOf(session.get("bearer_token"));
                session.put("appversion", "1.0");
                // For example, a device whose release string is "9" stores "android{9}".
                session.put("phone_info", "android{" + Build.VERSION.RELEASE + "}");
                user = (User) data.get("user");
                sessionIm.put("selfusername", user.getHx_username());
                sessionIm.put("selfuser_nickname", user
                        .getNickname());
                sessionIm.put("selfuser_avatar", user
                        .getAvatar());

                // username and password come from login() or onResume, whichever started this
                // request. They are saved with the IS_LOGIN flag so the next launch can
                // auto-submit.
                spt.putString(SessionConfig.LAST_LOGIN_USERNAME, username);
                spt.putString(SessionConfig.LAST_LOGIN_PASSWORD, password);
                spt.putBoolean(SessionConfig.IS_LOGIN, true);

                beforeLoginHx = System.currentTimeMillis();

                // Cancelling the dialog clears progressShow, so onSuccess skips the data loading
                // and navigation, and onError skips its toast, for a login the user has abandoned.
                progressShow = true;
                final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
                pd.setCanceledOnTouchOutside(false);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        progressShow = false;
                        resetSubmitButton();
                    }
                });
                pd.setMessage(getString(R.string.Is_landing));
                // The chat password is the eight characters just before the last one of the chat
                // username. For example, "ab123456789" (length 11) gives substring(2, 10) =
                // "12345678". Names shorter than nine characters make substring throw.
                pd.show();

                // 聊天服务器密码取自环信用户名的倒数第9位到倒数第2位
                EMChatManager.getInstance().login(user.getHx_username(), user.getHx_username().substring(user.getHx_username().length() - 9, user.getHx_username().length() - 1), new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // UI changes are posted with runOnUiThread, so they do not depend on which
                        // thread delivers this callback.
                        if (progressShow) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    pd.setMessage(getString(R.string.list_is_for));
                                }
                            });
                            // If loading fails, the chat session is logged out and the method
                            // returns, so the user stays on the login screen.
                            try {
                                // 加载群组、会话及患者列表
                                EMGroupManager.getInstance().loadAllGroups();
                                EMChatManager.getInstance().loadAllConversations();
                                // The patient list is loaded only for users not in a doctor team.
                                if (!user.isIn_doctorteam()) {
                                    PatientManager.getInstance().loadPatientList();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        pd.dismiss();
                                        DoctorApplication.getInstance().logout(null);
                                        ToastTool.showToast(R.string.login_failure_failed);
                                    }
                                });
                                return;
                            }
                            // A failed nickname update is only logged and does not stop entry to
                            // the main screen.
                            try {
                                boolean updatenick = EMChatManager.getInstance()
                                        .updateCurrentUserNick(DoctorApplication.currentUserNick.trim());
                                if (!updatenick) {
                                    Log.e("LoginActivity", "update current user nick fail");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The dialog is dismissed only while the activity is not finishing.
                            if (!isFinishing())
                                pd.dismiss();
                            // 进入主页面
                            startActivity(
                                    new Intent(getApplicationContext(), MainActivity.class).putExtra("transmitMessage", transmitMessage));
                            // Finishing removes the login screen from the back stack once
                            // MainActivity starts.
                            finish();
                        }
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int errorCode, final String errorMessage) {
                        // The button is reset on every chat error. The toast appears only if the
                        // user has not cancelled the dialog, because cancelling already reset the
                        // button.
                        resetSubmitButton();
                        if (progressShow) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    pd.dismiss();
                                    ToastTool.showToast(getString(R.string.Login_failed) + errorMessage);
                                }
                            });
                        }
                    }
                });
            }
            // Runs for both outcomes. On success it logs before the chat login completes, so it
            // measures only the server request.
            Log.d("登录糖果用时：", (System.currentTimeMillis() - beforeLoginCandy) + "");
        }
    };

    /**
     * Failed validation shows a toast and leaves the button enabled. Passing validation hides the
     * keyboard and disables the button until onLoginResult or the chat callbacks reset it.
     */
    private void login() {
        username = input_phone.getText().toString();
        password = input_pwd.getText().toString();

        if (!StringUtil.isMobileNumber(username)) {
            Toast.makeText(this, "手机号格式不正确！", Toast.LENGTH_SHORT).show();
        } else if (password.length() == 0) {
            Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            skm.hide();
            submit.setText("正在登录……");
            submit.setEnabled(false);
            beforeLoginCandy = System.currentTimeMillis();
            UserRequest.login(username, password, onLoginResult);
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.submit:
                    login();
                    break;
                case R.id.left_image:
                    finish();
                    break;
                case R.id.register:
                    startActivity(new Intent(getApplicationContext(), RegisterFirstActivity.class));
                    break;
                case R.id.pwd_forget:
                    startActivity(new Intent(getApplicationContext(), FindPasswordActivity.class));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Wrapped in runOnUiThread so the network and chat callbacks can call it from any thread.
     */
    private void resetSubmitButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                submit.setText("登录");
                submit.setEnabled(true);
            }
        });
    }

    /**
     * Used only for the chat identity keys selfusername, selfuser_nickname and selfuser_avatar.
     */
    Session sessionIm = Session.getSession();
    private boolean progressShow;
    private boolean isExit;
    /**
     * The delayed message sent by exit() clears isExit, which ends the window for a second back
     * press.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    long beforeLoginCandy, beforeLoginHx;

    @Override
    protected void onResume() {
        super.onResume();
        // Credentials left in the session under _user_mobile and _user_password are removed as
        // soon as they are read, so they start exactly one login. They bypass login()'s format and
        // empty-password checks.
        Session.getSession().clearRegisterInfo();
        if (session.get("_user_mobile") != null && session.get("_user_password") != null) {
            username = (String) session.get("_user_mobile");
            password = (String) session.get("_user_password");
            session.remove("_user_mobile");
            session.remove("_user_password");
            input_phone.setText(username);
            input_pwd.setText(password);
            submit.setText("正在登录……");
            submit.setEnabled(false);
            beforeLoginCandy = System.currentTimeMillis();
            UserRequest.login(username, password, onLoginResult);
        }

    }


    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * The first press sets isExit, shows a hint and schedules the reset. A second press before the
     * reset moves the task to the background rather than finishing the activity.
     */
    private void exit() {
        if (isExit) {
            moveTaskToBack(true);
        } else {
            isExit = true;
            ToastTool.showToast("再按一次退出！");
            mHandler.sendEmptyMessageDelayed(0, Constant.EXIT_APP_DELAY_MILLIS);
        }
    }


}
