/*
 * Turns sport history replies into list rows with one sticky header per day. Records are grouped
 * in a TreeMap keyed by a dotted day string in reverse string order, and each group holds its
 * records and a running calorie sum. update() flattens the groups in key order into models, which
 * the count, row and header methods read. Edits change the group and its sum first, then rebuild
 * or notify.
 */
package com.privavo.doctor.sport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privavo.doctor.ui.util.TimeUtil;
import com.valvidor.doctor.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SportHistoryStickListHeaderBaseAdapter extends BaseAdapter
		implements StickyListHeadersAdapter {
	private final Context mContext;
	/**
	 * Maps a day key to its group; header lookups build the key from getDate with the same
	 * formatter.
	 */
	private Map<String, SportBaseRecordCollection> maps;
	/**
	 * Flat row list rebuilt from maps by update(); list positions index into it.
	 */
	private List<SportBaseRecord> models;
	private LayoutInflater mInflater;

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public SportBaseRecord getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private View.OnClickListener deleteListener;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused; the type-dispatching setModel resets the parts that differ
		// between record kinds.
		if(convertView == null)
		convertView = new SportRecordItemView(mContext);
		((SportRecordItemView) convertView).setModel(models.get(position));
		View deleteView = convertView.findViewById(R.id.view_delete);
		// The row position is stored on the delete view so the shared deleteListener can tell
		// which row was tapped; it is set on every bind because recycled views change position.
		deleteView.setTag(position);
		deleteView.setOnClickListener(deleteListener);
		return convertView;
	}

	public void deleteRecord(SportBaseRecord record) {
		// The record's day must already be a key in maps. The group's sum drops by the record's
		// calories, and an emptied group stays in maps but shows no header because no row points
		// to it.
		maps.get(TimeUtil.formatTimeToStringOfYMDDot(record.getDate()))
				.getRecords().remove(record);
		maps.get(TimeUtil.formatTimeToStringOfYMDDot(record.getDate()))
				.setCaloriesCount(
						maps.get(
								TimeUtil.formatTimeToStringOfYMDDot(record
										.getDate())).getCaloriesCount()
								- record.getCalories());
		models.remove(record);
		notifyDataSetChanged();
	}

	public void updateRecord(int position, SportBaseRecord newRecord) {
		// The position indexes models as it stands now; the old record is then removed from its
		// group by equality.
		SportBaseRecord model = models.get(position);
		String oldKey = TimeUtil.formatTimeToStringOfYMDDot(model.getDate());
		String newKey = TimeUtil.formatTimeToStringOfYMDDot(newRecord.getDate());
		if (oldKey.equals(newKey)) { // 时间没有改变
			maps.get(oldKey).getRecords().remove(model);
			maps.get(oldKey).getRecords().add(newRecord);
			// Example: a group sum of 500 with an old record of 120 and a new one of 200 gives 380
			// plus 200, that is 580.
			maps.get(oldKey).setCaloriesCount(
					maps.get(oldKey).getCaloriesCount()
							- model.getCalories() + newRecord.getCalories());
			update();
		} else // 时间改变了
		{
			// The old group keeps its key even when this leaves it empty.
			maps.get(oldKey).getRecords().remove(model);

			maps.get(oldKey).setCaloriesCount(
					maps.get(oldKey).getCaloriesCount() - model.getCalories());

			// When no group exists for the new day, one is made for it.
			if (maps.containsKey(newKey)) {
				maps.get(newKey).getRecords().add(newRecord);
				maps.get(newKey).setCaloriesCount(
						maps.get(newKey).getCaloriesCount()
								+ newRecord.getCalories());
			} else {
				SportBaseRecordCollection recordCollection = new SportBaseRecordCollection();
				recordCollection.setCaloriesCount(newRecord.getCalories());
				recordCollection.getRecords().add(newRecord);
				maps.put(newKey, recordCollection);
			}

			update();
		}
		notifyDataSetChanged();
	}

	public void setDeleteListener(View.OnClickListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(
					R.layout.view_sport_item_header, parent, false);
			holder.dateTextView = (TextView) convertView
					.findViewById(R.id.tv_date);
			holder.caloriesTextView = (TextView) convertView
					.findViewById(R.id.tv_calori_sum);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		String date = TimeUtil.formatTimeToStringOfYMDDot(models.get(position)
				.getDate());
		// The header shows the group's running total, which is not recomputed from the rows.
		int calori = maps.get(date).caloriesCount;
		holder.dateTextView.setText(date);
		holder.caloriesTextView.setText(calori + "");

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The id comes from the row's date through TimeUtil; rows sharing an id sit under one
		// header, and the activity passes this id to expand and collapse.
		return TimeUtil.getBeginDateTimeLongValue(models.get(position)
				.getDate());
	}

	class HeaderViewHolder {
		TextView dateTextView;
		TextView caloriesTextView;
	}

	public SportHistoryStickListHeaderBaseAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		maps = new TreeMap<String, SportBaseRecordCollection>(
				new MapKeyComparator());
		models = new ArrayList<SportBaseRecord>();
	}

	public void setData(GetSportRecordsResponse sportList) {
		// Clearing maps first makes this a full replace, while addData skips the clear and merges
		// into existing day groups.
		maps.clear();
		if (sportList != null)
			grouping(sportList);
		update();
	}
	
	public boolean haveData(){
		return !models.isEmpty();
	}

	public void addData(GetSportRecordsResponse sportList) {
		if (sportList != null)
			grouping(sportList);
		update();
	}

	/**
	 * Reverses natural string order: compare("b", "a") returns -1, so "b" comes first, and equal
	 * keys return 0, which makes the TreeMap treat them as one key.
	 */
	public class MapKeyComparator implements Comparator<String> {

		@Override
		public int compare(String lhs, String rhs) {

			return lhs.compareTo(rhs) > 0 ? -1 : lhs.compareTo(rhs) < 0 ? 1
					: lhs.compareTo(rhs);
		}
	}

	class SportBaseRecordCollection {
		/**
		 * Calorie total of this group, kept in step by hand on every add, delete and update.
		 */
		int caloriesCount;
		List<SportBaseRecord> records;

		public SportBaseRecordCollection() {
			records = new ArrayList<SportBaseRecord>();
		}

		public int getCaloriesCount() {
			return caloriesCount;
		}

		public void setCaloriesCount(int caloriesCount) {
			this.caloriesCount = caloriesCount;
		}

		public List<SportBaseRecord> getRecords() {
			return records;
		}

		public void setRecords(List<SportBaseRecord> records) {
			this.records = records;
		}
	}

	private void grouping(GetSportRecordsResponse sportList) {
		// Sport records are grouped by the day of their begin time and appended in reply order.
		for (int i = 0; i < sportList.getSport_records().size(); i++) {
			SportRecord sportRecord = sportList.getSport_records()
					.get(i);
			String date = TimeUtil.formatTimeToStringOfYMDDot(sportRecord
					.getBegin_time());
			if (maps.containsKey(date)) {
				SportBaseRecordCollection recordCollection = maps.get(date);
				// Merging also happens across pages, so a day split between two replies ends up in
				// one group.
				recordCollection.caloriesCount += sportRecord.getCalories();
				recordCollection.getRecords().add(sportRecord);
			} else {
				SportBaseRecordCollection recordCollection = new SportBaseRecordCollection();
				recordCollection.setCaloriesCount(sportRecord.getCalories());
				recordCollection.getRecords().add(sportRecord);
				maps.put(date, recordCollection);
			}

		}
		
		// Pedometer records are grouped by getDate and inserted at index 0, which puts each day's
		// pedometer row ahead of that day's sport rows.
		for (int i = 0; i < sportList.getPedometer().size(); i++) {
			PedometerRecord pedometerRecord = sportList.getPedometer()
					.get(i);
			String date = TimeUtil.formatTimeToStringOfYMDDot(pedometerRecord
					.getDate());
			if (maps.containsKey(date)) {
				SportBaseRecordCollection recordCollection = maps.get(date);
				recordCollection.caloriesCount += pedometerRecord.getCalories();
				recordCollection.getRecords().add(0,pedometerRecord);
			} else {
				SportBaseRecordCollection recordCollection = new SportBaseRecordCollection();
				recordCollection.setCaloriesCount(pedometerRecord.getCalories());
				recordCollection.getRecords().add(0,pedometerRecord);
				maps.put(date, recordCollection);
			}
		}
	}

	private void update() {
		// Rebuilt from scratch so the row order always follows the map's key order and then each
		// group's list order.
		models.clear();
		for (SportBaseRecordCollection item : maps.values()) {
			models.addAll(item.getRecords());
		}
		notifyDataSetChanged();
	}
}
