// Stands in for dhroid's FieldMap: binds the row value at key to the view viewId; fix() may turn the
// value into what is shown (by default the bound ValueFix does, when the field has a type).
package net.duohuo.dhroid.adapter;

import android.view.View;

import net.duohuo.dhroid.ioc.Ioc;

public class FieldMap {
	final String key;
	final Integer viewId;
	final String type;

	public FieldMap(String key, Integer viewId, String type) {
		this.key = key;
		this.viewId = viewId;
		this.type = type;
	}

	public Object fix(View itemV, Integer position, Object value, Object jsonObj) {
		ValueFix valueFix = Ioc.get(ValueFix.class);
		return type == null || valueFix == null ? value : valueFix.fix(value, type);
	}
}
