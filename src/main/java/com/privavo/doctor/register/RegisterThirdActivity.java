/*
 * Third registration step: the user fills in avatar, name, sex, hospital, title and department,
 * and the form is submitted together with the phone and password from the previous step. A draft
 * of the form lives in Session. finish() writes the current field values there and onCreate reads
 * them back, so leaving and re-entering this screen keeps what was typed. The avatar comes from a
 * separate picture-selection activity and is held as a local file path. After a successful
 * registration, the login screen opens with the credentials passed as extras.
 */
package com.privavo.doctor.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.privavo.doctor.ui.BaseActivity;
import com.privavo.doctor.ui.models.Sex;
import com.privavo.doctor.ui.models.User;
import com.privavo.doctor.ui.net.OnResult;
import com.privavo.doctor.ui.net.UserRequest;
import com.privavo.doctor.ui.takepicture.SelectPicNewActivity;
import com.privavo.doctor.ui.user.LoginActivity;
import com.privavo.doctor.ui.util.Session;
import com.privavo.doctor.ui.util.StringHandler;
import com.privavo.doctor.ui.util.ToastTool;
import com.privavo.doctor.ui.widget.NavigationBar;
import com.privavo.doctor.ui.widget.SelectTextDialog;
import com.valvidor.doctor.R;

import java.io.File;
import java.util.Map;

public class RegisterThirdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that matches the picture selector's result in onActivityResult.
     */
    private static final int TO_SELECT_PHOTO = 100;
    private ImageView headerImageView;
    private EditText nameEditText;
    private TextView sexTextView;
    private EditText hospitalEditText;
    private EditText postEditText;
    private EditText officeEditText;
    private Button submitButton;
    private SelectTextDialog text_dialog;
    private String phone;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_third);
        phone = getIntent().getStringExtra("phone");
        password = getIntent().getStringExtra("password");

        initView();
        // Restores the draft saved by finish(), if there is one. The values go into the fields
        // after initView has looked them up.
        User user = Session.getSession().getRegisterInfo();
        if(user != null){
            // The saved avatar path is reused only if the file still exists. Otherwise
            // headerImagePath stays null and submission asks for an avatar.
            if(!StringHandler.isEmpty(user.getAvatar()) && new File(user.getAvatar()).exists()){
                headerImagePath = user.getAvatar();
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(user.getAvatar()), headerImageView);
            }
            nameEditText.setText(user.getName());
            hospitalEditText.setText(user.getHospital_name());
            postEditText.setText(user.getHospital_grade());
            officeEditText.setText(user.getDepartment());
             // Maps the stored flag back to a Sex value, so a restored choice counts for the sex
             // check in registerDoctor.
             sex = Sex.getSexByFlag(user.getSex());
            sexTextView.setText(sex.getString());
        }
    }

    private void initView() {
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.view_navigation_bar);
        navigationBar.setTitle("填写资料");
        navigationBar.setRightButtonVisibility(false);
        // The left button is routed to this activity's onClick, whose finish call also saves the
        // draft.
        navigationBar.setLeftButtonClickedListener(this);

        headerImageView = (ImageView) findViewById(R.id.iv_header);
        View sectionSex = findViewById(R.id.section_sex);

        nameEditText = (EditText) findViewById(R.id.et_name);
        sexTextView = (TextView) findViewById(R.id.tv_sex);
        hospitalEditText = (EditText) findViewById(R.id.info_hosp);
        postEditText = (EditText) findViewById(R.id.info_post);
        officeEditText = (EditText) findViewById(R.id.info_office);
        submitButton = (Button) findViewById(R.id.submit);

        submitButton.setOnClickListener(this);
        headerImageView.setOnClickListener(this);
        sectionSex.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                finish();
                break;
            case R.id.iv_header:
                Intent intent = new Intent(getApplicationContext(), SelectPicNewActivity.class);
                // Asks the selector to crop the picture. The chosen path comes back in the
                // image_path extra.
                intent.putExtra("isNeedCut", true);
                intent.putExtra("shape", 1);
                startActivityForResult(intent, TO_SELECT_PHOTO);
                break;
            case R.id.section_sex:
                // The dialog is created on first use and reused afterwards. Its item order must
                // match itemClickListener, where index 0 is woman and index 1 is man.
                if (text_dialog == null) {
                    text_dialog = new SelectTextDialog(RegisterThirdActivity.this);
                    text_dialog.setAction(new String[]{"女", "男"});
                    text_dialog.setOnItemClickListener(itemClickListener);
                }
                text_dialog.show();
                break;
            case R.id.submit:
                registerDoctor();
                break;
            default:
                break;
        }
    }

    private void registerDoctor() {
        // Fields are checked in form order: avatar, name, sex, hospital, title, department. The
        // first missing one shows a message, takes focus if it is a text field, and aborts the
        // submission.
        if (StringHandler.isEmpty(headerImagePath)) {
            ToastTool.showToast("没有设置头像");
            return;
        }
        String name = nameEditText.getText().toString().trim();
        if (StringHandler.isEmpty(name)) {
            ToastTool.showToast("姓名不能为空");
            nameEditText.requestFocus();
            return;
        }
        if (sex == Sex.none) {
            ToastTool.showToast("必须选择性别");
            return;
        }
        String hospital = hospitalEditText.getText().toString().trim();
        if (StringHandler.isEmpty(hospital)) {
            ToastTool.showToast("医院不能为空");
            hospitalEditText.requestFocus();
            return;
        }
        String post = postEditText.getText().toString().trim();
        if (StringHandler.isEmpty(post)) {
            ToastTool.showToast("职称不能为空");
            postEditText.requestFocus();
            return;
        }
        String office = officeEditText.getText().toString().trim();
        if (StringHandler.isEmpty(office)) {
            ToastTool.showToast("科室不能为空");
            officeEditText.requestFocus();
            return;
        }


        // 注册医生到服务器
        submitButton.setEnabled(false);
        // The button was disabled just before this call to block a double submission. Only a
        // failure re-enables it. Success leaves it disabled and opens the login screen.
        UserRequest.register(phone, password, headerImagePath, name, sex, hospital, post, office, new OnResult() {
            @Override
            public void onResult(int code, String msg, Map<String, Object> data) {
                if (code == 200) {
                    ToastTool.showToast("注册成功");

                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    // Forwards this flag together with the phone and password as extras for
                    // LoginActivity.
                    intent.putExtra("from_register_and_login", true);
                    intent.putExtra("phone", phone);
                    intent.putExtra("password", password);
                    startActivity(intent);

                } else {
                    ToastTool.showToast(msg);
                    submitButton.setEnabled(true);
                }
            }
        });
    }

    private String headerImagePath;
    /**
     * Starts as Sex.none, which registerDoctor rejects until a choice is made or restored from the
     * draft.
     */
    private Sex sex = Sex.none;

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow the array given to setAction. Any other position leaves sex
            // unchanged but still closes the dialog.
            if (position == 0) {
                sexTextView.setText("女");
                sex = Sex.woman;
            } else if (position == 1) {
                sexTextView.setText("男");
                sex = Sex.man;
            }

            text_dialog.dismiss();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled selections are ignored and keep any previous avatar, and a null image_path is
        // ignored as well.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TO_SELECT_PHOTO:
                    String picPath = data.getStringExtra("image_path");
                    if (picPath != null) {
                        headerImagePath = picPath;
                        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(picPath), headerImageView);
                    }
                    break;
            }
        }
    }

    @Override
    public void finish() {
        // Snapshots the current form into Session before closing, including an unset avatar or
        // Sex.none. Every call to finish, the back button's included, therefore replaces the saved
        // draft.
        User user = new User();
        user.setAvatar(headerImagePath);
        user.setName(nameEditText.getText().toString().trim());
        user.setSex(sex.getFlag());
        user.setHospital_name(hospitalEditText.getText().toString());
        user.setHospital_grade(postEditText.getText().toString().trim());
        user.setDepartment(officeEditText.getText().toString().trim());
        Session.getSession().putRegisterInfo(user);
        super.finish();
    }
}
