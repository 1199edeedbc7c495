/*
 * Second registration step: the user enters the SMS code and a password twice, the code is checked
 * with the server, and on success the third step opens with the phone and password. A
 * Handler-driven 120-second countdown keeps the resend link disabled. It starts when the screen
 * opens and restarts after each successful resend. The countdown is removed when validation
 * succeeds and when the activity is destroyed, and the resend link is re-enabled when the third
 * step returns.
 */
package com.privavo.doctor.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.util.StringHandler;
import com.privavo.doctor.ui.BaseActivity;
import com.privavo.doctor.ui.net.OnResult;
import com.privavo.doctor.ui.net.UserRequest;
import com.privavo.doctor.ui.util.ToastTool;
import com.privavo.doctor.ui.widget.NavigationBar;
import com.valvidor.doctor.R;

import java.util.Map;

public class RegisterSecondActivity extends BaseActivity {

    public static final int REQUEST_CODE_WRITE_INFO = 1;
    EditText re_code, re_pwd, re_pwd_re;
    TextView send_code;
    Button submit;
    String phone;
    /**
     * Seconds left on the resend countdown. update_time decrements it before displaying it, so the
     * first tick shows 119.
     */
    int time = 120;
    /**
     * Starts as the id passed from the first step and is replaced by the id from each successful
     * resend. This is the value validateSmsCode receives.
     */
    int sms_authcode_id;
    String sms_authcode;
    Handler handler = new Handler();
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_register_second);
        phone = getIntent().getStringExtra("phone");
        sms_authcode_id = getIntent().getIntExtra("sms_authcode_id", 0);
        sms_authcode = getIntent().getStringExtra("sms_authcode");
        init();
        re_code.requestFocus();
    }

    public void init() {
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.view_navigation_bar);
        navigationBar.setTitle("设置密码");
        navigationBar.setRightButtonVisibility(false);
        navigationBar.setLeftButtonClickedListener(listener);

        submit = (Button) findViewById(R.id.submit);
        send_code = (TextView) findViewById(R.id.send_code);
        re_code = (EditText) findViewById(R.id.re_code);
        re_pwd = (EditText) findViewById(R.id.re_pwd);
        re_pwd_re = (EditText) findViewById(R.id.re_pwd_re);
        submit.setOnClickListener(listener);
        send_code.setOnClickListener(listener);
        // Runs the first countdown tick immediately rather than after one second.
        handler.post(update_time);
    }

    private void resetView() {
        re_code.setText("");
        re_pwd.setText("");
        re_pwd_re.setText("");
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_image:
                    finish();
                    break;
                case R.id.send_code:
                    // Disables the link at once. It is re-enabled only by a failed reply, the end
                    // of a countdown or the return from the third step.
                    UserRequest.sendSms(phone, 0, onSmsResult);
                    send_code.setText("正在发送验证码……");
                    send_code.setEnabled(false);
                    send_code.setTextColor(0xffBBBBBB);
                    break;
                case R.id.submit:

                    String code = re_code.getText().toString();
                    String pwd = re_pwd.getText().toString();
                    String repwd = re_pwd_re.getText().toString();
                    // Checks run in order: code present, password present, password length rule,
                    // both entries equal. The first failure focuses the relevant field and stops.
                    if (StringHandler.isEmpty(code)) {
                        ToastTool.showToast("验证码不能为空！");
                        re_code.requestFocus();
                        return;
                    }
                    if (StringHandler.isEmpty(pwd)) {
                        ToastTool.showToast("密码不能为空！");
                        re_pwd.requestFocus();
                        return;
                    }

                    if (!StringHandler.validPassword(pwd)) {
                        ToastTool.showToast("密码长度必须是6到18位");
                        re_pwd.requestFocus();
                        return;
                    }
                    if (!pwd.equals(repwd)) {
                        ToastTool.showToast("两次输入的密码不一致！");
                        re_pwd_re.requestFocus();
                        return;
                    }
                    // Kept in a field because the asynchronous onResult forwards it to the next
                    // step.
                    password = pwd;
                    UserRequest.validateSmsCode(sms_authcode_id, code, phone, onResult);//验证短信验证码
                    submit.setText("正在提交");
                    submit.setEnabled(false);

                    break;
            }

        }
    };


    OnResult onResult = new OnResult() {
        @Override
        public void onResult(int code, String msg, Map<String, Object> data) {
            submit.setText("提交");
            submit.setEnabled(true);
            // Every failure shows the same fixed message rather than the server's msg, and the
            // user stays here to retry.
            if (code != 200) {
                ToastTool.showToast("验证码错误");
            } else {
                resetView();
                // Stops the countdown before the third step opens. onActivityResult re-enables the
                // resend link instead.
                handler.removeCallbacks(update_time);
                Intent intent = new Intent(getApplicationContext(), RegisterThirdActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("password", password);
                startActivityForResult(intent, REQUEST_CODE_WRITE_INFO);
            }
        }
    };


    OnResult onSmsResult = new OnResult() {
        @Override
        public void onResult(int code, String msg, Map<String, Object> data) {
            if (code != 200) {
                Toast.makeText(RegisterSecondActivity.this, msg, Toast.LENGTH_SHORT).show();
                send_code.setText("重新发送验证码");
                send_code.setEnabled(true);
                send_code.setTextColor(0xff159AF3);
            } else {
                // Replaces the id so that later validation uses the newest code. Resetting time to
                // 120 and posting the runnable restarts the countdown from the top.
                sms_authcode_id = (int) data.get("sms_auth_code_id");
                time = 120;
                handler.post(update_time);
            }
        }
    };


    Runnable update_time = new Runnable() {
        @Override
        public void run() {
            // With time at 2, this run makes it 1, shows (1) and reschedules itself. The next run
            // makes it 0, re-enables the link and stops rescheduling.
            time--;
            if (time == 0) {
                send_code.setText("重新发送验证码");
                send_code.setEnabled(true);
                send_code.setTextColor(0xff159AF3);
            } else {
                handler.postDelayed(update_time, 1000);
                send_code.setText("重新发送验证码(" + time + ")");
                send_code.setEnabled(false);
                send_code.setTextColor(0xffBBBBBB);
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending ticks so the runnable does not update views after the activity is
        // destroyed.
        handler.removeCallbacks(update_time);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The countdown was removed before the third step opened, so the resend link is re-enabled
        // here whatever result that step returns.
        if (requestCode == REQUEST_CODE_WRITE_INFO) {
            send_code.setText("重新发送验证码");
            send_code.setEnabled(true);
            send_code.setTextColor(0xff159AF3);
        }

    }


}
