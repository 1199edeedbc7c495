/*
 * Shows one Sunday-to-Saturday week of a patient's blood glucose readings in a GlucoseDataView.
 * onCreate works out the current week and requests it. getData sends the range as yyyy-MM-dd
 * dates, parses the reply with Gson, fills in any per-period maps Gson left empty, then hands the
 * result to the view and redraws it. When the view reports a new week, or goTodayClick runs,
 * startTime and endTime are reset and the data fetched again.
 */
package com.privavo.doctor.ui.msg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.privavo.doctor.ui.BaseActivity;
import com.privavo.doctor.ui.models.GlucoseValue;
import com.privavo.doctor.ui.models.UserGlucoseDate;
import com.privavo.doctor.ui.models.UserGlucoseTTP;
import com.privavo.doctor.ui.net.U;
import com.privavo.doctor.ui.util.Session;
import com.privavo.doctor.ui.widget.GlucoseDataView;
import com.valvidor.doctor.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

import org.json.JSONObject;

public class GlucoseActivity extends BaseActivity {
	Session session = Session.getSession();
	String username;
	GlucoseDataView dataView;
	LayoutInflater inflater;

	/**
	 * Bounds of the requested week; both are sent as yyyy-MM-dd strings.
	 */
	Calendar startTime = Calendar.getInstance();
	Calendar endTime = Calendar.getInstance();

	/**
	 * Used only to read today's day of the week when the first range is set up.
	 */
	Calendar cal = Calendar.getInstance(Locale.CHINESE);

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_image:
				GlucoseActivity.this.finish();
				break;
			}
		}
	};
	private String patient_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_glucose);
		InjectUtil.inject(this);
		setTitle("血糖数据", null);
		setLeft(listener);
		startTime.setFirstDayOfWeek(Calendar.SUNDAY);
		endTime.setFirstDayOfWeek(Calendar.SUNDAY);
		cal.setFirstDayOfWeek(Calendar.SUNDAY);

		// Moves startTime back to this week's Sunday: SUNDAY is 1, so on a Wednesday (4) it adds
		// -4 + 1 = -3 days.
		startTime.add(Calendar.DAY_OF_MONTH, -cal.get(Calendar.DAY_OF_WEEK)
				+ Calendar.SUNDAY);
		// Moves endTime on to this week's Saturday: on a Wednesday that is 7 - 4 = +3 days.
		endTime.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY
				- cal.get(Calendar.DAY_OF_WEEK));

		username = getIntent().getStringExtra("hx_username");
		patient_id = getIntent().getStringExtra("patient_id");
		inflater = getLayoutInflater();
		dataView = (GlucoseDataView) this.findViewById(R.id.glucose_data);
		// The view and the activity now share one Calendar object for the week start.
		dataView.startTime = startTime;
		dataView.setOnDataChanged(new GlucoseDataView.OnDataChanged() {

			@Override
			public void onDataChanged() {
				// startTime is now the same object as the view's calendar, so later changes to
				// either one affect both. The end is set to start plus 6 days, year included.
				startTime = dataView.startTime;
				endTime.setTime(startTime.getTime());
				endTime.add(Calendar.DAY_OF_YEAR, 6);
				getData();
			}
		});
		getData();
	}

	public void getData() {
		// With no patient id nothing is requested and the view keeps whatever data it has.
		if (patient_id == null)
			return;
		DhNet net = new DhNet();
		String url = U.getUrl(U.patient.get_userglucoses);
		net.setUrl(url);
		net.setMethod("GET");
		net.addParam("patient_id", patient_id);
		net.addParam("bearer_token", (String) session.get("bearer_token"));
		net.addParam("days", "0");
		net.addParam("start_date", dateFormat.format(startTime.getTime()));
		net.addParam("end_date", dateFormat.format(endTime.getTime()));
		net.useCache(CachePolicy.POLICY_ON_NET_ERROR);
		net.doGetInDialog(new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				// A response that is not successful is ignored here; a successful one with a code
				// other than 200 shows the raw result in a message.
				if (response.isSuccess()) {

					JSONObject res = response.jSON();
					int code = res.optInt("code");
					if (code == 200) {
						String data = res.optString("data");
						Gson gson = new Gson();
						try {
							UserGlucoseDate ugd = gson.fromJson(data,
									UserGlucoseDate.class);
							// Fill in the per-period values that Gson could not map
							Iterator<Map.Entry<String, UserGlucoseTTP>> iter = ugd.ugs
									.entrySet().iterator();
							while (iter.hasNext()) {
								Map.Entry<String, UserGlucoseTTP> one = iter.next();
								// Only entries whose ugt is still null are rebuilt. Each key under
								// data.ugs.<key> that starts with "ttp_" is read as a list of
								// GlucoseValue, e.g. a key "ttp_1" is read from
								// data.ugs.<key>.ttp_1. Other keys are skipped, and if no list is
								// found ugt stays null.
								if (one.getValue().ugt == null) {
									String key = one.getKey();
									JSONObject jobj = response.jSONFrom("data.ugs."+key);
									if (jobj != null) {
										Iterator<String> ttpIter = jobj.keys();
										HashMap<String, Object> ugt = new HashMap<String, Object>();
										while (ttpIter.hasNext()) {
											String ttpKey = ttpIter.next();
											if (ttpKey.startsWith("ttp_")) {
												List<GlucoseValue> jarr = response
														.listFrom(
																GlucoseValue.class,
																"data.ugs."+key+"."+ttpKey);

												if (jarr != null) {
													ugt.put(ttpKey, jarr);
												}
											}
										}
										if (ugt.size() > 0) {
											ugd.ugs.get(key).ugt = ugt;
										}
									}
								}
							}

							// The view takes the parsed data and is invalidated so it redraws.
							dataView.ugd = ugd;
							dataView.invalidate();
						} catch (JsonSyntaxException e) {
							// A malformed reply is only printed; the view keeps its previous data.
							e.printStackTrace();
						}

					} else {
						tt.showMessage("加载数据异常，请稍后重试:" + response.result,
								Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}

	/**
	 * One formatter shared by every instance of the activity; it uses the default locale and time
	 * zone.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Resets the selected date and the week start to today's Sunday, and endTime to its Saturday.
	 */
	public void goTodayClick(View v) {
		dataView.selectedDate = Calendar.getInstance(Locale.CHINESE);
		dataView.selectedDate.setFirstDayOfWeek(Calendar.SUNDAY);
		dataView.startTime = Calendar.getInstance(Locale.CHINESE);
		dataView.startTime.setFirstDayOfWeek(Calendar.SUNDAY);
		// Same Sunday arithmetic on the new calendar, e.g. on a Saturday (7) it adds -7 + 1 = -6
		// days.
		dataView.startTime.add(Calendar.DAY_OF_WEEK,
				-dataView.selectedDate.get(Calendar.DAY_OF_WEEK)
						+ Calendar.SUNDAY);
		// As in onDataChanged, startTime becomes the view's Calendar and endTime is set six days
		// after it.
		startTime = dataView.startTime;
		endTime.setTime(startTime.getTime());
		endTime.add(Calendar.DAY_OF_YEAR, 6);
		getData();
	}

}
