/*
 * Shows a patient's food history as a paged list, fetching ten records per page with a
 * cache-then-refresh policy. Each response nests foods by day and by meal; parseFoodJson flattens
 * them into Food records flagged for the adapter's day and meal headers, and they are spliced into
 * the list the adapter shares. A footer button asks for the next page, and once the last page
 * arrives a record with id -1 is appended so the adapter draws an end-of-records row. An
 * empty-state view replaces the list whenever the list is empty.
 */
package com.privavo.doctor.food;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.ui.BaseActivity;
import com.privavo.doctor.ui.util.DialogFactory;
import com.privavo.doctor.ui.util.Session;
import com.privavo.doctor.ui.widget.NavigationBar;
import com.valvidor.doctor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodsHistoryActivity extends BaseActivity {
    private ArrayList<Food> foods;
    private ListView listView;
    private FoodListViewAdapter adapter;
    /**
     * Meal keys read for each day, in this order, so meals within a day run from key 6 down to 1;
     * keys not listed here are never read.
     */
    private static final String[] TTP_ORDERS = new String[]{"6", "5", "4", "3", "2", "1"};
    static Gson gson = new Gson();
    private String patientId;
    private Button moreBtn;
    /**
     * The last page requested, starting at 1.
     */
    private int page;

    private int back_result = RESULT_CANCELED;

    /**
     * Kept at id -1 so the adapter draws it as the end-of-records row.
     */
    Food lastfood = new Food();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foods_list);
        patientId = getIntent().getStringExtra("patient_id");
        initNavigationBar();
        listView = (ListView) findViewById(R.id.food_listview);
        // Shown before the first request and hidden when any response reaches doInUI.
        DialogFactory.showRequestDialog(this, "正在加载...");
        foods = new ArrayList<>();
        // The adapter gets this same list object, so changes to foods appear after
        // notifyDataSetChanged.
        adapter = new FoodListViewAdapter(this, R.layout.food_list_item, foods);
        adapter.setShowDelBtn(true);
        lastfood.id = -1;
        page = 1;
        adapter.setOnDelBtnClick(listener);
        moreBtn = new Button(this);
        moreBtn.setText("加载更多");
        moreBtn.setTextSize(14);
        moreBtn.setTextColor(Color.WHITE);
        moreBtn.setGravity(Gravity.CENTER);
        moreBtn.setBackgroundResource(R.drawable.btn_blue_selector);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page number is raised before the request, so each click asks for the next
                // page; the button text is reset when the response arrives.
                page++;
                getFoodHistory(page);
                ((Button) v).setText("加载中...");
            }
        });
        // The footer is added before setAdapter, which older Android versions require for list
        // footers.
        listView.addFooterView(moreBtn);
        listView.setAdapter(adapter);
        getFoodHistory(page);
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_image:
                    FoodsHistoryActivity.this.setResult(back_result);
                    FoodsHistoryActivity.this.finish();
                    break;
            }
        }
    };

    private void initNavigationBar() {
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.view_navigation_bar);
        navigationBar.setTitle(getString(R.string.food_history));
        navigationBar.setRightButtonVisibility(false);
        navigationBar.setLeftButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void getFoodHistory(final int page) {
        String url = DoctorApplication.url_domain + getString(R.string.get_food_history);
        DhNet net = new DhNet(url);
        // The token comes from the shared session; page and a page size of 10 pick the slice, and
        // patient_id picks the patient.
        net.addParam("bearer_token", Session.getSession().get("bearer_token"));
        net.addParam("page", page);
        net.addParam("patient_id", patientId);
        net.addParam("pagesize", 10);
        // With this policy the callback may run twice for one request, first with the cached
        // answer and then with the refreshed one.
        net.useCache(CachePolicy.POLICY_CACHE_AndRefresh);
        net.doGet(new NetTask(this) {
            // where this page's rows stand: the refreshed answer replaces those of the cached one
            int start = -1, added;

            @Override
            public void doInUI(Response response, Integer integer) {
                moreBtn.setText("加载更多");
                DialogFactory.hideRequestDialog();
                if (response.isSuccess()) {
                    JSONObject foodResultObj = response.jSONFrom("data.food_history");
                    if (foodResultObj != null) {
                        // The meal-label map is read from the first successful response only and
                        // then kept in Food's static field.
                        if (Food.ttpMap == null) {
                            Food.ttpMap = gson.fromJson(response.jSONFrom("data.eat_time_point_map").toString(), HashMap.class);
                        }
                        JSONObject object = response.jSONFrom("data");
                        int pageCount;
                        try {
                            // The value under pagesize serves as the page count; when it is
                            // missing, pageCount takes the current page, so this response counts
                            // as the last page.
                            pageCount = object.getInt("pagesize");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pageCount = page;
                        }
                        ArrayList<Food> tfoods = parseFoodJson(foodResultObj);
                        // A page with no records leaves the list and the footer button as they
                        // are.
                        if (tfoods.size() > 0) {
                            // Page 2 of 5 keeps the button; page 5 of 5 hides it and appends the
                            // end-of-records record.
                            if (page < pageCount) {
                                moreBtn.setVisibility(View.VISIBLE);
                            } else {
                                moreBtn.setVisibility(View.GONE);
                                tfoods.add(lastfood);
                            }
                            // On the first callback start is the list's end and added is 0, so
                            // nothing is cleared; on the refreshed callback the rows added last
                            // time are removed and replaced, so ten cached rows refreshed with ten
                            // rows leave ten, not twenty.
                            if (start < 0)
                                start = foods.size();
                            foods.subList(start, start + added).clear();
                            foods.addAll(start, tfoods);
                            added = tfoods.size();
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                // Runs even when the request failed, so the empty-state view also shows when a
                // first load fails.
                if (foods.size() == 0) {
                    findViewById(R.id.fl_nodata).setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.fl_nodata).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(back_result);
        finish();
    }

    /**
     * Input maps each date key to an object of meal keys, each holding an array of foods. Dates
     * come out in the order the keys iterator gives; within a day, meals follow TTP_ORDERS. The
     * first food of each meal gets is_first and the first food of the day gets is_first_date; a
     * day with meals 6 and 3 of two foods each gives the flags (first, first date), none, first,
     * none.
     */
    public static ArrayList<Food> parseFoodJson(JSONObject foodResultObj) {
        ArrayList<Food> foods = new ArrayList<>();
        Iterator<String> keys = foodResultObj.keys();
        while (keys.hasNext()) {
            String date = keys.next();
            // A date whose value is not a JSON object adds nothing.
            JSONObject ttpFoodsObj = foodResultObj.optJSONObject(date);
            boolean is_first_date = true;
            if (ttpFoodsObj != null) {
                ArrayList<Food> oneDayfoods = new ArrayList<>();
                for (int idx = 0; idx < TTP_ORDERS.length; idx++) {
                    if (!ttpFoodsObj.has(TTP_ORDERS[idx]))
                        continue;
                    boolean is_first = true;
                    String ttp = TTP_ORDERS[idx];
                    try {
                        // A JSONException here drops only this meal; the rest of the day is still
                        // read.
                        Food[] tfoods = gson.fromJson(ttpFoodsObj.getString(ttp), Food[].class);
                        for (int i = 0; i < tfoods.length; i++) {
                            // The meal key and date come from the JSON keys, so they replace
                            // whatever Gson set on these fields.
                            tfoods[i].eat_time_point = ttp;
                            tfoods[i].date = date;
                            if (is_first) {
                                tfoods[i].is_first = true;
                                is_first = false;
                            }
                            if (is_first_date) {
                                tfoods[i].is_first_date = true;
                                is_first_date = false;
                            }
                            oneDayfoods.add(tfoods[i]);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                foods.addAll(oneDayfoods);
            }
        }
        return foods;
    }

}
