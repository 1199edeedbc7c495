/*
 * Builds POST requests for the app's server calls, and every answer goes through one shared post
 * method. Each public method fills RequestParams with form fields or files and names a path,
 * either a constant here or a string resource. post adds the session's bearer token, sends with
 * xUtils, parses the JSON reply into a code, a message and a value map, and calls the OnResult.
 * login and updateInfo wrap the caller's callback so the process-wide Session is updated on
 * success before the same result is passed on. Later calls carry a token only after login has
 * stored one.
 */
package com.privavo.doctor.ui.net;

import android.content.res.Resources;

import com.easemob.chatuidemo.domain.Patient;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.protocol.GetPatientInfoResponse;
import com.privavo.doctor.protocol.UploadImageResponse;
import com.privavo.doctor.ui.models.Photo;
import com.privavo.doctor.ui.models.Sex;
import com.privavo.doctor.ui.models.User;
import com.privavo.doctor.ui.util.DeviceUtil;
import com.privavo.doctor.ui.util.JsonConverter;
import com.privavo.doctor.ui.util.Session;
import com.valvidor.doctor.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Account, album, patient and resource requests. Each posts to url_domain + path with the session's
 * bearer_token and hands the answer's data to OnResult as a map: plain values as Integer, Boolean
 * or String, the named parts converted to their model types.
 */
public class UserRequest {

    /**
     * These paths are constants, while the others come from string resources; post appends each
     * one to DoctorApplication.url_domain.
     */
    private static final String find_password = "/is_api/u/doctor_find_password/";
    private static final String feedback = "/is_api/u/doctor_feedback/";
    private static final String version_check = "/is_api/app_version_check/";

    public static void login(String mobile, String pwd, final OnResult onResult) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("password", pwd);
        // On a first login the session holds no token yet, so post sends none. The trailing
        // ("user", User.class) pair makes post convert data.user into a User before the wrapper
        // stores it.
        post(U.user.user_login, params, null, new OnResult() {
            @Override
            public void onResult(int code, String msg, Map<String, Object> data) {
                // Only a 200 answer updates the session. Token and user are stored before the
                // caller's callback runs, so the caller can already read them from Session.
                if (code == 200) {
                    Session.getSession().put("bearer_token", data.get("bearer_token"));
                    Session.getSession().put("USER", data.get("user"));
                }
                onResult.onResult(code, msg, data);
            }
        }, "user", User.class);
    }

    /**
     * type 0: registration (the mobile must be new), 1: password reset (the mobile must exist).
     */
    public static void sendSms(String phone, int type, OnResult onResult) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("type", String.valueOf(type));
        // type goes as decimal text, e.g. 1 becomes "1".
        post(string(R.string.send_sms), params, null, onResult);
    }

    public static void validateSmsCode(int smsAuthCodeId, String code, String phone, OnResult onResult) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("sms_auth_code_id", String.valueOf(smsAuthCodeId));
        params.addBodyParameter("sms_auth_code", code);
        params.addBodyParameter("mobile", phone);
        post(string(R.string.validate_sms_code), params, null, onResult);
    }

    public static void register(String phone, String pwd, String avatarPath, String name, Sex sex,
                                String hospital, String post, String office, OnResult onResult) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("password", pwd);
        params.addBodyParameter("name", name);
        params.addBodyParameter("sex", String.valueOf(sex.getFlag()));
        params.addBodyParameter("hospital", hospital);
        params.addBodyParameter("techtitle", post);
        params.addBodyParameter("department", office);
        // File's constructor throws NullPointerException for a null path, so avatarPath must be
        // given. The file goes as a multipart part named avatar.
        params.addBodyParameter("avatar", new File(avatarPath));
        post(string(R.string.register_doctor), params, null, onResult);
    }

    public static void findMyPwd(Resources res, int smsAuthCodeId, String code, String mobile,
                                 String newPwd, OnResult onResult) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("sms_auth_code_id", String.valueOf(smsAuthCodeId));
        params.addBodyParameter("sms_auth_code", code);
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("password", newPwd);
        post(find_password, params, null, onResult);
    }

    public static void modifyPwd(Resources res, String oldPwd, String newPwd, OnResult onResult) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("old_password", oldPwd);
        params.addBodyParameter("new_password", newPwd);
        // The path is resolved with the passed Resources rather than the application.
        post(res.getString(R.string.modify_pwd), params, null, onResult);
    }

    /**
     * Uploads a new avatar; on success the session user takes the stored avatar path.
     */
    public static void updateInfo(Resources res, File avatar, final OnResult onResult) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("avatar", avatar);
        post(res.getString(R.string.change_info), params, null, new OnResult() {
            @Override
            public void onResult(int code, String msg, Map<String, Object> data) {
                // The session user is read when the answer arrives, so if none is set by then
                // nothing is updated. On a 200 answer, data.get("avatar") must be a String or the
                // cast throws inside this callback.
                User user = Session.getSession().getUser();
                if (code == 200 && user != null) {
                    user.setAvatar((String) data.get("avatar"));
                }
                onResult.onResult(code, msg, data);
            }
        });
    }

    public static void submitFeedback(String content, OnResult onResult) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", content);
        post(feedback, params, null, onResult);
    }

    /**
     * Sends the app's versionName; the answer holds update (Integer 1/0), title, update_url, info
     * and force_update (Boolean).
     */
    public static void check(Resources res, OnResult onResult) {
        RequestParams params = new RequestParams();
        // DeviceUtil gives an empty string here when the package lookup fails.
        params.addBodyParameter("version", DeviceUtil.getPackageVersionName(DoctorApplication.getInstance()));
        post(version_check, params, null, onResult);
    }

    public static void getAlbum(OnResult onResult) {
        // An empty RequestParams still gets the bearer token in post. The "user_photos" pair turns
        // that entry into an ArrayList<Photo>, or null when the field is missing or JSON null; the
        // anonymous TypeToken subclass keeps the generic element type at run time.
        post(string(R.string.get_album), new RequestParams(), null, onResult,
                "user_photos", new TypeToken<ArrayList<Photo>>() { }.getType());
    }

    public static void loadImage(File file, OnResult onResult) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("image", file);
        // Passing UploadImageResponse.class as resultType converts the whole data object and puts
        // it under "result", beside the raw fields.
        post(string(R.string.upload_image), params, UploadImageResponse.class, onResult);
    }

    public static void deleteImage(long imageId, OnResult onResult) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("image_id", String.valueOf(imageId));
        post(string(R.string.delete_images), params, null, onResult);
    }

    public static void getPatientInfo(int patientId, OnResult onResult) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("patient_id", String.valueOf(patientId));
        post(string(R.string.get_patient_info), params, GetPatientInfoResponse.class, onResult);
    }

    public static void getPatientList(OnResult onResult) {
        // As in getAlbum, patient_list becomes an ArrayList<Patient>.
        post(string(R.string.get_patient_list), new RequestParams(), null, onResult,
                "patient_list", new TypeToken<ArrayList<Patient>>() { }.getType());
    }

    /**
     * hxUsernames is "u1|u2"; the data handed on is the user map itself: chat name → {hx_username, name,
     * avatar}.
     */
    public static void getHxUserInfo(String hxUsernames, final OnResult onResult) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("hx_usernames", hxUsernames);
        // The map type as resultType converts all of data: a data of {"u1":{"name":"A"}} becomes a
        // HashMap whose key u1 maps to {name=A}.
        post(string(R.string.get_hx_info), params,
                new TypeToken<HashMap<String, HashMap<String, String>>>() { }.getType(), new OnResult() {
                    @Override
                    public void onResult(int code, String msg, Map<String, Object> data) {
                        // Only that converted map is passed on, so the caller gets chat names as
                        // keys instead of post's usual map. A failed request gives null.
                        onResult.onResult(code, msg, data == null ? null : (Map<String, Object>) data.get("result"));
                    }
                });
    }

    /**
     * resourceType 3 (d_baseinfo) or 7 (d_medication); update is a Boolean: the server's md5 differs.
     */
    public static void getZipUrl(int resourceType, String md5, OnResult onResult) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("resource_type", String.valueOf(resourceType));
        params.addBodyParameter("md5", md5);
        post(string(R.string.get_resource), params, null, onResult);
    }

    private static String string(int resId) {
        // Resolves through the application instance, so requests and their callbacks need no
        // Activity.
        return DoctorApplication.getInstance().getString(resId);
    }

    /**
     * Posts params to path. On code 200 the data object becomes the map (null when the answer has
     * no data): its plain values as they are, the whole data converted to resultType under
     * "result", and each (key, type) pair of typed converted to that type.
     */
    static void post(String path, RequestParams params, final Type resultType,
                     final OnResult onResult, final Object... typed) {
        // The token is read at send time, so any request started after login carries it.
        // String.valueOf also covers a token stored as a non-string JSON value.
        Object token = Session.getSession().get("bearer_token");
        if (token != null) {
            params.addBodyParameter("bearer_token", String.valueOf(token));
        }
        new HttpUtils().send(HttpRequest.HttpMethod.POST, DoctorApplication.url_domain + path, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        e.printStackTrace();
                        // Transport failures carry the xUtils exception code instead of a server
                        // code, the net_error text and null data.
                        DoctorApplication.onResultCallback(e.getExceptionCode(),
                                string(R.string.net_error), null, onResult);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        int code;
                        String msg;
                        Map<String, Object> map = null;
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // getInt throws when code is missing or not a number, and the catch
                            // below turns that into code 0.
                            code = json.getInt("code");
                            // With a null fallback, msg stays null when the reply has no msg
                            // field.
                            msg = json.optString("msg", null);
                            JSONObject data = json.optJSONObject("data");
                            // A non-200 code, or a reply without a data object, leaves map null.
                            if (code == 200 && data != null) {
                                map = new HashMap<String, Object>();
                                Iterator<String> keys = data.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    Object value = data.get(key);
                                    // JSONObject.NULL becomes a real null so callers can test
                                    // values with == null; nested objects and arrays stay
                                    // JSONObject and JSONArray.
                                    map.put(key, value == JSONObject.NULL ? null : value);
                                }
                                if (resultType != null) {
                                    // "result" is put after the raw fields, so it replaces a raw
                                    // field of that name.
                                    map.put("result", JsonConverter.convertJsonToObject(data.toString(), resultType));
                                }
                                // typed is read in (key, type) pairs, so its length must be even.
                                // For ("user", User.class), i = 0 gives key "user" and type
                                // typed[1]; the converted value replaces the raw one put above.
                                for (int i = 0; i < typed.length; i += 2) {
                                    String key = (String) typed[i];
                                    // A missing or JSON-null field gives null instead of a
                                    // conversion of the text "null".
                                    map.put(key, data.isNull(key) ? null
                                            : JsonConverter.convertJsonToObject(data.get(key).toString(), (Type) typed[i + 1]));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse or conversion error, including a non-JSON body, is
                            // reported as code 0 with no data, even when the server said 200.
                            code = 0;
                            msg = string(R.string.net_error);
                            map = null;
                        }
                        onResult.onResult(code, msg, map);
                    }
                });
    }
}
