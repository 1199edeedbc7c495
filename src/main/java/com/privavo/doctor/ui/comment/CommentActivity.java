/*
 * Lists comments in a pull-to-refresh list, fetching fifteen per page through
 * DataRequest.getCommentList. Pulling down resets page to 1 and replaces the adapter's data, while
 * loading more increments page and appends. Both callbacks compare the response's page count with
 * page to decide whether further loading stays enabled. The first load is triggered from code at
 * the end of initData, once both callbacks exist.
 */
package com.privavo.doctor.ui.comment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.privavo.doctor.protocol.CommentContent;
import com.privavo.doctor.protocol.GetCommentListResponse;
import com.privavo.doctor.ui.BaseActivity;
import com.privavo.doctor.ui.net.DataRequest;
import com.privavo.doctor.ui.net.OnResult;
import com.privavo.doctor.ui.util.ToastTool;
import com.privavo.doctor.ui.widget.ModelListAdapter;
import com.privavo.doctor.ui.widget.NavigationBar;
import com.privavo.doctor.ui.widget.pullrefresh.PullToRefreshBase;
import com.privavo.doctor.ui.widget.pullrefresh.PullToRefreshListView;
import com.valvidor.doctor.R;

import java.util.ArrayList;
import java.util.Map;

public class CommentActivity extends BaseActivity{
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private ModelListAdapter<CommentContent> listAdapter;
    /**
     * Number of the page last requested: 1 after a reload, and raised by one for each load-more.
     */
    private int page=1;

    private OnResult onPullDownRefreshResult;
    private OnResult onPullUpToRefreshResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initView();
        initListener();
        // initData runs last because it starts a refresh that needs the views from initView and
        // the listener from initListener.
        initData();
    }

    private void initData() {
        onPullDownRefreshResult = new OnResult() {
            @Override
            public void onResult(int code, String msg, Map<String, Object> data) {
                // The refresh indicator is stopped before the result is examined, whether the
                // request succeeded or failed.
                pullToRefreshListView.onPullDownRefreshComplete();
                if(code == 200){
                    GetCommentListResponse response=(GetCommentListResponse)data.get("result");
                    if(response!=null){
                        listAdapter.setData(response.getComment_list());
                        // More pages remain unless page equals the page count; for example,
                        // numpages 3 and page 1 leave loading enabled, while page 3 disables it.
                        pullToRefreshListView.setHasMoreData(response.getNumpages()!=page);
                        Log.d("test listview","getNumpages:"+response.getNumpages()+" page:"+page);
                    }else{
                        // A 200 response without a result body clears the list, so the empty view
                        // is shown.
                        listAdapter.setData(new ArrayList<CommentContent>());
                    }
                }else{
                    ToastTool.showToast(msg);
                    // A failed reload disables loading more until the next pull-down re-enables
                    // it.
                    pullToRefreshListView.setHasMoreData(false);
                }
            }
        };

        onPullUpToRefreshResult = new OnResult() {
            @Override
            public void onResult(int code, String msg, Map<String, Object> data) {
                pullToRefreshListView.onPullUpRefreshComplete();
                if(code == 200){
                    GetCommentListResponse response=(GetCommentListResponse)data.get("result");
                    if(response!=null){
                        listAdapter.addData(response.getComment_list()) ;
                        // Appended results use the same page-count check as a reload; a failed
                        // load-more steps page back, so the next one asks for the same page.
                        pullToRefreshListView.setHasMoreData(response.getNumpages()!=page);
                    }
                }else{
                    ToastTool.showToast(msg);
                    page --;
                }
            }
        };

        // Starts a pull-down refresh from code, which reaches onPullDownToRefresh and loads the
        // first page.
        pullToRefreshListView.doPullRefreshing(true, 200);
    }

    private void initView() {
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.view_navigation_bar);
        navigationBar.setTitle(getString(R.string.evaluation_of_my_patient));
        navigationBar.setLeftButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View emptyView = findViewById(R.id.tv_empty);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        pullToRefreshListView.setPullRefreshEnabled(true);
        // Pull-down refresh is on, and loading further pages is enabled through the scroll option
        // rather than the pull-load one.
        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setScrollLoadEnabled(true);

        listView = pullToRefreshListView.getRefreshableView();
        // The ListView shows this view whenever the adapter holds no comments.
        listView.setEmptyView(emptyView);
        listAdapter = new ModelListAdapter<CommentContent>(getApplication());
        listView.setAdapter(listAdapter);
    }

    private void initListener() {
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loading more is re-enabled before fetching, since an earlier last page or
                // failure may have turned it off.
                pullToRefreshListView.setHasMoreData(true);
                page = 1;
                DataRequest.getCommentList(page, 15,onPullDownRefreshResult);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is advanced before the request is sent; the failure branch of
                // onPullUpToRefreshResult undoes the increment.
                page ++;
                DataRequest.getCommentList(page, 15,onPullUpToRefreshResult);
            }
        });
    }

}
