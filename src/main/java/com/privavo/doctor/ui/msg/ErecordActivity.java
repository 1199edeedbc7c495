/*
 * Shows a patient's electronic record as four ViewPager pages under a strip of four tab labels.
 * onCreate reads patient_id and init wires the views and requests the record. On a 200 result the
 * callback stores the four record parts in the shared Session and only then builds the fragments
 * and adapter. Tab clicks and page swipes both write `state`, which setCurrentSelect uses to
 * highlight one label, and onResume reapplies it.
 */
package com.privavo.doctor.ui.msg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privavo.doctor.ui.BaseActivity;
import com.privavo.doctor.ui.models.BaseData;
import com.privavo.doctor.ui.models.CheckData;
import com.privavo.doctor.ui.models.CheckReport;
import com.privavo.doctor.ui.models.LifeHabit;
import com.privavo.doctor.ui.net.DataRequest;
import com.privavo.doctor.ui.net.OnResult;
import com.privavo.doctor.ui.util.Session;
import com.valvidor.doctor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ErecordActivity extends BaseActivity{

	/**
	 * Shared session object; the record parts are stored here under the keys "reports_pic",
	 * "base_data", "check_data" and "life_habit".
	 */
	Session session = Session.getSession();
	private TextView tv_baseinfo, tv_lifehabit, tv_relative, tv_checkreport,
			title;
	private ImageView back;
	/**
	 * Index of the selected page, 0 to 3, in the same order as the fragments list; written by
	 * label clicks and page changes, read again in onResume.
	 */
	private int state = 0;
	/**
	 * 选中和未选中文字的颜色
	 **/
	private int blue = 0xff159AF3, black = 0xff333333;
	private ViewPager viewPager;
	private ErecordAdapter adapter;
	private Fragment baseFragment, lifeFragment, checkFragment, relativeFragment;
	private List<Fragment> fragments;
	String patient_id;
	List<Map<String,List<CheckReport>>> reportsList;
	BaseData  baseData;
	CheckData checkData;
	LifeHabit lifeHabit;
	LayoutInflater inflater;
	
	/**
	 * Callback for the record request. On code 200 it casts each part out of the data map, stores
	 * it in the session and builds the pager, so the pager has no adapter until a successful
	 * result; any other code only shows msg in a toast.
	 */
	OnResult onGetRecordResult=new OnResult() {
		
		@Override
		public void onResult(int code, String msg, Map<String, Object> data) {
			if(code==200){
				// Unchecked casts: a map value of another type throws ClassCastException here,
				// before anything is put in the session.
				reportsList=(List<Map<String, List<CheckReport>>>) data.get("reportsList");
				baseData=(BaseData) data.get("baseData");
				checkData=(CheckData) data.get("checkData");
				lifeHabit=(LifeHabit) data.get("lifeHabit");
				session.put("reports_pic", reportsList);
				session.put("base_data", baseData);
				session.put("check_data", checkData);
				session.put("life_habit", lifeHabit);
				// Built after the session writes, so the parts are in the session by the time the
				// pages are created.
				setAdapter();
			}else{
				Toast.makeText(ErecordActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_e_record2);
		// May be null if the intent carries no extra; it is passed on to the request unchanged.
		patient_id=getIntent().getStringExtra("patient_id");
		init();
		
	}

	/**
	 * 初始化上半部分控件
	 * */
	public void init() {
		title = (TextView) findViewById(R.id.top_title);
		back = (ImageView) findViewById(R.id.left_image);
		title.setText("电子档案");
		back.setOnClickListener(listener);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		
		tv_baseinfo = (TextView) findViewById(R.id.tv_baseinfo);
		tv_lifehabit = (TextView) findViewById(R.id.tv_lifehabit);
		tv_relative = (TextView) findViewById(R.id.tv_relative);
		tv_checkreport = (TextView) findViewById(R.id.tv_checkreport);

		sv_container = (HorizontalScrollView) findViewById(R.id.sv_container);
		// The labels sit in the scroll view's first child; onPageSelected looks up a label by page
		// index, so this layout's child order must match the page order.
		linearLayout = (LinearLayout) sv_container.getChildAt(0);
		
		tv_baseinfo.setOnClickListener(listener);
		tv_lifehabit.setOnClickListener(listener);
		tv_relative.setOnClickListener(listener);
		tv_checkreport.setOnClickListener(listener);
		// Starts as an empty list so the field is non-null before the request answers; the success
		// callback replaces it.
		reportsList=new ArrayList<Map<String,List<CheckReport>>>();
		// The outcome comes back through onGetRecordResult.
		DataRequest.getERecord(getResources(),patient_id,onGetRecordResult);
	}
	/**
	 * 设置viewPager的适配器
	 * */
	public void setAdapter() {
		baseFragment = new BaseInfoFragment();
		lifeFragment = new LifeHabitFragment();
		relativeFragment = new RelativeCheckFragment();
		checkFragment = new CheckReportFragment();
	
		fragments = new ArrayList<Fragment>();
		fragments.add(baseFragment);
		fragments.add(lifeFragment);
		fragments.add(relativeFragment);
		fragments.add(checkFragment);

		adapter = new ErecordAdapter(getSupportFragmentManager());

		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	HorizontalScrollView sv_container;
	LinearLayout linearLayout;

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Keeps state in step with swipes, then scrolls the label strip so the selected
			// label's left edge lines up, e.g. selecting page 3 scrolls to the left of the fourth
			// child.
			state = position;
			setCurrentSelect(state);
			// The strip must hold at least as many children as there are pages, or this lookup
			// returns null.
			TextView tv=(TextView)linearLayout.getChildAt(state);
			sv_container.smoothScrollTo(tv.getLeft(), 0);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int scrollState) {

		}
	};

	/**
	 * 按钮监听器
	 * */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A label click moves the pager and sets state to the same index; back only finishes.
			// setCurrentSelect runs after the switch on every click, so after back it just
			// repaints the unchanged state.
			switch (v.getId()) {
			case R.id.tv_baseinfo:
				viewPager.setCurrentItem(0);
				state = 0;
				break;
			case R.id.tv_lifehabit:
				viewPager.setCurrentItem(1);
				state = 1;
				break;
			case R.id.tv_relative:
				viewPager.setCurrentItem(2);
				state = 2;
				break;
			case R.id.tv_checkreport:
				viewPager.setCurrentItem(3);
				state = 3;
				break;
			case R.id.left_image:
				ErecordActivity.this.finish();
				break;
			}
			setCurrentSelect(state);
		}
	};
	
	/**
	 * 设置上半部分选中和未选中的界面
	 * */
	public void setCurrentSelect(int state) {

		// The selected label gets bg_k_type_s and blue text and is made unclickable, so tapping it
		// again does nothing; the other three get bg_k_type_uns, black text and become clickable.
		// Values outside 0 to 3 change nothing.
		switch (state) {
		case 0:
			tv_baseinfo.setBackgroundResource(R.drawable.bg_k_type_s);
			tv_baseinfo.setTextColor(blue);
			tv_lifehabit.setBackgroundResource(R.drawable.bg_k_type_uns);
			tv_lifehabit.setTextColor(black);
			tv_relative.setBackgroundResource(R.drawable.bg_k_type_uns);
			tv_relative.setTextColor(black);
			tv_checkreport.setBackgroundResource(R.drawable.bg_k_type_uns);
			tv_checkreport.setTextColor(black);
			tv_baseinfo.setClickable(false);
			tv_lifehabit.setClickable(true);
			tv_relative.setClickable(true);
			tv_checkreport.setClickable(true);
			break;
		case 1:
			tv_baseinfo.setBackgroundResource(R.drawable.bg_k_type_uns);
			tv_baseinfo.setTextColor(black);
			tv_lifehabit.setBackgroundResource(R.drawable.bg_k_type_s);
			tv_lifehabit.setTextColor(blue);
			tv_relative.setBackgroundResource(R.drawable.bg_k_type_uns);
			tv_relative.setTextColor(black);
			tv_checkreport.setBackgroundResource(R.drawable.bg_k_type_uns);
			tv_checkreport.setTextColor(black);
			tv_baseinfo.setClickable(true);
			tv_lifehabit.setClickable(false);
			tv_relative.setClickable(true);
			tv_checkreport.setClickable(true);
			break;
		case 2:
			tv_baseinfo.setBackgroundResource(R.drawable.bg_k_type_uns);
			tv_baseinfo.setTextColor(black);
			tv_lifehabit.setBackgroundResource(R.drawable.bg_k_type_uns);
			tv_lifehabit.setTextColor(black);
			tv_relative.setBackgroundResource(R.drawable.bg_k_type_s);
			tv_relative.setTextColor(blue);
			tv_checkreport.setBackgroundResource(R.drawable.bg_k_type_uns);
			tv_checkreport.setTextColor(black);
			tv_baseinfo.setClickable(true);
			tv_lifehabit.setClickable(true);
			tv_relative.setClickable(false);
			tv_checkreport.setClickable(true);
			break;
		case 3:
			tv_baseinfo.setBackgroundResource(R.drawable.bg_k_type_uns);
			tv_baseinfo.setTextColor(black);
			tv_lifehabit.setBackgroundResource(R.drawable.bg_k_type_uns);
			tv_lifehabit.setTextColor(black);
			tv_relative.setBackgroundResource(R.drawable.bg_k_type_uns);
			tv_relative.setTextColor(black);
			tv_checkreport.setBackgroundResource(R.drawable.bg_k_type_s);
			tv_checkreport.setTextColor(blue);
			tv_baseinfo.setClickable(true);
			tv_lifehabit.setClickable(true);
			tv_relative.setClickable(true);
			tv_checkreport.setClickable(false);
			break;
		}
	}
	
	/**
	 * viewPager适配器
	 * */
	public class ErecordAdapter extends FragmentPagerAdapter {

		public ErecordAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// Returns the fragment built in setAdapter instead of creating a new one;
			// FragmentPagerAdapter asks for it only when the manager does not already hold that
			// page.
			return fragments.get(index);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restores the last page and its highlight when the activity comes back to the foreground.
		viewPager.setCurrentItem(state);
		setCurrentSelect(state);
	}
}
