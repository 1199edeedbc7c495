/*
 * Second step of password recovery: the user enters the SMS code they received and a new password
 * twice. The mobile number and the SMS auth-code id come from the launching intent and are sent,
 * with the form values, through UserRequest.findMyPwd. The submit button is disabled while the
 * call runs. onResult always shows a message, then re-enables the button on failure or closes the
 * screen on success.
 */
package com.privavo.doctor.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privavo.doctor.ui.BaseActivity;
import com.privavo.doctor.ui.net.OnResult;
import com.privavo.doctor.ui.net.UserRequest;
import com.privavo.doctor.ui.util.StringHandler;
import com.valvidor.doctor.R;

import java.util.Map;

public class FindPassword2Activity extends BaseActivity {
	ImageView back;
	TextView title;
	TextView right;
	Button submit;

	EditText re_code;
	EditText re_pwd;
	EditText re_pwd_re;

	private String mobile;
	private int sms_authcode_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password2);
		// The extra keys are "mobile" and "sms_auth_code_id"; a missing id becomes 0 and a missing
		// mobile becomes null.
		mobile = getIntent().getStringExtra("mobile");
		sms_authcode_id = getIntent().getIntExtra("sms_auth_code_id", 0);
		init();
	}

	public void init() {

		back = (ImageView) findViewById(R.id.left_image);
		title = (TextView) findViewById(R.id.top_title);
		right = (TextView) findViewById(R.id.right_text);
		submit = (Button) findViewById(R.id.submit);
		re_code = (EditText) findViewById(R.id.re_code);
		re_pwd = (EditText) findViewById(R.id.re_pwd);
		re_pwd_re = (EditText) findViewById(R.id.re_pwd_re);

		title.setText(R.string.find_pwd);
		// The right header view is blank, and its clicks match no case in the listener, so they do
		// nothing.
		right.setText("");
		back.setOnClickListener(listener);
		submit.setOnClickListener(listener);
		right.setOnClickListener(listener);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submit:
				String code = re_code.getText().toString();
				String pwd = re_pwd.getText().toString();
				String repwd = re_pwd_re.getText().toString();

				// Checks run in order: empty code, empty password, then mismatched confirmation.
				// No minimum length is enforced here.
				if (StringHandler.isEmpty(code)) {
					Toast.makeText(FindPassword2Activity.this, "验证码不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (StringHandler.isEmpty(pwd)) {
					Toast.makeText(FindPassword2Activity.this, "密码不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (!pwd.equals(repwd)) {
					Toast.makeText(FindPassword2Activity.this, "两次输入的密码不一致！",
							Toast.LENGTH_SHORT).show();
				} else {
					UserRequest.findMyPwd(FindPassword2Activity.this
							.getResources(), sms_authcode_id, code, mobile,
							pwd, onResult);
					submit.setBackgroundResource(R.drawable.btn_grey_bg);
					submit.setText("正在提交");
					// Clearing the listener blocks repeat submissions until onResult restores it
					// after a failure.
					submit.setOnClickListener(null);
				}

				break;
			case R.id.left_image:
				finish();
				break;

			}
		}
	};

	OnResult onResult = new OnResult() {
		@Override
		public void onResult(int code, String msg, Map<String, Object> result) {

			// Shows the server message when one is present, otherwise a generic unknown-error
			// text, whether or not the call succeeded.
			if (msg != null)
				Toast.makeText(FindPassword2Activity.this, msg,
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(FindPassword2Activity.this,
						"操作失败，未知错误，请稍后重试！", Toast.LENGTH_SHORT).show();

			// Only code 200 counts as success and closes the screen; any other code restores the
			// submit button's label, blue background and listener.
			if (code != 200) {
				submit.setText("提交");
				submit.setBackgroundResource(R.drawable.btn_blue_bg);
				submit.setOnClickListener(listener);
			} else {
				finish();
			}
		}
	};
}
