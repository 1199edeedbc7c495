/*
 * Shows the patients measured on a chosen date as a paged sticky-header list, loading pages
 * through PatientInfoRequest into AlreadyMeasureAdapter. page, isFirstLoad and dateTime are shared
 * by every request. Picking a new date resets page to 1 and isFirstLoad to true, so the next
 * success replaces the rows. Each success either replaces or appends rows, advances page, and uses
 * numpages to set whether the footer offers more. Tapping a header opens ChatActivity for that
 * patient. The root view is kept across onCreateView calls, so the views are built, and the first
 * request sent, only once.
 */
package com.privavo.doctor.ui.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.privavo.doctor.protocol.PatientGlucoseListResponse;
import com.privavo.doctor.sport.AnimationExecutor;
import com.privavo.doctor.sport.LoadMoreView;
import com.privavo.doctor.ui.BaseFragment;
import com.privavo.doctor.ui.net.OnResult;
import com.privavo.doctor.ui.net.PatientInfoRequest;
import com.privavo.doctor.ui.util.DialogFactory;
import com.privavo.doctor.ui.util.TimeUtil;
import com.privavo.doctor.ui.util.ToastTool;
import com.privavo.doctor.ui.widget.SelectDateTimeView;
import com.valvidor.doctor.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.joda.time.DateTime;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AlreadyMeasureFragment extends BaseFragment{

    private ExpandableStickyListHeadersListView patientList;

    // 底部加载更多视图
    private LoadMoreView moreView;
    private AlreadyMeasureAdapter adapter;
    private SelectDateTimeView selectDateTimeView;
    private Calendar calendar;
    private SimpleDateFormat simpleDateFormat;
    private String today = "";
    /**
     * Chooses between adapter.setData and addData in the next successful reply.
     */
    private boolean isFirstLoad = true;
    /**
     * Starts at the current moment, so the first load lists today's measurements.
     */
    private DateTime dateTime = DateTime.now();
    /**
     * The 1-based page number to request next; it advances only on success.
     */
    private int page = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A kept rootView is returned as it is, with no new request, so the list keeps its rows
        // and paging state.
        if (null != rootView) {
            // 缓存的rootView需要判断是否已经被加过parent，
            // 如果有parent需要从parent删除，要不然会发生这个rootview already have parent的错误。
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_already_measure, container, false);
            patientList = (ExpandableStickyListHeadersListView) rootView.findViewById(R.id.patient_list);
            View emptyView = rootView.findViewById(R.id.tv_empty);
            patientList.setEmptyView(emptyView);
            // initView runs before selectDateTimeView is looked up, but the view is also assigned
            // here, before onActivityCreated uses it.
            initView();
            selectDateTimeView = (SelectDateTimeView) rootView.findViewById(R.id.view_select_datetime);
            selectDateTimeView.setOnDateTimeChangListener(new SelectDateTimeView.OnDateTimeChangListener() {
                @Override
                public void onDateTimeChanged(DateTime dateTime) {
                    AlreadyMeasureFragment.this.dateTime = dateTime;
                    AlreadyMeasureFragment.this.isFirstLoad = true;
                    AlreadyMeasureFragment.this.page = 1;
                    requestPatientData();
                }
            });
            // Initial load for the default date, sent once when the view is first built.
            requestPatientData();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has assigned selectDateTimeView, which is why this call can come
        // here and not earlier.
        selectDateTimeView.setActivity(getActivity());
    }

    private void initView(){
        moreView = new LoadMoreView(getActivity().getApplicationContext());
        // The footer starts at NO_MORE until the first reply.
        moreView.setState(LoadMoreView.NO_MORE);
        // moreView must exist before initListView, because initListView adds it as the list
        // footer.
        initListView();
        moreView.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //正在加载
                moreView.setState(LoadMoreView.LOADING);
                // Requests the page held in page, which is the next page after a success or the
                // same page again after a failure.
                requestPatientData();
            }
        });
    }

    private void requestPatientData(){
        // The dialog is hidden in the callback in both branches, so one hide matches each show.
        DialogFactory.showRequestDialog(getActivity(),"情稍后...");
        PatientInfoRequest.getPatientAlreadyMeasure(TimeUtil.formatTimeToY_M_D(dateTime), String.valueOf(page), new OnResult() {
            @Override
            public void onResult(int code, String msg, Map<String, Object> resultMap) {
                DialogFactory.hideRequestDialog();
                if (200 == code) {
                    // The "result" key is where PatientInfoRequest stores the parsed list on a 200
                    // code.
                    PatientGlucoseListResponse patientGlucoseListResponse = (PatientGlucoseListResponse) resultMap.get("result");
                    if (isFirstLoad) {
                        adapter.setData(patientGlucoseListResponse);
                    } else {
                        adapter.addData(patientGlucoseListResponse);
                    }
                    // Cleared only here, so after a failed first load the next success still
                    // replaces the rows.
                    isFirstLoad = false;

                    // With numpages 3 and page 1 the footer becomes READY and page becomes 2. When
                    // page is 3 it becomes NO_MORE, and page moves to 4.
                    if (patientGlucoseListResponse.getNumpages() > page) {
                        moreView.setState(LoadMoreView.READY);
                    } else {
                        moreView.setState(LoadMoreView.NO_MORE);
                    }
                    page++;
                } else {
                    // Non-200 codes include 0, reported for parse errors, together with any server
                    // code and its message.
                    ToastTool.showToast(msg);
                    // the footer offers the same page again
                    moreView.setState(LoadMoreView.READY);
                }
            }
        });
    }

    /**
     * 初始化listview
     *
     */
    private void initListView(){
        patientList.setAnimExecutor(new AnimationExecutor());
        // The footer is added before setAdapter, which older ListView versions require.
        patientList.addFooterView(moreView);
        adapter = new AlreadyMeasureAdapter(getActivity().getApplicationContext());
        patientList.setAdapter(adapter);
        patientList.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                // Positions at or beyond getCount do not match a row, so no chat is opened for
                // them.
                if(itemPosition<adapter.getCount()) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    // The chat screen receives the patient id, avatar path, chat user name and
                    // display name of the tapped row's patient.
                    intent.putExtra("candyUserId", adapter.getItem(itemPosition).patient_id);
                    intent.putExtra("avatar", adapter.getItem(itemPosition).avatar_thumbnail);
                    intent.putExtra("userId", adapter.getItem(itemPosition).hx_username);
                    intent.putExtra("title", adapter.getItem(itemPosition).patient_name);
                    intent.putExtra("chatType", 1);
                    startActivity(intent);
                }
            }
        });
    }

}
