/*
 * Posts a date and page number to the already-measured patient list endpoint and reports the
 * outcome through an OnResult callback. The body carries the session bearer token, the date, the
 * page and a fixed page size. On success the reply is first read as raw JSON for its "code". Only
 * a 200 code is parsed in full into HttpResponse<PatientGlucoseListResponse>, and its data is
 * passed under the key "result". Any other code passes the "msg" field, or the code as text, with
 * no map. Transport failures and parse errors both report the net_error string.
 */
package com.privavo.doctor.ui.net;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.protocol.HttpResponse;
import com.privavo.doctor.protocol.PatientGlucoseListResponse;
import com.privavo.doctor.ui.util.JsonConverter;
import com.privavo.doctor.ui.util.Session;
import com.valvidor.doctor.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PatientInfoRequest {

    public static void getPatientAlreadyMeasure(String searchDate, String page,
                                                final OnResult onResult) {
        RequestParams params;

        params = new RequestParams();
        // String.valueOf turns whatever the session holds into text, so an absent token is sent as
        // the text "null" rather than being left out.
        params.addBodyParameter("bearer_token",
                String.valueOf(Session.getSession().get("bearer_token")));
        params.addBodyParameter("search_date", searchDate);
        params.addBodyParameter("page", page);
        // The page size is fixed at 10 here, and the server's page count (numpages) is counted in
        // pages of this size.
        params.addBodyParameter("pagesize", "10");

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, DoctorApplication.url_domain
                        + U.patient.get_already_measure_patient_list,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        e.printStackTrace();
                        if (onResult != null) {
                            // Transport failures go through DoctorApplication.onResultCallback
                            // with the HttpException code, while the success path below calls
                            // onResult directly.
                            DoctorApplication.onResultCallback(e.getExceptionCode(),
                                    DoctorApplication.getInstance()
                                            .getString(R.string.net_error), null, onResult);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // Reading the raw JSON first lets a non-200 reply be reported even
                            // when its body does not fit the typed response shape.
                            JSONObject jsonObject = new JSONObject( responseInfo.result );
                            // getInt throws when "code" is absent or not numeric, which lands in
                            // the catch below and reports code 0.
                            int code = jsonObject.getInt("code");

                            if( code == 200 ){
                                HttpResponse<PatientGlucoseListResponse> response = JsonConverter.convertJsonToObject(
                                        responseInfo.result, new TypeToken<HttpResponse<PatientGlucoseListResponse>>() { }.getType());

                                if( onResult != null ){
                                    Map<String, Object> resultMap = new HashMap<String, Object>();
                                    resultMap.put("result", response.getResponseData());
                                    onResult.onResult(response.getCode(), response.getError(), resultMap);
                                }
                            }else{
                                if( onResult != null ){
                                    // The code stands in as the message when the reply has no
                                    // "msg", so a 401 reply without one is reported as "401".
                                    String msg = "" + code;
                                    if( jsonObject.has("msg")){
                                        msg = jsonObject.getString("msg");
                                    }

                                    onResult.onResult(code, msg , null);
                                }
                            }
                        } catch (Exception e) {
                            // This also catches exceptions thrown from inside onResult itself, so
                            // in that case the callback is invoked a second time, with code 0.
                            e.printStackTrace();
                            if (onResult != null) {
                                onResult.onResult(0, DoctorApplication.getInstance()
                                        .getString(R.string.net_error), null);
                            }
                        }
                    }
                });

    }
}
