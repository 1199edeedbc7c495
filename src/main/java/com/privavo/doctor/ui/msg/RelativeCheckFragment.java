/*
 * Shows seven fields of the CheckData stored in the shared session under "check_data" when the
 * view is created. Any null field is replaced with a placeholder. If nothing is stored, the views
 * keep their layout text and a short toast is shown.
 */
package com.privavo.doctor.ui.msg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.privavo.doctor.ui.models.CheckData;
import com.privavo.doctor.ui.util.Session;
import com.valvidor.doctor.R;

public class RelativeCheckFragment extends Fragment {
	TextView tv_family_diseases;
	TextView tv_current_symptoms;
	TextView tv_drug_allergy;
	TextView tv_anamnesis;
	TextView tv_cures;
	TextView tv_complications;
	TextView tv_used_drugs;
	View view;
	Session session = Session.getSession();
	

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_relative_check, null);
		init();
		return view;
	}

	public void init() {
		tv_family_diseases = (TextView) view
				.findViewById(R.id.tv_family_diseases);
		tv_current_symptoms = (TextView) view
				.findViewById(R.id.tv_current_symptoms);
		tv_drug_allergy = (TextView) view.findViewById(R.id.tv_drug_allergy);
		tv_anamnesis = (TextView) view.findViewById(R.id.tv_anamnesis);
		tv_cures = (TextView) view.findViewById(R.id.tv_cures);
		tv_complications = (TextView) view.findViewById(R.id.tv_complications);
		tv_used_drugs = (TextView) view.findViewById(R.id.tv_used_drugs);
		// The cast expects a CheckData under this key. Any other type stored there throws a
		// ClassCastException. The session is read only here, at view creation.
		CheckData checkData = (CheckData) session.get("check_data");
		if (checkData != null) {
			// Only null triggers the placeholder. An empty string is shown as empty, unlike
			// LifeHabitFragment, which also checks the length.
			tv_family_diseases.setText(checkData.getFamily_diseases()==null?"未设置":checkData.getFamily_diseases());
			tv_current_symptoms.setText(checkData.getCurrent_symptoms()==null?"未设置":checkData.getCurrent_symptoms());
			tv_drug_allergy.setText(checkData.getDrug_allergy()==null?"未设置":checkData.getDrug_allergy());
			tv_anamnesis.setText(checkData.getAnamnesis()==null?"未设置":checkData.getAnamnesis());
			tv_cures.setText(checkData.getCures()==null?"未设置":checkData.getCures());
			tv_complications.setText(checkData.getComplications()==null?"未设置":checkData.getComplications());
			tv_used_drugs.setText(checkData.getUsed_drugs()==null?"未设置":checkData.getUsed_drugs());
		}else{
			// getActivity supplies the toast context; the fragment is attached while onCreateView
			// runs.
			Toast.makeText(getActivity(), "无数据",	Toast.LENGTH_SHORT).show();
		}

	}

}
