/*
 * Shows a patient's advice as five swipeable pages: glucose target, blood-pressure target, diet,
 * exercise and other, fetched once for the patient id passed in the launching intent. init wires
 * the tab row and pager and then starts DataRequest.getAdvice. Its onResult callback stores the
 * returned values, and getViews builds the five pages and only then installs the adapter. Tab taps
 * move the pager, and the pager's page-change callback restyles the tabs and scrolls the tab row.
 * Page index and tab index (0 to 4) must therefore stay in the same order in every method.
 */
package com.privavo.doctor.ui.msg;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privavo.doctor.ui.BaseActivity;
import com.privavo.doctor.ui.models.PreTarget;
import com.privavo.doctor.ui.models.Target;
import com.privavo.doctor.ui.net.DataRequest;
import com.privavo.doctor.ui.net.OnResult;
import com.privavo.doctor.ui.util.Session;
import com.privavo.doctor.ui.util.ToastTool;
import com.valvidor.doctor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdviseActivity extends BaseActivity {

    /**
     * ARGB colours with full alpha; blue marks the selected tab's text and black the unselected
     * ones in setCurrentSelect.
     */
    private int blue = 0xff159af3;
    private int black = 0xff333333;
    Session session = Session.getSession();
    ImageView back;
    TextView title;
    HorizontalScrollView sv_container;
    LinearLayout linearLayout;
    TextView tv_ad_glu;//血糖目标
    TextView tv_ad_pre;//血压目标
    TextView tv_ad_diet;//饮食
    TextView tv_ad_sport;//运动
    TextView tv_ad_other;//其他
    ViewPager vp;
    List<View> views;
    LayoutInflater inflater;
    /**
     * Index of the current page, 0 to 4; written by tab clicks and by onPageSelected, which also
     * uses it to pick the tab to scroll to.
     */
    int state = 0;
    /**
     * Read from the launching intent's "patient_id" extra; null if that extra was absent, and
     * passed unchanged to the advice request.
     */
    String patient_id;

    /**
     * Advice texts and targets filled by onResult before getViews runs; they stay null until a
     * successful response, and a key missing from the response data leaves its field null.
     */
    String diet;
    String sport;
    String other;
    Target gluTarget;//血糖目标
    PreTarget preTarget;//血压目标

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advice_glucose);
        patient_id = getIntent().getStringExtra("patient_id");
        init();
    }

    /**
     * Must run after setContentView, since every findViewById here searches that layout.
     */
    public void init(){
        inflater = LayoutInflater.from(this);
        back = (ImageView) findViewById(R.id.left_image);
        title = (TextView) findViewById(R.id.top_title);
        title.setText("建议");
        back.setOnClickListener(listener);


        sv_container = (HorizontalScrollView) findViewById(R.id.sv_container);
        // The scroll view's single child holds the tab TextViews; onPageSelected indexes it by
        // page number, so its children must be the five tabs in page order.
        linearLayout = (LinearLayout) sv_container.getChildAt(0);

        tv_ad_glu = (TextView) findViewById(R.id.tv_ad_glu);
        tv_ad_pre = (TextView) findViewById(R.id.tv_ad_pre);
        tv_ad_diet = (TextView) findViewById(R.id.tv_ad_diet);
        tv_ad_sport = (TextView) findViewById(R.id.tv_ad_sport);
        tv_ad_other = (TextView) findViewById(R.id.tv_ad_other);

        tv_ad_glu.setOnClickListener(listener);
        tv_ad_pre.setOnClickListener(listener);
        tv_ad_diet.setOnClickListener(listener);
        tv_ad_sport.setOnClickListener(listener);
        tv_ad_other.setOnClickListener(listener);



        vp = (ViewPager) findViewById(R.id.viewPager);
        views = new ArrayList<View>();
        // The pager has no adapter yet; it gets one only in getViews after the advice arrives, so
        // it shows no pages until then.
        vp.setOnPageChangeListener(onPageChangeListener);

        // The answer comes back through the onResult field below, which then builds the pages.
        DataRequest.getAdvice(getResources(), patient_id, onResult);

    }
    /**
     * 设置当前选择按钮
     * @param position
     */
    public void setCurrentSelect(int position){
        // Positions 0 to 4 map to glucose, pressure, diet, sport and other. The chosen tab gets
        // the selected background and blue text and is made non-clickable, so tapping it again
        // does nothing, while the other four are reset to unselected, black and clickable. E.g.
        // position 2 highlights only tv_ad_diet. Any other position falls to default and leaves
        // every tab unchanged.
        switch (position) {
            case 0:
                tv_ad_glu.setBackgroundResource(R.drawable.bg_k_type_s);
                tv_ad_glu.setTextColor(blue);
                tv_ad_pre.setBackgroundResource(R.drawable.bg_k_type_uns);
                tv_ad_pre.setTextColor(black);
                tv_ad_diet.setBackgroundResource(R.drawable.bg_k_type_uns);
                tv_ad_diet.setTextColor(black);
                tv_ad_sport.setBackgroundResource(R.drawable.bg_k_type_uns);
                tv_ad_sport.setTextColor(black);
                tv_ad_other.setBackgroundResource(R.drawable.bg_k_type_uns);
                tv_ad_other.setTextColor(black);

                tv_ad_glu.setClickable(false);
                tv_ad_pre.setClickable(true);
                tv_ad_diet.setClickable(true);
                tv_ad_sport.setClickable(true);
                tv_ad_other.setClickable(true);

                break;
            case 1:
                tv_ad_glu.setBackgroundResource(R.drawable.bg_k_type_uns);
                tv_ad_glu.setTextColor(black);
                tv_ad_pre.setBackgroundResource(R.drawable.bg_k_type_s);
                tv_ad_pre.setTextColor(blue);
                tv_ad_diet.setBackgroundResource(R.drawable.bg_k_type_uns);
                tv_ad_diet.setTextColor(black);
                tv_ad_sport.setBackgroundResource(R.drawable.bg_k_type_uns);
                tv_ad_sport.setTextColor(black);
                tv_ad_other.setBackgroundResource(R.drawable.bg_k_type_uns);
                tv_ad_other.setTextColor(black);

                tv_ad_glu.setClickable(true);
                tv_ad_pre.setClickable(false);
                tv_ad_diet.setClickable(true);
                tv_ad_sport.setClickable(true);
                tv_ad_other.setClickable(true);
                break;
            case 2:
                tv_ad_glu.setBackgroundResource(R.drawable.bg_k_type_uns);
                tv_ad_glu.setTextColor(black);
                tv_ad_pre.setBackgroundResource(R.drawable.bg_k_type_uns);
                tv_ad_pre.setTextColor(black);
                tv_ad_diet.setBackgroundResource(R.drawable.bg_k_type_s);
                tv_ad_diet.setTextColor(blue);
                tv_ad_sport.setBackgroundResource(R.drawable.bg_k_type_uns);
                tv_ad_sport.setTextColor(black);
                tv_ad_other.setBackgroundResource(R.drawable.bg_k_type_uns);
                tv_ad_other.setTextColor(black);

                tv_ad_glu.setClickable(true);
                tv_ad_pre.setClickable(true);
                tv_ad_diet.setClickable(false);
                tv_ad_sport.setClickable(true);
                tv_ad_other.setClickable(true);
                break;
            case 3:
                tv_ad_glu.setBackgroundResource(R.drawable.bg_k_type_uns);
                tv_ad_glu.setTextColor(black);
                tv_ad_pre.setBackgroundResource(R.drawable.bg_k_type_uns);
                tv_ad_pre.setTextColor(black);
                tv_ad_diet.setBackgroundResource(R.drawable.bg_k_type_uns);
                tv_ad_diet.setTextColor(black);
                tv_ad_sport.setBackgroundResource(R.drawable.bg_k_type_s);
                tv_ad_sport.setTextColor(blue);
                tv_ad_other.setBackgroundResource(R.drawable.bg_k_type_uns);
                tv_ad_other.setTextColor(black);

                tv_ad_glu.setClickable(true);
                tv_ad_pre.setClickable(true);
                tv_ad_diet.setClickable(true);
                tv_ad_sport.setClickable(false);
                tv_ad_other.setClickable(true);
                break;
            case 4:
                tv_ad_glu.setBackgroundResource(R.drawable.bg_k_type_uns);
                tv_ad_glu.setTextColor(black);
                tv_ad_pre.setBackgroundResource(R.drawable.bg_k_type_uns);
                tv_ad_pre.setTextColor(black);
                tv_ad_diet.setBackgroundResource(R.drawable.bg_k_type_uns);
                tv_ad_diet.setTextColor(black);
                tv_ad_sport.setBackgroundResource(R.drawable.bg_k_type_uns);
                tv_ad_sport.setTextColor(black);
                tv_ad_other.setBackgroundResource(R.drawable.bg_k_type_s);
                tv_ad_other.setTextColor(blue);

                tv_ad_glu.setClickable(true);
                tv_ad_pre.setClickable(true);
                tv_ad_diet.setClickable(true);
                tv_ad_sport.setClickable(true);
                tv_ad_other.setClickable(false);
                break;

            default:
                break;
        }
    }

    /**
     * Code 200 means success: the data map supplies the five values by key, each cast to its
     * expected type, so a value of another type would throw ClassCastException. Any other code
     * shows the server message as a toast and builds no pages.
     */
    OnResult onResult = new OnResult() {
        @Override
        public void onResult(int resultcode, String msg, Map<String, Object> data) {
            if(resultcode == 200){
                diet = (String) data.get("diet");
                sport = (String) data.get("sport");
                other = (String) data.get("other");
                gluTarget = (Target) data.get("gluTarget");
                preTarget = (PreTarget) data.get("preTarget");
                getViews();
            } else {
                ToastTool.showToast(msg);
            }

        }
    };
    /**
     * Builds the pages in fixed order (glucose, pressure, diet, sport, other) so that list index
     * equals the tab index used by the click listener and setCurrentSelect. The adapter is set
     * last so it sees the full list; the list is appended to, not replaced.
     */
    public void getViews(){

        View glu = getGluView();//血糖目标
        View p = getPreView();//血压目标
        View d = getDietView(diet);//饮食建议
        View s = getDietView(sport);//运动建议
        View o = getDietView(other);//其他建议

        views.add(glu);
        views.add(p);
        views.add(d);
        views.add(s);
        views.add(o);

        vp.setAdapter(new VpAdapter());
    }

    /**
     * Used for the diet, sport and other pages alike: each call inflates a fresh copy of the same
     * single-text layout.
     */
    public View getDietView(String s){
        View view = inflater.inflate(R.layout.item_advice, null);
        TextView tv_advice = (TextView)view.findViewById(R.id.tv_advice_content);
        tv_advice.setText(s);
        return view;
    }

    public View getPreView(){
        View  view = inflater.inflate(R.layout.item_pre_target,null);
        TextView tv_systolic = (TextView) view.findViewById(R.id.tv_systolic);//收缩压
        TextView tv_diastolic = (TextView) view.findViewById(R.id.tv_diastolic);//舒张压
        TextView tv_heart_rate = (TextView) view.findViewById(R.id.tv_heart_rate);//心率
        // With no pressure target, or no heart-rate range, the affected fields keep the layout's
        // default text.
        if(preTarget!=null){
            tv_systolic.setText(preTarget.getSystolic_pressure());
            tv_diastolic.setText(preTarget.getDiastolic_pressure());
            if(preTarget.getHeart_rate()!=null){
                // Shown as min-max, e.g. a range of 60 and 100 becomes "60-100".
                tv_heart_rate.setText(preTarget.getHeart_rate().getMin()+"-"+preTarget.getHeart_rate().getMax());
            }
        }
        return view;
    }

    public View getGluView(){
        // Reuses the activity_my_target layout as a page; each of the three periods fills its min
        // and max fields only when that range is present, appending the unit, e.g. a before-eat
        // minimum of 4.4 reads "4.4 mmol/L".
        View view = inflater.inflate(R.layout.activity_my_target, null);
        TextView be_sleep_min = (TextView)view.findViewById(R.id.target_value_bsl);
        TextView be_sleep_max = (TextView)view.findViewById(R.id.target_value_bsh);
        TextView be_eat_min = (TextView)view.findViewById(R.id.target_value_bel);
        TextView be_eat_max = (TextView)view.findViewById(R.id.target_value_beh);
        TextView af_eat_min = (TextView)view.findViewById(R.id.target_value_ael);
        TextView af_eat_max = (TextView)view.findViewById(R.id.target_value_aeh);
        if(gluTarget!=null){
            if(gluTarget.getBefore_sleep()!=null){
                be_sleep_min.setText(gluTarget.getBefore_sleep().getMin()+" mmol/L");
                be_sleep_max.setText(gluTarget.getBefore_sleep().getMax()+" mmol/L");
            }
            if(gluTarget.getBefore_eat()!=null){
                be_eat_min.setText(gluTarget.getBefore_eat().getMin()+" mmol/L");
                be_eat_max.setText(gluTarget.getBefore_eat().getMax()+" mmol/L");
            }
            if(gluTarget.getAfter_eat()!=null){
                af_eat_min.setText(gluTarget.getAfter_eat().getMin()+" mmol/L");
                af_eat_max.setText(gluTarget.getAfter_eat().getMax()+" mmol/L");
            }
        }
        return view;
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tab taps only record the index and move the pager; restyling and scrolling of the
            // tabs happen in onPageSelected when the pager reports the new page.
            switch (v.getId()) {
                case R.id.left_image:
                    finish();
                    break;
                case R.id.tv_ad_glu:
                    state = 0;
                    vp.setCurrentItem(0);
                    break;
                case R.id.tv_ad_pre:
                    state = 1;
                    vp.setCurrentItem(1);
                    break;
                case R.id.tv_ad_diet:
                    state = 2;
                    vp.setCurrentItem(2);
                    break;
                case R.id.tv_ad_sport:
                    state = 3;
                    vp.setCurrentItem(3);
                    break;
                case R.id.tv_ad_other:
                    state = 4;
                    vp.setCurrentItem(4);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * setCurrentSelect is called only from onPageSelected here, so both swipes and tab taps
     * restyle the tabs through this one path.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int scrollState) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // position runs 0 to 4, matching the five pages; the row child at that index must be a
            // TextView or the cast below throws.
            state = position;
            setCurrentSelect(state);

            // Scrolls to the tab's offset within the row.
            TextView tv = (TextView)linearLayout.getChildAt(state);
            // getLeft is the tab's x within the row, so this aligns the tab's left edge with the
            // viewport's left edge; the scroll view clamps the target to its scrollable range, so
            // tabs near the end scroll only as far as the row allows.
            sv_container.smoothScrollTo(tv.getLeft(), 0);
        }

    };

    /**
     * Serves the prebuilt views list: pages are never recreated, only detached and reattached as
     * the pager moves.
     */
    public class VpAdapter extends PagerAdapter{

        @Override
        public int getCount() {

            // Five once getViews has run, the only place an adapter is created.
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == object;
        }

        /**
         * Detaches the page view so the same instance can be added again later without already
         * having a parent.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {

            ((ViewPager)container).removeView(views.get(position));

        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(views.get(position),0);
            return views.get(position);
        }

    }
}
