/*
 * Displays a patient's body measurements (height, weight, waist, hip and maximum weight), each
 * with its unit or a not-set placeholder. When the view is created it looks up a BaseData object
 * stored under "base_data" in the shared Session and renders it. A host can later push new data
 * through setData, which re-renders the same views.
 */
package com.privavo.doctor.ui.msg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privavo.doctor.ui.models.BaseData;
import com.privavo.doctor.ui.util.Session;
import com.valvidor.doctor.R;

public class BaseInfoFragment extends Fragment {
    private View view;
    private TextView tv_height;
    private TextView tv_weight;
    private TextView tv_waistline;      //腰围
    private TextView tv_hipline;        //臀围
    private TextView tv_max_weight;     //变胖后的最大体重
    public Session session = Session.getSession();
    private BaseData baseData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_base_info, null);
        // view must be assigned before init, since init looks up the text views inside it.
        init();
        return view;
    }

    public void init(){
        tv_height = (TextView) view.findViewById(R.id.tv_height);
        tv_weight = (TextView) view.findViewById(R.id.tv_weight);
        tv_waistline = (TextView) view.findViewById(R.id.tv_waistline);
        tv_hipline = (TextView) view.findViewById(R.id.tv_hipline);
        tv_max_weight = (TextView) view.findViewById(R.id.tv_max_weight);
        if(session.get("base_data")!=null){
            baseData = (BaseData) session.get("base_data");
        }
        setView();
    }

    /**
     * Only valid after onCreateView: setView writes to the text views, which are null until init
     * has run.
     */
    public void setData(BaseData baseData){
        Log.d("baseinfo fragment", "setData");
        this.baseData = baseData;
        setView();
    }

    /**
     * Each field shows its value plus unit only when the value is non-null and non-empty, e.g. a
     * height of "170" reads "170CM". A null or empty value, or no BaseData at all, shows the
     * not-set placeholder. Every branch assigns text, so values from an earlier render are always
     * overwritten.
     */
    public void setView(){
        if(baseData==null){
            tv_height.setText("未设置");
            tv_waistline.setText("未设置");
            tv_hipline.setText("未设置");
            tv_max_weight.setText("未设置");
            tv_weight.setText("未设置");
        }else{
            if(baseData.getHeight()!=null&&baseData.getHeight().length()>0){
                tv_height.setText(baseData.getHeight()+"CM");
            }else{
                tv_height.setText("未设置");
            }
            if(baseData.getWeight()!=null&&baseData.getWeight().length()>0){
                tv_weight.setText(baseData.getWeight()+"KG");
            }else{
                tv_weight.setText("未设置");
            }
            if(baseData.getWaistline()!=null&&baseData.getWaistline().length()>0){
                tv_waistline.setText(baseData.getWaistline()+"CM");
            }else{
                tv_waistline.setText("未设置");
            }
            if(baseData.getHipline()!=null&&baseData.getHipline().length()>0){
                tv_hipline.setText(baseData.getHipline()+"CM");
            }else{
                tv_hipline.setText("未设置");
            }
            if(baseData.getMax_weight()!=null&&baseData.getMax_weight().length()>0){
                tv_max_weight.setText(baseData.getMax_weight()+"KG");
            }else{
                tv_max_weight.setText("未设置");
            }
        }
    }
}
