/*
 * Collects free-text feedback, keeps a remaining-character count out of 400, and passes each edit
 * through StringHandler.stringFilter. Either the header text or the bottom button starts upload(),
 * which trims the text, refuses empty input and sends it with UserRequest.submitFeedback. Both
 * controls are disabled while the request runs. onResult turns them back on after a failure and
 * closes the screen after success.
 */
package com.privavo.doctor.ui.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavo.doctor.ui.BaseActivity;
import com.privavo.doctor.ui.net.OnResult;
import com.privavo.doctor.ui.net.UserRequest;
import com.privavo.doctor.ui.util.StringHandler;
import com.privavo.doctor.ui.util.ToastTool;
import com.valvidor.doctor.R;

import java.util.Map;

public class FeedbackActivity extends BaseActivity {
  private TextView top_title;
  private ImageView left_image;
  private TextView right_text;
  private TextView maxTextView;
  private EditText feedback_text;
  private String feedback_content;

  private Button submit;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feedbacks);
    initView();
  }

  private void initView() {
    top_title = (TextView) findViewById(R.id.top_title);
    left_image = (ImageView) findViewById(R.id.left_image);
    right_text = (TextView) findViewById(R.id.right_text);
    maxTextView = (TextView) findViewById(R.id.max_chars);
    feedback_text = (EditText) findViewById(R.id.feedback_text);
    submit = (Button) findViewById(R.id.upload);

    right_text.setText(R.string.upload);
    right_text.setVisibility(View.VISIBLE);
    top_title.setText(R.string.feedback_title);
    left_image.setOnClickListener(listener);
    right_text.setOnClickListener(listener);
    submit.setOnClickListener(listener);
    feedback_text.addTextChangedListener(textwatcher);
  }
  /**
   * The watcher rewrites the field whenever the filter changes its text, and updates the counter
   * after every change.
   */
  TextWatcher textwatcher = new TextWatcher() {
    private int selectionStart,selectionEnd;
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {     
      String text = feedback_text.getText().toString();    
        String str = StringHandler.stringFilter(text);    
        // setText is only called when filtering actually changed the text; calling setText
        // triggers this watcher again on the filtered text.
        if(!text.equals(str)){          
          feedback_text.setText(str);              
          // Moves the cursor to the end of the filtered text, because setText would otherwise
          // reset its position.
          feedback_text.setSelection(str.length());
        }   
      }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void afterTextChanged(Editable s) {
      // remaining characters out of 400
      int number = 400 - feedback_text.length();
      // For example, 150 characters typed shows 250.
      maxTextView.setText("" + number);
      
      selectionStart = feedback_text.getSelectionStart();
      selectionEnd = feedback_text.getSelectionEnd();
    }
  };

  View.OnClickListener listener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
      case R.id.upload:
        upload();
        break;
      case R.id.left_image:
        finish();
        break;
      case R.id.right_text:
        upload();
        break;
      }
    }
  };

  /**
   * Leading and trailing spaces are removed before sending, so input made only of spaces counts as
   * empty.
   */
  private void upload(){
    feedback_content = feedback_text.getText().toString().trim();
   
    if (feedback_content.length() == 0) {
      ToastTool.showToast("意见内容不能为空！");
    }
    else {
      submit.setText(R.string.feedback_button_ing);
      // Both submit controls stop taking clicks until onResult runs, so the feedback cannot be
      // sent twice while waiting.
      submit.setClickable(false);
      right_text.setClickable(false);
      submit.setBackgroundResource(R.drawable.btn_grey_bg);
      UserRequest.submitFeedback(
          feedback_content,
          onResult);
    }
  }

  /**
   * Undoes the disabled state that upload() set, restoring clickability, label, blue background
   * and listener.
   */
  private void resetSubmitButton() {
    submit.setClickable(true);
    right_text.setClickable(true);
    submit.setText(R.string.upload);
    submit.setBackgroundResource(R.drawable.btn_blue_bg);
    submit.setOnClickListener(listener);
  }

  OnResult onResult = new OnResult() {
    @Override
    public void onResult(int code, String msg, Map<String, Object> result) {
      // Any code other than 200 shows the server message and lets the user try again; 200 thanks
      // the user and closes the screen.
      if (code != 200 ) {
        ToastTool.showToast(msg);
        resetSubmitButton();
      }
      else {
        ToastTool.showToast("提交成功，感谢您的支持！");
        FeedbackActivity.this.finish();
      }
    }
  };

}
