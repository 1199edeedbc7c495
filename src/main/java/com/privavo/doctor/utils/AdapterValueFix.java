/*
 * Adjusts adapter-bound values before they are shown. It fills in a placeholder for missing
 * patient names and gives every image rounded corners with memory and disk caching.
 */
package com.privavo.doctor.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import net.duohuo.dhroid.adapter.ValueFix;

public class AdapterValueFix implements ValueFix{
	
	public static String PATIENT_NAME = "patientName";
	
	@Override
	public Object fix(Object value, String type) {
		// A null or empty value bound under the patientName type becomes a fixed placeholder.
		// Every other type, and any non-empty name, passes through unchanged.
		if(PATIENT_NAME.equals(type)){
			if("".equals(value) || value == null){
				return "匿名";
			}
		}
		return value;
	}
	@Override
	public DisplayImageOptions imageOptions(String url) {
		return new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(10)).build();
	}

}
