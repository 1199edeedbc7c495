/*
 * Builds a dialog from dialog_text_select with an optional title and a plain text list of actions.
 * The constructor finds both views and hides the title. setTitle shows it again, setAction fills
 * the list, and the listener set by setOnItemClickListener receives the tapped row.
 */
package com.privavo.doctor.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvidor.doctor.R;

/**
 * A dialog listing actions; the item listener gets the action's index and dismisses the dialog
 * itself.
 */
public class SelectTextDialog extends Dialog {

	private TextView titleView;
	private ListView listView;

	public SelectTextDialog(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.dialog_text_select);
		titleView = (TextView) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.list);
		// GONE takes no space, so a dialog without setTitle shows only the list.
		titleView.setVisibility(View.GONE);
	}

	public void setTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

	public void setAction(String[] actions) {
		// One simple_list_item_1 row per string in array order, so the listener's position is the
		// index into actions; calling it again replaces the adapter.
		listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, actions));
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}
}
