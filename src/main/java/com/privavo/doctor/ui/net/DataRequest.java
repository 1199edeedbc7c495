package com.privavo.doctor.ui.net;

import android.content.res.Resources;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.protocol.GetCommentListResponse;
import com.privavo.doctor.ui.models.BaseData;
import com.privavo.doctor.ui.models.Cate;
import com.privavo.doctor.ui.models.CheckData;
import com.privavo.doctor.ui.models.CheckReport;
import com.privavo.doctor.ui.models.HbAlcData;
import com.privavo.doctor.ui.models.LifeHabit;
import com.privavo.doctor.ui.models.PreTarget;
import com.privavo.doctor.ui.models.PressureValue;
import com.privavo.doctor.ui.models.Target;
import com.privavo.doctor.ui.models.Wiki;
import com.valvidor.doctor.R;

import java.util.List;
import java.util.Map;

/**
 * A patient's records and the doctor's evaluations, posted like UserRequest.
 */
public class DataRequest {

    /**
     * The only path held here; the others come from string resources or U.
     */
    private static final String get_wiki_cates = "/is_api/get_wiki_cates/";

    /**
     * diet, sport, other (String), gluTarget (Target), preTarget (PreTarget).
     */
    public static void getAdvice(Resources res, String patientId, OnResult onResult) {
        // The pairs after onResult say how each answer key is parsed: gluTarget as Target,
        // preTarget as PreTarget.
        UserRequest.post(res.getString(R.string.get_advice), patient(patientId), null, onResult,
                "gluTarget", Target.class, "preTarget", PreTarget.class);
    }

    /**
     * reportsList (one map per report date), baseData, checkData, lifeHabit.
     */
    public static void getERecord(Resources res, String patientId, OnResult onResult) {
        // A TypeToken keeps the generic type a Class cannot: reportsList is a list of maps from
        // report date to reports.
        UserRequest.post(res.getString(R.string.get_erecord), patient(patientId), null, onResult,
                "reportsList", new TypeToken<List<Map<String, List<CheckReport>>>>() { }.getType(),
                "baseData", BaseData.class, "checkData", CheckData.class, "lifeHabit", LifeHabit.class);
    }

    /**
     * page, numpages (Integer) and list (List of HbAlcData), newest first.
     */
    public static void getHbAlc(Resources res, String patientId, int page, int pagesize, OnResult onResult) {
        // page() adds to the patient params, so this post carries patient_id, page and pagesize.
        UserRequest.post(res.getString(R.string.get_hbalc), page(patient(patientId), page, pagesize), null,
                onResult, "list", new TypeToken<List<HbAlcData>>() { }.getType());
    }

    /**
     * page, pagesize, numpages (Integer) and the parallel lists dates / allValues; a null map when
     * the patient has no readings at all.
     */
    public static void getPressure(Resources res, String patientId, int page, int pagesize, OnResult onResult) {
        UserRequest.post(res.getString(R.string.bloodpressures_of_patient), page(patient(patientId), page, pagesize),
                null, onResult, "dates", new TypeToken<List<String>>() { }.getType(),
                "allValues", new TypeToken<List<List<PressureValue>>>() { }.getType());
    }

    /**
     * result: the GetCommentListResponse of that page.
     */
    public static void getCommentList(int page, int pagesize, OnResult onResult) {
        // Parsed whole into GetCommentListResponse instead of key by key.
        UserRequest.post(DoctorApplication.getInstance().getString(R.string.get_comment_list),
                page(new RequestParams(), page, pagesize), GetCommentListResponse.class, onResult);
    }

    /**
     * page, numpages (Integer) and wikis (List of Wiki); onlyMe 1: only this doctor's own, cate "id|id"
     * (null: every category).
     */
    public static void getWikis(int page, int pagesize, int onlyMe, String cate, OnResult onResult) {
        RequestParams params = page(new RequestParams(), page, pagesize);
        params.addBodyParameter("only_me", String.valueOf(onlyMe));
        params.addBodyParameter("cate", cate);
        UserRequest.post(U.discover.get_wikis, params, null, onResult,
                "wikis", new TypeToken<List<Wiki>>() { }.getType());
    }

    /**
     * cates (List of Cate).
     */
    public static void getWikiCates(OnResult onResult) {
        // Sent with no body parameters.
        UserRequest.post(get_wiki_cates, new RequestParams(), null, onResult,
                "cates", new TypeToken<List<Cate>>() { }.getType());
    }

    /**
     * Every patient request starts here: new params holding only patient_id.
     */
    private static RequestParams patient(String patientId) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("patient_id", patientId);
        return params;
    }

    /**
     * Adds to the given params and returns them, so it chains after patient().
     */
    private static RequestParams page(RequestParams params, int page, int pagesize) {
        // Body parameters are strings, so numbers go as decimal text, e.g. page 2 as "2".
        params.addBodyParameter("page", String.valueOf(page));
        params.addBodyParameter("pagesize", String.valueOf(pagesize));
        return params;
    }
}
