/*
 * Holds one food record as parsed from JSON, with helpers that join food kinds into one string,
 * build a name-and-weight label, look up the meal label in a static map shared by all records, and
 * format the record's yyyy-MM-dd date for display.
 */
package com.privavo.doctor.food;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class Food {
	public String date;
	public String food_image;
	public String food_img_list_thumbnail;
	public String food_img_thumbnail;
	public String eat_time_point;
	public String food_kinds;
	public String dosage;
	public String memo;
	public boolean is_first = false;
	public boolean is_first_date;
	
	public long id = -1;
	
	/**
	 * Builds a pipe-separated list, with no separator before the first kind: adding "a" to a null
	 * list gives "a", then adding "b" gives "a|b".
	 */
	public void addAFoodKind(String val){
		if(food_kinds == null){
			food_kinds = "";
		}
		if(food_kinds.length() >0){
			food_kinds += "|";
		}
		food_kinds += val;
	}
	
	public String getNameAndWeight(){
		return memo + " " + dosage + "克";
	}
	
	public static HashMap<String,String> ttpMap;
	
	public String getTTP(){
		// Returns empty text until ttpMap has been set; once set, an eat_time_point missing from
		// the map gives null.
		return ttpMap!=null?ttpMap.get(eat_time_point):"";
	}
	
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	static SimpleDateFormat sdf_output = new SimpleDateFormat("M月d日 今天");
	static SimpleDateFormat sdf_output_other = new SimpleDateFormat("M月d日");
	public String getDate(){
		Calendar cal = Calendar.getInstance();
		String today = sdf.format(cal.getTime());
		String s ;
		// A date equal to today's yyyy-MM-dd uses the today pattern; any other date is parsed and
		// shown as month and day without leading zeros; an unparseable date is returned unchanged.
		if(today.equals(date)){
			s = sdf_output.format(cal.getTime());
		}else{
			try {
				Date d = sdf.parse(date);
				s = sdf_output_other.format(d);
			} catch (ParseException e) {
				e.printStackTrace();
				s = date;
			}
		}
		return s;
	}
}
