/*
 * Displays one patient's profile and opens either a chat or a detail screen for that patient.
 * onCreate reads the numeric id extra and an optional JSON string extra named obj. The obj extra
 * fills the name, age and avatar at once and keeps the chat group and username. getPatientInfo
 * then requests the profile by id; on code 200 it fills in sex and the description and overwrites
 * the age. sendSMSBtnClick hands the kept fields to ChatActivity, and the first info row opens
 * DisplayInfoActivity for the same id.
 */
package com.privavo.doctor.ui.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.BitmapUtils;
import com.privavo.doctor.protocol.GetPatientInfoResponse;
import com.privavo.doctor.ui.BaseActivity;
import com.privavo.doctor.ui.models.User;
import com.privavo.doctor.ui.net.OnResult;
import com.privavo.doctor.ui.net.U;
import com.privavo.doctor.ui.net.UserRequest;
import com.privavo.doctor.ui.util.ImageDisplayUtils;
import com.privavo.doctor.ui.util.ToastTool;
import com.privavo.doctor.ui.user.DisplayInfoActivity;
import com.valvidor.doctor.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientInfoActivity extends BaseActivity {
    SimpleDraweeView avatar;
    TextView name,pi_age,pi_sex,desc;
    BitmapUtils bu;
    private User user;
    private String patient_name;
    private String hx_groupid;
    private String hx_username;
    private int patient_id;
    private String patient_avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_info);
        avatar = (SimpleDraweeView)findViewById(R.id.pi_avatar);
        name = (TextView)findViewById(R.id.pi_name);
        pi_sex = (TextView)findViewById(R.id.pi_sex);
        pi_age = (TextView)findViewById(R.id.pi_age);
        desc = (TextView)findViewById(R.id.pi_desc);
        user = session.getUser();
        bu = new BitmapUtils(this);
        setTitle("患者信息",null);
        setLeft(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Without an id extra this is -1, and -1 is still sent in the profile request and the
        // extras.
        patient_id = getIntent().getIntExtra("id",-1);
        String obj = getIntent().getStringExtra("obj");
        // Without obj, the name, avatar, group and username stay null, and sendSMSBtnClick passes
        // them on as null.
        if(obj!=null){
            try {
                JSONObject jobj = new JSONObject(obj);
                patient_name = jobj.optString("patient_name");
                name.setText(patient_name);
                pi_age.setText(jobj.optString("age")+"岁");
                // The null fallback means a missing avatar key makes no image request, leaving the
                // view as the layout set it.
                String avatar_url = jobj.optString("avatar",null);
                patient_avatar = avatar_url;
                if(avatar_url!=null&&avatar_url.length()>0){
                    // A relative path is resolved against the server through U.getUrl;
                    // default_portrait is given as the fallback image either way.
                    if(avatar_url.startsWith("http")){
                        ImageDisplayUtils.display(avatar,avatar_url,R.drawable.default_portrait);
                    }else{
                        ImageDisplayUtils.display(avatar,U.getUrl(avatar_url),R.drawable.default_portrait);
                    }
                }
                hx_groupid = jobj.optString("hx_groupid");
                hx_username = jobj.optString("hx_username");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        findViewById(R.id.patient_info1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PatientInfoActivity.this, DisplayInfoActivity.class)
                        .putExtra("id", 1).putExtra("patient_id", String.valueOf(patient_id)));
            }
        });
        getPatientInfo();
    }

    private void getPatientInfo(){
        UserRequest.getPatientInfo(patient_id, new OnResult() {
            @Override
            public void onResult(int code, String msg, Map<String, Object> data) {
                if(code==200){
                    // A 200 reply without a result changes nothing; any other code shows a toast
                    // with the server message.
                    if(data.containsKey("result")&&data.get("result")!=null){
                        GetPatientInfoResponse result = (GetPatientInfoResponse)data.get("result");
                        pi_sex.setText(result.getPatient_info().getSex());
                        pi_age.setText(result.getPatient_info().getAge()+"岁");
                        // For example, 30 service days and an illness history of 5 give "服务30天
                        // 患病史5年".
                        desc.setText(String.format("服务%s天  患病史%s年",result.getPatient_info().getService_days(),result.getPatient_info().getIllness_history()));
                    }
                }else{
                    ToastTool.showToast("获取患者信息失败:"+msg);
                }
            }
        });
    }


    public void sendSMSBtnClick(View view) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("chatType", 1);
        intent.putExtra("userId",hx_username);
        intent.putExtra("groupId", hx_groupid);
        intent.putExtra("title", patient_name);
        // The numeric id is converted to a string, and the patient name is sent as both title and
        // myName.
        intent.putExtra("candyUserId", String.valueOf(patient_id));
        intent.putExtra("myName", patient_name);
        intent.putExtra("avatar", patient_avatar);
        startActivity(intent);
    }

}
