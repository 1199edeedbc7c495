/*
 * Flattens per-patient glucose lists into one row per glucose record for a sticky-header list,
 * with every row carrying its patient's name, avatar and ids. A header id is taken from a counter
 * that advances once per patient entry, so consecutive rows of one patient share a header showing
 * the name and avatar. The body row shows the time point, the time as HH:mm, the memo and the
 * value. setData replaces the rows and addData appends them; both go through groupData, which
 * notifies the list.
 */
package com.privavo.doctor.ui.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.protocol.PatientGlucoseListResponse;
import com.privavo.doctor.ui.util.ImageDisplayUtils;
import com.privavo.doctor.ui.util.StringUtil;
import com.privavo.doctor.ui.widget.GlucoseValueView;
import com.valvidor.doctor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AlreadyMeasureAdapter extends BaseAdapter implements StickyListHeadersAdapter{
    private LayoutInflater mInflater;
    /**
     * One entry per glucose record; headers are not stored separately but derived from each row's
     * id.
     */
    private List<GlucoseRecordsModel> models = new ArrayList<GlucoseRecordsModel>();


    public AlreadyMeasureAdapter(Context ctx){
        mInflater = LayoutInflater.from(ctx);
    }
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // Views are inflated only when the list has none to recycle; a recycled view reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.item_glucose_header, parent, false);
            holder.patientName = (TextView) convertView.findViewById(R.id.patient_name);
            holder.patient_avatar = (SimpleDraweeView) convertView.findViewById(R.id.patient_avatar);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The header is filled from whichever row position the list passes in; every row in the
        // group holds the same patient fields, so any of them gives the same header.
        holder.patientName.setText(models.get(position).patient_name);
        String imgUrl = models.get(position).avatar_thumbnail;

        // A blank thumbnail path shows the default portrait; otherwise the relative path is joined
        // to url_domain and displayed round with the argument 10.
        if(StringUtil.isNotBlank(imgUrl)){
            ImageDisplayUtils.displayRound(holder.patient_avatar,
                    DoctorApplication.url_domain +imgUrl, 10);
        }else {
            holder.patient_avatar.setImageResource(R.drawable.default_portrait);
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // records of the same patient share one header id
        return models.get(position).id;
    }
    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public GlucoseRecordsModel getItem(int i) {
        return models.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is just the position, so it changes when rows are replaced.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BodyViewHolder holder;
        if (convertView == null) {
            holder = new BodyViewHolder();
            convertView = mInflater.inflate(R.layout.item_glucos_record, parent, false);
            holder.test_time_point = (TextView) convertView.findViewById(R.id.test_point);
            holder.test_time = (TextView) convertView.findViewById(R.id.test_time);
            holder.memo = (TextView) convertView.findViewById(R.id.memo_content);
            holder.glucoseValue = (GlucoseValueView) convertView.findViewById(R.id.glu_value);
            convertView.setTag(holder);
        } else {
            holder = (BodyViewHolder) convertView.getTag();
        }
        holder.test_time_point.setText(models.get(position).test_time_point);
        SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm");
        // test_time holds seconds and is scaled to milliseconds, so 3600 becomes 3,600,000. It is
        // then formatted in the device's default zone; the long type keeps the product from
        // overflowing.
        holder.test_time.setText(formatter.format(models.get(position).test_time*1000));
        if(StringUtil.isNotBlank(models.get(position).memo)){
            holder.memo.setText("备注："+models.get(position).memo);
        }else {
            // Clearing the text is needed because a recycled view may still show an earlier row's
            // memo.
            holder.memo.setText("");
        }

        // The color tag is handed to GlucoseValueView with the value, which decides how it is
        // shown.
        holder.glucoseValue.setValue(models.get(position).value,models.get(position).color_tag);

        return convertView;
    }

    class BodyViewHolder {
        TextView test_time_point;
        TextView test_time;
        TextView memo;
        GlucoseValueView glucoseValue;
    }


    class HeaderViewHolder {
        TextView patientName;
        SimpleDraweeView patient_avatar;
    }


    public void setData(PatientGlucoseListResponse recordsResponse) {
        // Only the row list is cleared; the header counter nextHeaderId keeps growing. Ids stay
        // unique but are not reset.
        models.clear();
        groupData(recordsResponse);
    }

    public void addData(PatientGlucoseListResponse recordsResponse) {
        groupData(recordsResponse);
    }

    /**
     * Counts patient entries across every setData and addData call. A patient returned on two
     * pages therefore gets two separate headers with different ids.
     */
    private int nextHeaderId = 0;

    private void groupData(PatientGlucoseListResponse recordsResponse){
        // The patient list and each record list must be non-null, since iterating a null list
        // throws a NullPointerException.
        List<PatientGlucoseRecord> patientGlucoseList = recordsResponse.getPatient_glu_list();
        for (PatientGlucoseRecord patientGlucose : patientGlucoseList) {
            // If page one holds patient A with 3 records and patient B with 2, the row ids are
            // 0,0,0,1,1, and the next page starts at 2. A patient with no records still uses up an
            // id but adds no rows.
            int id = nextHeaderId ;
            nextHeaderId ++ ;
            List<GlucoseRecord> glucoseRecords = patientGlucose.getGlucoseRecords();
            for (GlucoseRecord glucoseRecord : glucoseRecords) {
                GlucoseRecordsModel model = new GlucoseRecordsModel();
                model.id = id;
                model.patient_id = patientGlucose.getPatient_id();
                model.patient_name = patientGlucose.getPatient_name();
                model.hx_username = patientGlucose.getHx_username();
                model.avatar_thumbnail = patientGlucose.getAvatar_thumbnail();
                model.value = glucoseRecord.getValue();
                model.test_time_point = glucoseRecord.getTest_time_point();
                model.color_tag = glucoseRecord.getColor_tag();
                model.test_time = glucoseRecord.getTest_time();
                model.memo = glucoseRecord.getMemo();
                models.add(model);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A flat, display-ready row that joins one GlucoseRecord with the fields of the patient it
     * belongs to.
     */
    static class GlucoseRecordsModel {
        public String patient_id;
        public String patient_name;
        public String hx_username;
        public String avatar_thumbnail;
        public float value;
        public int color_tag;
        public String test_time_point;
        /**
         * The header id shared by all rows of one patient entry, taken from nextHeaderId.
         */
        public int id;
        /**
         * The test time in seconds, as it arrives in GlucoseRecord.
         */
        public long test_time;
        public String memo;

    }
}
