/*
 * One history row that shows either a timed sport record or a pedometer record. The
 * SportBaseRecord overload picks a branch with isPedometer and casts the record. Each branch sets
 * the delete visibility, icon, value color, unit and time visibility, so a recycled row that
 * switches kind carries none of these over.
 */
package com.privavo.doctor.sport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavo.doctor.ui.util.StringUtil;
import com.privavo.doctor.ui.widget.BaseItemView;
import com.valvidor.doctor.R;

public class SportRecordItemView extends BaseItemView<SportRecord> {
	
	private TextView nameTextView;
	private TextView timeTextView;
	private TextView valueTextView;
	private TextView unitTextView;
	private TextView caloriesTextView;
	private ImageView ovalImageView;
	private View deleteView;
	

	public SportRecordItemView(Context context) {
		// Passes null attributes so both constructors inflate through initView.
		this(context,null);
	}
	
	public SportRecordItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public void initView(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates with this view as the parent and attaches, so the findViewById calls below
		// search the inflated children.
		inflater.inflate(R.layout.view_sport_record_item, this, true);
		ovalImageView = (ImageView)findViewById(R.id.iv_oval);
		nameTextView = (TextView)findViewById(R.id.tv_name);
		timeTextView = (TextView) findViewById(R.id.tv_time);
		unitTextView = (TextView)findViewById(R.id.tv_unit);
		valueTextView = (TextView)findViewById(R.id.tv_value);
		caloriesTextView = (TextView)findViewById(R.id.tv_calori);
		deleteView = findViewById(R.id.view_delete);
	}
	
	@Override
	public void setModel(SportRecord model) {
		// Only this sport overload hands the model to BaseItemView; the pedometer overload does
		// not.
		super.setModel(model);
		deleteView.setVisibility(View.VISIBLE);
		ovalImageView.setImageResource(R.drawable.light_blue_oval);
		valueTextView.setTextColor(getResources().getColor(R.color.gray_normal));
		unitTextView.setText(getResources().getString(R.string.minute_unit));
		timeTextView.setVisibility(View.VISIBLE);
		nameTextView.setText(model.getName() );
		caloriesTextView.setText(model.getCalories()+"");
		// The value shows the duration under the minute unit.
		valueTextView.setText(model.getDuration()+"");
		timeTextView.setText(StringUtil.formatTimeToHHMMString(model.getBegin_time()));
	}
	
	public void setModel(PedometerRecord pedometerRecord) {
		// The delete control is hidden, so pedometer rows offer no delete; INVISIBLE keeps its
		// layout space.
		deleteView.setVisibility(View.INVISIBLE);
		ovalImageView.setImageResource(R.drawable.blue_oval);
		valueTextView.setTextColor(getResources().getColor(R.color.my_blue));
		unitTextView.setText(getResources().getString(R.string.step_unit));
		// The time is hidden because a pedometer record has no start time; the old text stays
		// underneath.
		timeTextView.setVisibility(View.INVISIBLE);
		nameTextView.setText(pedometerRecord.getName() );
		caloriesTextView.setText(pedometerRecord.getCalories()+"");
		valueTextView.setText(pedometerRecord.getSteps()+"");
	}

	public void setModel (SportBaseRecord sportBaseRecord)
	{
		// Only a PedometerRecord may carry the pedometer name, otherwise this cast fails.
		if(sportBaseRecord.isPedometer()){
			setModel((PedometerRecord)sportBaseRecord);
		}else{
			setModel((SportRecord)sportBaseRecord);
		}
	}
	
	/**
	 * Replaces only the value text and leaves the unit and color as the last setModel set them.
	 */
	public void setValue(String value){
		valueTextView.setText(value);
	}


}
