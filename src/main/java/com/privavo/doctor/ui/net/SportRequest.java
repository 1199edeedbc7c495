/*
 * Sends one POST for a patient's sport history to the path held in the string resource
 * get_sport_history, rather than a constant in U. The body carries the session token, the patient
 * id and the two time bounds. The reply is parsed straight into
 * HttpResponse<GetSportRecordsResponse>, and its isSuccess() chooses the branch, where
 * PatientInfoRequest checks the raw code instead. A success passes a null message with the map,
 * and a server failure passes its code and error with no map. Transport errors go through
 * DoctorApplication.onResultCallback, and parse errors report code 0 with net_error.
 */
package com.privavo.doctor.ui.net;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privavo.doctor.Constant;
import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.protocol.HttpResponse;
import com.privavo.doctor.sport.GetSportRecordsResponse;
import com.privavo.doctor.ui.util.JsonConverter;
import com.privavo.doctor.ui.util.Session;
import com.valvidor.doctor.R;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class SportRequest {

    /**
     * Posts a request for a patient's sport records between beginTime and endTime and passes the
     * parsed data to OnResult under Constant.EXTRA_DATA.
     */
    public static void getSportRecords(String patientId, DateTime beginTime, DateTime endTime, final OnResult onResult) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("bearer_token", String.valueOf(Session.getSession().get("bearer_token")));
        // Joda formats each bound in its own zone with a 24-hour clock, so 2:05 PM becomes
        // "14:05:00" after the date part.
        params.addBodyParameter("begin_time", beginTime.toString("yyyy-MM-dd HH:mm:ss"));
        params.addBodyParameter("end_time", endTime.toString("yyyy-MM-dd HH:mm:ss"));
        params.addBodyParameter("patient_id",  patientId  );

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, DoctorApplication.url_domain +
                        DoctorApplication.getInstance().getString(R.string.get_sport_history),
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        e.printStackTrace();
                        if (onResult != null) {
                            DoctorApplication.onResultCallback(e.getExceptionCode(),
                                    DoctorApplication.getInstance()
                                            .getString(R.string.net_error), null, onResult);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo){
                        try {
                            // There is no raw JSON step here, so a body that does not match the
                            // typed shape throws and is reported by the catch below as code 0.
                            HttpResponse<GetSportRecordsResponse> response
                                    = JsonConverter.convertJsonToObject(responseInfo.result,
                                    new TypeToken<HttpResponse<GetSportRecordsResponse>>(){ }.getType() );
                            if (response.isSuccess()) {

                                // The map is built before the null check, so it is built even when
                                // no one is listening.
                                Map<String, Object> resultMap = new HashMap<String, Object>();
                                resultMap.put(Constant.EXTRA_DATA, response.getResponseData());

                                if( onResult != null ) {
                                    // On success the message is always null, so callers should
                                    // read only the map.
                                    onResult.onResult(response.getCode(), null, resultMap);
                                }
                            } else {
                                if( onResult != null ) {
                                    onResult.onResult(response.getCode(), response.getError(), null);
                                }

                            }
                        } catch (Exception e) {
                            // Any exception here reports code 0, including one thrown from within
                            // onResult.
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
