/*
 * Collects a mobile number, checks its format, asks the server to send a password-recovery SMS,
 * and on success opens FindPassword2Activity with the number and the returned code id. init wires
 * the views to one shared click listener. The submit branch greys the button and detaches the
 * listener until onResult either restores them (on failure) or moves on and finishes. The message
 * view shows either the default help text or the latest error, and any edit of the phone field
 * resets it.
 */
package com.privavo.doctor.ui.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privavo.doctor.ui.BaseActivity;
import com.privavo.doctor.ui.net.OnResult;
import com.privavo.doctor.ui.net.UserRequest;
import com.privavo.doctor.ui.util.Session;
import com.privavo.doctor.ui.util.StringUtil;
import com.valvidor.doctor.R;

import java.util.Map;

public class FindPasswordActivity extends BaseActivity {
    ImageView back;
    TextView right;
    TextView title;
    Button submit;

    EditText input_phone;
    TextView message;

    Session session = Session.getSession();

    /**
     * Holds the number last submitted; onResult reads it when building the next intent, so the
     * submit branch must set it before sendSms is called.
     */
    String phone;

    /**
     * Help text shown when the screen opens and again after every edit of the phone field.
     */
    String default_message = "如果您的手机号已经忘记或更换，请拨打客服电话 400-000-0000 找回您的密码";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_find_pwd);
        init();
    }

    public void init() {

        back = (ImageView) findViewById(R.id.left_image);
        title = (TextView) findViewById(R.id.top_title);
        right = (TextView) findViewById(R.id.right_text);
        submit = (Button) findViewById(R.id.submit);


        input_phone = (EditText) findViewById(R.id.input_phone);
        message = (TextView) this.findViewById(R.id.message);

        title.setText(R.string.find_pwd);
        right.setVisibility(View.GONE);

        back.setOnClickListener(listener);
        submit.setOnClickListener(listener);
        right.setOnClickListener(listener);
        message.setText(default_message);


        // When the caller passes a "phone" extra, the field is prefilled and disabled so only that
        // number can be submitted.
        if (getIntent().hasExtra("phone")) {
            phone = getIntent().getStringExtra("phone");
            input_phone.setText(phone);
            input_phone.setEnabled(false);
        }

        input_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Any edit clears a previous error by restoring the default help text.
            @Override
            public void afterTextChanged(Editable s) {
                message.setText(default_message);
            }
        });

    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.submit:
                    // The number is re-read on every submit, so a prefilled (locked) field and a
                    // typed one follow the same path.
                    phone = input_phone.getText().toString();
                    // An invalid number shows the error twice, as a short toast and in the message
                    // view, and sends no request.
                    if (!StringUtil.isMobileNumber(phone)) {
                        Toast.makeText(FindPasswordActivity.this, "手机号格式不正确！", Toast.LENGTH_SHORT).show();
                        message.setText("手机号格式不正确！");
                        break;
                    }

                    UserRequest.sendSms(phone, 1, onResult);
                    submit.setText("正在找回密码……");
                    submit.setBackgroundResource(R.drawable.btn_grey_bg);
                    // Removing the listener, not just greying the button, stops a second request
                    // while one is pending; onResult re-attaches it on failure.
                    submit.setOnClickListener(null);
                    break;
                case R.id.left_image:
                    FindPasswordActivity.this.finish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Shows a modal message whose only button dismisses the dialog and closes this screen.
     */
    public void showError(String message) {
        Dialog dialog = new AlertDialog.Builder(this).setMessage(message).
                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create();
        dialog.setTitle("提示信息");
        dialog.show();
    }


    OnResult onResult = new OnResult() {
        @Override
        public void onResult(int code, String msg, Map<String, Object> data) {
            // On a non-200 code the server message is shown, or a fixed fallback when msg is null,
            // and the button text, blue background and listener are restored so the user can
            // retry.
            if (code != 200) {
                if (msg != null) {
                    message.setText(msg);
                } else {
                    message.setText("未知错误");
                }

                submit.setText("确定");
                submit.setBackgroundResource(R.drawable.btn_blue_bg);

                submit.setOnClickListener(listener);

            } else {
                Intent intent = new Intent(FindPasswordActivity.this, FindPassword2Activity.class);
                intent.putExtra("mobile", phone);
                // Defaults to 0 when the response has no sms_auth_code_id; when present the value
                // is cast to Integer.
                int sms_auth_code_id = 0;
                if (data.containsKey("sms_auth_code_id")) {
                    sms_auth_code_id = (Integer) data.get("sms_auth_code_id");
                }
                intent.putExtra("sms_auth_code_id", sms_auth_code_id);
                FindPasswordActivity.this.startActivity(intent);
                // Finishing here means Back from the next step does not return to this screen.
                FindPasswordActivity.this.finish();
            }
        }
    };
}
