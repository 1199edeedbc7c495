/*
 * Lays out a patient's check-report images as one block per report, each block a time label above
 * a grid of thumbnails, read from the list stored under "reports_pic" in the shared Session. Each
 * list entry is a map from a label string to its image list. init builds a grid per entry with a
 * GvAdapter and a MyonItemClickListener that remembers the entry's index. The adapter loads
 * thumbnails, falling back to the full image path, under DoctorApplication.url_domain, and a tap
 * opens the full image in DisplayBigImageNewActivity.
 */
package com.privavo.doctor.ui.msg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.ui.models.CheckReport;
import com.privavo.doctor.food.DisplayBigImageNewActivity;
import com.privavo.doctor.ui.util.Session;
import com.privavo.doctor.ui.widget.CheckReportGridView;
import com.valvidor.doctor.R;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class CheckReportFragment extends Fragment {
    public View view;
    Session session = Session.getSession();
    List<Map<String,List<CheckReport>>> reports;
    /**
     * Number of report entries; stays 0 when the session holds no list, so init builds no blocks.
     */
    int count;
    /**
     * Overwritten for each key in init, so it ends holding the image count of the last key
     * processed.
     */
    int picNum;
    private LinearLayout container;

    /**
     * In pixels; GvAdapter derives each grid cell's size from it.
     */
    int windowWidth;//windows宽度

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_check_report, null);
        init();
        return view;
    }

    public void init(){
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        windowWidth = display.getWidth();
        container = (LinearLayout) view.findViewById(R.id.ll_container);
        // Unchecked cast: the stored value must be a list of maps from label to image list, or
        // later reads fail.
        reports = (List<Map<String, List<CheckReport>>>) session.get("reports_pic");
        if(reports!=null){
            count = reports.size();
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for(int i = 0;i<count;i++){
            View itemView = inflater.inflate(R.layout.item_check_report, null);
            TextView tv_report_time = (TextView) itemView.findViewById(R.id.tv_report_time);
            CheckReportGridView gv = (CheckReportGridView) itemView.findViewById(R.id.gv_check_report);
            Map<String,List<CheckReport>> map = reports.get(i);
            Set<String> keySet = map.keySet();
            // Each key overwrites the label, adapter and listener, so with several keys only the
            // last one in iteration order is shown; the click listener walks the same keySet and
            // so picks that same list.
            for(String key:keySet){
                tv_report_time.setText(key);
                GvAdapter adapter = new GvAdapter(map.get(key));
                picNum = map.get(key).size();
                gv.setAdapter(adapter);
                // i is passed in so the listener can find this entry's map again when a cell is
                // tapped.
                gv.setOnItemClickListener(new MyonItemClickListener(i));
            }
            container.addView(itemView);
        }
    }

    public class GvAdapter extends BaseAdapter{
        LayoutInflater inflater;
        List<CheckReport> checkReports;

        public GvAdapter(List<CheckReport> checkReports) {
            super();
            this.checkReports = checkReports;
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return checkReports.size();
        }

        @Override
        public Object getItem(int position) {
            return checkReports.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the click listener finds its item by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_imageview, null);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv_check_report);
                /**
                 * 将屏幕分为4份
                 */
                ViewGroup.LayoutParams params = holder.iv.getLayoutParams();
                // Square cells a quarter of the width after subtracting 40 pixels, e.g. a
                // 1080-pixel display gives (1080 - 40) / 4 = 260 pixels per side. Sizing happens
                // only on inflation; recycled views keep the size they already have.
                params.height = (windowWidth-40)/4;
                params.width = (windowWidth-40)/4;
                holder.iv.setLayoutParams(params);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // Uses the thumbnail path when it is non-null and non-empty, else the full url; either
            // one is appended to the shared domain prefix.
            String imageUrl = DoctorApplication.url_domain;
            String thumb_url = checkReports.get(position).getThumb_url();
            if(thumb_url!=null&&thumb_url.length()>0){
                imageUrl+=thumb_url;
            }else{
                imageUrl+=checkReports.get(position).getUrl();
            }
            Log.d("图片。。",imageUrl);
            // Universal Image Loader loads asynchronously into the holder's ImageView, which may
            // be a recycled one.
            ImageLoader.getInstance().displayImage(imageUrl,holder.iv);
            return convertView;
        }

        public class ViewHolder{
            private ImageView iv;
        }
    }

    /**
     * Maps a tapped cell back to its CheckReport through the entry index and grid position, then
     * opens the full-size image rather than the thumbnail.
     */
    public class MyonItemClickListener implements AdapterView.OnItemClickListener{
        int reportIndex;
        public MyonItemClickListener(int reportIndex) {
            super();
            this.reportIndex = reportIndex;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            Map<String,List<CheckReport>> map = reports.get(reportIndex);
            Set<String> keySet = map.keySet();
            List<CheckReport> list = null ;
            for(String key:keySet){
                list = map.get(key);
            }
            // list is null only when the map has no keys, in which case the tap is ignored.
            if(list!=null){
                CheckReport checkReport = list.get(position);
                Log.d("点击了GV中的", "第几个Gv" + reportIndex + ",位置:" + position + ",数据:" + checkReport.getUrl());
                String imageUrl = DoctorApplication.url_domain+checkReport.getUrl();
                Intent intent = new Intent(getActivity(),DisplayBigImageNewActivity.class);
                // The viewer receives the absolute URL built from the domain prefix and the
                // report's full url.
                intent.putExtra(DisplayBigImageNewActivity.IMAGE_URL, imageUrl);
                getActivity().startActivity(intent);
            }
        }

    }

}
