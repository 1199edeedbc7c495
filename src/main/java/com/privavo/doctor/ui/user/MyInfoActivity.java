/*
 * Shows the signed-in user's profile from the session's User and lets the user replace the
 * portrait. A tap on the portrait row opens a source dialog, created once and then reused. The
 * chosen source goes to ClipPicture2, whose camera or gallery result returns through
 * onActivityResult to dealPictureResult. Its onFinish callback shows the cropped bitmap, uploads
 * the file through UserRequest.updateInfo, and reports the outcome in a toast.
 */
package com.privavo.doctor.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.ui.BaseActivity;
import com.privavo.doctor.ui.models.User;
import com.privavo.doctor.ui.net.OnResult;
import com.privavo.doctor.ui.net.UserRequest;
import com.privavo.doctor.ui.util.ClipPicture2;
import com.privavo.doctor.ui.util.ImageDisplayUtils;
import com.privavo.doctor.ui.util.Session;
import com.privavo.doctor.ui.util.StringHandler;
import com.privavo.doctor.ui.util.ToastTool;
import com.privavo.doctor.ui.widget.SelectTextDialog;
import com.valvidor.doctor.R;

import java.io.File;
import java.util.Map;

public class MyInfoActivity extends BaseActivity {
	User user;
	TextView info_no;
	TextView info_mine;
	TextView info_nickname;
	TextView info_hosp;
	TextView info_level;
	TextView info_post;
	TextView info_department;
	TextView info_phone;
	TextView info_myphone;
	SimpleDraweeView info_portrait;
	File pic;
	private ClipPicture2 clip;
	String cache;
	private TextView top_title;
	private ImageView left_image;
	private RelativeLayout layout_portrait;
	Session session =Session.getSession();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		initView();
	
	}

	private void initView() {
		// Assumes the session already holds a user; a null user would fail on the first getter
		// below.
		user = session.getUser();
		layout_portrait= (RelativeLayout) findViewById(R.id.layout_portrait);
		info_portrait = (SimpleDraweeView) findViewById(R.id.info_portrait);
		top_title = (TextView) findViewById(R.id.top_title);
		left_image = (ImageView) findViewById(R.id.left_image);
		info_nickname=(TextView) findViewById(R.id.info_nickname);
		info_hosp=(TextView) findViewById(R.id.info_hosp);
		info_level=(TextView) findViewById(R.id.info_level);
		info_post=(TextView) findViewById(R.id.info_post);
		info_department=(TextView) findViewById(R.id.info_office);
		info_phone=(TextView) findViewById(R.id.info_phone);
		info_myphone=(TextView) findViewById(R.id.info_myphone);
		info_no=(TextView) findViewById(R.id.info_no);
		info_mine=(TextView) findViewById(R.id.info_mine);
		top_title.setText("我的信息");
		left_image.setOnClickListener(listener);
		
		layout_portrait.setOnClickListener(listener);
		// Each field is set only when its value is non-empty, so otherwise the layout's default
		// text or image stays.
		if (!StringHandler.isEmpty(user.getAvatar())) {
			// The avatar is a path relative to the server, so the domain is prefixed.
			ImageDisplayUtils.display(info_portrait, DoctorApplication.url_domain + user.getAvatar());
		}
		
		
		if (!StringHandler.isEmpty(user.getNickname())) {
			info_nickname.setText(user.getNickname());
		}
		if (!StringHandler.isEmpty(user.getDoctor_no())) {
			info_no.setText(user.getDoctor_no());
		}
		if (!StringHandler.isEmpty(user.getDescription())) {
			info_mine.setText(user.getDescription());
		}
		if (!StringHandler.isEmpty(user.getMobile())) {
			info_myphone.setText(user.getMobile());
		}
		if (!StringHandler.isEmpty(user.getTechtitle())) {
			info_post.setText(user.getTechtitle());
		}
		if (!StringHandler.isEmpty(user.getHospital_name())) {
			info_hosp.setText(user.getHospital_name());
		}
		if (!StringHandler.isEmpty(user.getDepartment())) {
			info_department.setText(user.getDepartment());
		}
		if (!StringHandler.isEmpty(user.getHospital_telephone())) {
			info_phone.setText(user.getHospital_telephone());
		}
		if (!StringHandler.isEmpty(user.getHospital_grade())) {
			info_level.setText(user.getHospital_grade());
		}
		// Shape 1 crops a centred square; onFinish shows the clipped bitmap at once and uploads
		// the file.
		clip = new ClipPicture2(this, null, 1) {

			@Override
			public void onFinish(Bitmap bitmap, File picture, String cache_name) {
				// Keeps the cropped file and cache name; pic is the file that is uploaded.
				MyInfoActivity.this.pic = picture;
				MyInfoActivity.this.cache = cache_name;
				info_portrait.setImageBitmap(bitmap);
				UserRequest.updateInfo(MyInfoActivity.this.getResources(), MyInfoActivity.this.pic, onUpdateUserInfoResult);
			}

		};
	}
	
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			case R.id.layout_portrait:
				// Built on the first tap and reused afterwards, so the items and listener are set
				// only once.
				if (head_dialog == null) {
					head_dialog = new SelectTextDialog(MyInfoActivity.this);
					head_dialog.setTitle("设置头像");
					head_dialog.setAction(new String[] { "拍照", "本地图片", "取消" });
					head_dialog.setOnItemClickListener(setImageClickListener);
				}
				head_dialog.show();
				break;
			}
		}
	};

	AdapterView.OnItemClickListener setImageClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions follow the action array: 0 takes a photo (SOURCE_CAMERA), 1 picks a local
			// image (clipPicture(0)), 2 cancels; every choice dismisses the dialog.
			if (position == 0) {
				if (clip != null) {
					clip.clipPicture(ClipPicture2.SOURCE_CAMERA);
				}
			} else if (position == 1) {
				if (clip != null)
					clip.clipPicture(0);

			}
			// Runs for all three positions, so cancel also just closes the dialog.
			head_dialog.dismiss();
		}
	};

	OnResult onUpdateUserInfoResult = new OnResult() {

		@Override
		public void onResult(int code, String msg, Map<String, Object> map) {
			if (code == 200) {
				ToastTool.showToast("修改成功");
			} else {
				// The failure toast joins the server message and code, e.g. "error" with 500 shows
				// "error500".
				ToastTool.showToast(msg + code);
			}
		}
	};
	/**
	 * 编辑头像对话框
	 */
	private SelectTextDialog head_dialog;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every result, with no filter on request code, to the clipper, which handles the
		// camera and gallery replies itself.
		if (clip != null)
			clip.dealPictureResult(requestCode, resultCode, data);
	}
}
