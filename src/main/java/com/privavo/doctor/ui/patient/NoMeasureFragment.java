/*
 * Shows a paged list of patients who have not measured on a chosen date, loaded from the server
 * through a NetJSONAdapter subclass. getPatientInfo builds a new adapter for the current dateTime
 * and starts the request. It runs once from onActivityCreated and again whenever the date picker
 * reports a change. The footer LoadMoreView asks the adapter for the next page, and
 * myLoadSuccessCallBack hides the request dialog and sets the footer to READY or NO_MORE from the
 * page counters in the reply. Tapping a patient row opens ChatActivity for that patient, and
 * onCreateView builds its views and listeners only once per fragment instance.
 */
package com.privavo.doctor.ui.patient;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.sport.LoadMoreView;
import com.privavo.doctor.ui.BaseFragment;
import com.privavo.doctor.ui.net.U;
import com.privavo.doctor.ui.util.DialogFactory;
import com.privavo.doctor.ui.util.TimeUtil;
import com.privavo.doctor.ui.widget.SelectDateTimeView;
import com.privavo.doctor.utils.AdapterValueFix;
import com.valvidor.doctor.R;

import net.duohuo.dhroid.adapter.FieldMap;
import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class NoMeasureFragment extends BaseFragment{
    private ListView patientList;
    private NetJSONAdapter adapter;
    /**
     * Both counters are overwritten by each successful reply and are only compared inside the load
     * callback.
     */
    private int page, numpages;
    private LoadMoreView moreView;
    private SelectDateTimeView selectDateTimeView;
    /**
     * Defaults to the current moment, so the first load asks for today; the date picker callback
     * replaces it.
     */
    private DateTime dateTime = DateTime.now();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused rootView may still be attached to its previous container, and adding a View
        // that already has a parent throws, so it is detached first.
        if (rootView !=null){
            if (rootView.getParent()!=null){
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }else{
            rootView = inflater.inflate(R.layout.fragment_no_measure,container,false);
            // The footer is built with the application context rather than the activity.
            moreView = new LoadMoreView(DoctorApplication.getInstance());
            // It starts as NO_MORE, the same state the load callback sets when no further page
            // exists.
            moreView.setState(LoadMoreView.NO_MORE);
            patientList = (ListView)rootView.findViewById(R.id.patient_list_no);
            View emptyView = rootView.findViewById(R.id.tv_empty);
            patientList.setEmptyView(emptyView);
            // The footer is added here, before any adapter is set in getPatientInfo; older
            // ListView versions only accept footers added before setAdapter.
            patientList.addFooterView(moreView);
            selectDateTimeView = (SelectDateTimeView)rootView.findViewById(R.id.view_select_datetime);
            selectDateTimeView.setOnDateTimeChangListener(new SelectDateTimeView.OnDateTimeChangListener() {
                @Override
                public void onDateTimeChanged(DateTime dateTime) {
                    // The field is stored before reloading because getPatientInfo reads dateTime
                    // to build the search_date parameter.
                    NoMeasureFragment.this.dateTime = dateTime;
                    getPatientInfo();
                }
            });
            moreView.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // It switches to LOADING while the next page loads; the load callback sets it
                    // back.
                    moreView.setState(LoadMoreView.LOADING);
                    // The adapter fetches the next page using the parameter named in pageParams.
                    adapter.showNext();
                    DialogFactory.showRequestDialog(getActivity(),"情稍后...");
                }
            });
        }
        return rootView;
    }

    /**
     * Binds each row field by view type: an ImageView takes a Drawable, Bitmap, resource id or URL
     * string, and a TextView takes any value as text. Other view types and other data types are
     * ignored.
     */
    private class MyNetJSONAdapter extends NetJSONAdapter{

        public MyNetJSONAdapter(String url, Context context, int resourceId) {
            super(url, context, resourceId);
        }

        @Override
        public void bindValue(Integer tag, View v, Object data, DisplayImageOptions options) {
            // Null data leaves the view unchanged.
            if(data==null)return;
            if (v instanceof ImageView) {
                ImageView imagev = (ImageView) v;
                if (data instanceof Drawable) {
                    imagev.setImageDrawable((Drawable)data);
                } else if (data instanceof Bitmap) {
                    imagev.setImageBitmap((Bitmap) data);
                } else if (data instanceof Integer) {
                    imagev.setImageResource((Integer) data);
                } else if (data instanceof String) {
                    String url = String.valueOf(data);
                    Log.d("displayImage",url);
                    // A String is treated as an image URL and loaded asynchronously with the
                    // options passed in for this field.
                    ImageLoader.getInstance().displayImage(url, imagev, options);
                }
            } else if (v instanceof TextView) {
                if (data instanceof CharSequence) {
                    ((TextView) v).setText((CharSequence) data);
                } else {
                    ((TextView) v).setText(data.toString());
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The picker gets the activity here because getActivity is available by this point, and
        // this happens before the first load.
        selectDateTimeView.setActivity(getActivity());
        getPatientInfo();
    }

    /**
     * Replaces the whole adapter on each call, so previously loaded pages are dropped and paging
     * restarts at page 1 with 10 rows. For example, picking a new date sends that date formatted
     * by TimeUtil.formatTimeToY_M_D as search_date.
     */
    private void getPatientInfo(){
        DialogFactory.showRequestDialog(getActivity(),"情稍后...");
        IocContainer.getShare().initApplication(getActivity().getApplication());
        String url = U.getUrl(U.patient.get_no_measure_patient_list);
        adapter = new MyNetJSONAdapter(url,getActivity().getApplicationContext(),R.layout.item_no_measure);
        adapter.addparam("bearer_token",session.get("bearer_token"));
        adapter.addparam("page", "1");
        adapter.addparam("pagesize", "10");
        adapter.addparam("search_date", TimeUtil.formatTimeToY_M_D(dateTime));
        // Names the request parameter that the adapter increments when showNext loads another
        // page.
        adapter.pageParams = "page";
        adapter.addField("nickname", R.id.patient_name, AdapterValueFix.PATIENT_NAME);
        adapter.addField("untest_days",R.id.date_value);
        // Adds the avatar mapping, whose fix returns either a URL string or a Drawable for
        // bindValue.
        adapter.addField(myFieldMap);
        adapter.useCache(CachePolicy.POLICY_NOCACHE);
        // Rows are taken from the data.patient_untest_list array of the reply.
        adapter.fromWhat("data.patient_untest_list");
        adapter.showProgressOnFrist(false);
        adapter.setOnLoadSuccess(myLoadSuccessCallBack);
        // The list is pointed at the new adapter before refresh, so the rows it receives go
        // straight to the screen.
        patientList.setAdapter(adapter);
        patientList.setOnItemClickListener(myOnItemClickListener);
        adapter.refresh();
    }

    /**
     * A relative avatar path is resolved against the server with U.getUrl, and a full http URL is
     * passed through unchanged; a null value, a path of one character or less, or a failure in
     * resolving shows the default portrait.
     */
    FieldMap myFieldMap = new FieldMap("avatar_thumbnail", R.id.patient_avatar,"round") {
        @Override
        public Object fix(View itemV, Integer position, Object data,Object jo) {
            // For example, "/img/1.png" is resolved through U.getUrl, a value starting with "http"
            // is returned as is, and a one-character value falls through to the default portrait.
            String icon_url = data == null ? null : String.valueOf(data);
            if (icon_url != null && icon_url.length() > 1) {
                try {
                    icon_url = icon_url.startsWith("http") ? icon_url : U.getUrl(icon_url);
                    return icon_url;
                }catch (Exception e){
                    // fall back to the default portrait
                }
            }
            return getResources().getDrawable(R.drawable.default_portrait);
        }
    };

    INetAdapter.LoadSuccessCallBack myLoadSuccessCallBack = new INetAdapter.LoadSuccessCallBack() {
        @Override
        public void callBack(Response res) {
            // The footer is first reset to READY, so it never stays in the loading state even
            // when the response fails.
            moreView.setState(LoadMoreView.READY);
            DialogFactory.hideRequestDialog();
            // Only a successful reply with code 200 updates the counters; any other reply leaves
            // the footer READY.
            if (res.isSuccess()) {
                JSONObject jobj = res.jSON();
                if (jobj != null && jobj.optInt("code") == 200) {
                    JSONObject data = jobj.optJSONObject("data");
                    numpages = data.optInt("numpages");
                    page = data.optInt("page");
                    Log.d("callBack","numpages:"+numpages+" page:"+page);
                    // More pages remain while numpages is greater than page; for example, page 2
                    // of 3 keeps the footer READY, and page 3 of 3 sets it to NO_MORE.
                    if (numpages > page) {
                        moreView.setState(LoadMoreView.READY);
                    } else {
                        moreView.setState(LoadMoreView.NO_MORE);
                    }
                }
            }
        }
    };

    AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The footer occupies the position equal to the adapter count, so with 10 rows,
            // positions 0 to 9 open a chat and a tap on position 10 does nothing.
            if (position < adapter.getCount()) {
                JSONObject obj = (JSONObject) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // The patient id is passed as candyUserId, and hx_username becomes the chat
                // userId.
                intent.putExtra("candyUserId", obj.optString("patient_id"));
                intent.putExtra("avatar", obj.optString("avatar_thumbnail"));
                intent.putExtra("userId", obj.optString("hx_username"));
                intent.putExtra("title", obj.optString("nickname"));
                intent.putExtra("chatType", 1);
                startActivity(intent);
            }
        }
    };
}
