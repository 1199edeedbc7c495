/*
 * First registration step: the user enters a phone number, the app requests an SMS verification
 * code for it and, on success, opens the second step with the number and the code data. The submit
 * button is enabled only while the field holds exactly 11 characters. It is disabled while the
 * request is in flight, and the result callback restores it. The click handler stores the phone in
 * a field so that the asynchronous callback can forward it.
 */
package com.privavo.doctor.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.easemob.chatuidemo.util.StringHandler;
import com.privavo.doctor.ui.BaseActivity;
import com.privavo.doctor.ui.net.OnResult;
import com.privavo.doctor.ui.net.UserRequest;
import com.privavo.doctor.ui.util.ToastTool;
import com.privavo.doctor.ui.widget.NavigationBar;
import com.valvidor.doctor.R;

import java.util.Map;

public class RegisterFirstActivity extends BaseActivity {

    private EditText input_phone;
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_register_first);
        // init must run after setContentView, because every view it looks up comes from that
        // layout.
        init();
    }

    public void init() {
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.view_navigation_bar);
        navigationBar.setTitle("注册");
        navigationBar.setLeftButtonClickedListener(listener);
        navigationBar.setRightButtonVisibility(false);
        input_phone = (EditText) findViewById(R.id.input_phone);
        input_phone.addTextChangedListener(watcher);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(listener);
        submit.setEnabled(false);
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts the characters of the raw, untrimmed text, so spaces count toward the 11. The
            // click handler trims the number and validates it again with testPhone.
            if (input_phone.getText().toString().toCharArray().length == 11) {
                submit.setEnabled(true);
            } else {
                submit.setEnabled(false);
            }
        }
    };

    private String phone;
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_image:
                    finish();
                    break;
                case R.id.submit:
                    phone = input_phone.getText().toString().trim();
                    if (!StringHandler.testPhone(phone)) {
                        ToastTool.showToast("手机号格式不正确！");
                        return;
                    }
                    // Sends the SMS request with type 0 and disables the button, so a second tap
                    // cannot send another request before the reply arrives.
                    UserRequest.sendSms(phone, 0, onResult);
                    submit.setText("正在发送验证码……");
                    submit.setEnabled(false);
                    break;
                default:
                    break;
            }
        }
    };

    OnResult onResult = new OnResult() {
        @Override
        public void onResult(int code, String msg,
                             Map<String, Object> data) {
            submit.setText("下一步");
            submit.setEnabled(true);
            // Any code other than 200 shows the server's message and stays on this screen. The
            // button was already re-enabled above, so the user can retry.
            if (code != 200) {
                ToastTool.showToast(msg);
            } else {//发送验证码成功；
                // The id and code from the reply travel as extras to the second step, which sends
                // the id back when validating what the user types.
                int sms_authcode_id = (int) data.get("sms_auth_code_id");
                String sms_authcode = (String) data.get("sms_auth_code");
                Intent intent = new Intent(RegisterFirstActivity.this, RegisterSecondActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("sms_authcode_id", sms_authcode_id);
                intent.putExtra("sms_authcode", sms_authcode);
                startActivity(intent);
            }
        }
    };



}
