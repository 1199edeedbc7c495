/*
 * Lets a signed-in user change their password by entering the current password, the new one and a
 * confirmation. Input is checked on the device before UserRequest.modifyPwd is called with
 * onResult as its callback. While a request is in flight, both submit controls lose their click
 * listener; onResult puts them back on failure. On success, the new password is written to the
 * session's User, saved through UserHandler, and the screen closes.
 */
package com.privavo.doctor.ui.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privavo.doctor.ui.BaseActivity;
import com.privavo.doctor.ui.db.UserHandler;
import com.privavo.doctor.ui.models.User;
import com.privavo.doctor.ui.net.OnResult;
import com.privavo.doctor.ui.net.UserRequest;
import com.privavo.doctor.ui.util.Session;
import com.privavo.doctor.ui.util.StringHandler;
import com.valvidor.doctor.R;

import java.util.Map;

/**
 * The header's right text and the bottom submit button share one listener and one submit path, so
 * either one can start the change.
 */
public class ChangePasswordActivity extends BaseActivity {
	TextView imput_cur_pwd;
	TextView imput_new_pwd;
	TextView imput_conf_pwd;
	TextView pwd_forget;
	TextView top_title;
	ImageView left_image;
	Button submit;
	TextView right_text;
	
	/**
	 * Shared session object; the user that pwd_forget forwards and that onResult updates on
	 * success is read from here.
	 */
	Session session = Session.getSession();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		init();
	}

	private void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		left_image = (ImageView) findViewById(R.id.left_image);
		imput_cur_pwd = (TextView) findViewById(R.id.imput_cur_pwd);
		imput_new_pwd = (TextView) findViewById(R.id.imput_new_pwd);
		pwd_forget = (TextView) findViewById(R.id.pwd_forget);
		imput_conf_pwd = (TextView) findViewById(R.id.imput_conf_pwd);
		submit = (Button) findViewById(R.id.submit);
		
		right_text = (TextView) findViewById(R.id.right_text);
		right_text.setVisibility(View.VISIBLE);
		right_text.setText(R.string.app_conf);

		top_title.setText(R.string.change_pwd);
		left_image.setOnClickListener(listener);
		pwd_forget.setVisibility(View.INVISIBLE);
		right_text.setOnClickListener(listener);
		submit.setOnClickListener(listener);
		
		// Opens the soft keyboard as soon as the window appears, so the user can type the current
		// password at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Handles clicks by view id; right_text and submit fall through to the same validation and
	 * request code.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pwd_forget:
				User user = session.getUser();
				Intent intent = new Intent(ChangePasswordActivity.this, FindPasswordActivity.class);
				intent.putExtra("phone", user.getMobile());
				startActivity(intent);
				break;
			case R.id.left_image:
				finish();
				break;
			case R.id.right_text:
			case R.id.submit:
				// 提交修改密码
				String op = imput_cur_pwd.getText().toString();
	             String np = imput_new_pwd.getText().toString();
	             String rp = imput_conf_pwd.getText().toString();
	             // Checks run in order and only the first failure is shown: empty current
	             // password, empty new password, new password shorter than 6 characters (for
	             // example "abc12", length 5, is rejected), then confirmation not equal to the new
	             // password.
	             if(StringHandler.isEmpty(op)){
	               Toast.makeText(ChangePasswordActivity.this, R.string.empty_op_remind, Toast.LENGTH_SHORT).show();
	             }else if(StringHandler.isEmpty(np)){
	               Toast.makeText(ChangePasswordActivity.this, R.string.empty_np_remind, Toast.LENGTH_SHORT).show();
	             }
	             else if (np.length()<6){
	            	 Toast.makeText(ChangePasswordActivity.this, R.string.new_pwd_min_length, Toast.LENGTH_SHORT).show();
	             } else if(!rp.equals(np)){
	               Toast.makeText(ChangePasswordActivity.this, R.string.inconform_pwd, Toast.LENGTH_SHORT).show();
	             }else{
	               // The request goes out before the button changes; its outcome arrives through
	               // onResult.
	               UserRequest.modifyPwd(ChangePasswordActivity.this.getResources(), op, np, onResult);
	               submit.setText(R.string.saving);
	               submit.setBackgroundResource(R.drawable.btn_grey_bg);
	               // Removing both listeners stops a second submit while this one is pending;
	               // onResult restores them only when the call fails.
	               submit.setOnClickListener(null);
	               
	               right_text.setOnClickListener(null);
	             }
	             break;
			}
		}
	};

	OnResult onResult = new OnResult() {
		@Override
		public void onResult(int code, String msg, Map<String, Object> result) {
			// Any code other than 200 shows the server's message and returns the button to its
			// save text, blue background and listeners, so the user can retry.
			if (code != 200) {
				Toast.makeText(ChangePasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
				submit.setText(R.string.app_save);
	               submit.setBackgroundResource(R.drawable.btn_blue_bg);
	               submit.setOnClickListener(listener);
	               
	               right_text.setOnClickListener(listener);
			} else {
				Toast.makeText(ChangePasswordActivity.this, R.string.change_pwd_succ, Toast.LENGTH_SHORT).show();
				// The password stored for the session user is read from the new-password field
				// when the callback runs, not when the request was sent.
				User user = session.getUser();
				user.setPassword(imput_new_pwd.getText().toString());
				new UserHandler(ChangePasswordActivity.this).saveOrUpdate(user);
				finish();
			}
		}
	};

	/**
	 * Builds a one-button alert whose button only dismisses it.
	 */
	public void showError(String title, String message) {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.app_conf,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		// Replaces the title given to the builder, so the dialog always shows the remind string
		// whatever title is passed in.
		dialog.setTitle(R.string.remind);
		dialog.show();
	}

}
