/*
 * Holds endpoint path constants, grouped in nested classes by area, together with a fixed network
 * error text. getUrl turns a relative path into a full address by prefixing
 * DoctorApplication.url_domain. Callers such as PatientInfoRequest append these paths to
 * url_domain themselves.
 */
package com.privavo.doctor.ui.net;

import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.ui.util.StringHandler;

public class U {
    /**
     * A fixed user-facing error text; the request classes shown use the R.string.net_error
     * resource instead.
     */
    public static final String net_error = "网络状态不佳，请稍后再试";

    public static final class user {

         public static final String get_token = "/oauth2/authorize/";


         public static final String user_login2 = "admin/doc/views/base.user_views.api_doctor_login_by_mobile/";

         public static final String user_login = "/is_api/u/doctor_login_by_mobile/";


         public static final String user_info = "/admin/doc/views/base.user_views.api_update_doctor_base_info/";


    }

    /**
     * 检测Url（判断是否加了前缀）
     */
    public static String getUrl(String url){
        if(StringHandler.isEmpty(url)){
            // An empty input, as StringHandler.isEmpty decides, yields null rather than the bare
            // domain.
            url = null;
        }else{
            if(!url.contains("http://")){
                url = DoctorApplication.url_domain + url;
            }
        }
        return url;
    }


 public static final class discover {

     public static final String get_wikis = "/is_api/get_wikis/";

    }

    public static final class patient  {

        /**
         * 获取当前医生的患者列表
         */
        public static final String get_patients = "/is_api/get_patients/";

        /**
         * 获取患者测量数据
         */
        public static final String get_userglucoses = "/is_api/doctor/doctor_get_userglucoses_of_patient_by_patient_id/";

        /**
         * 获取已测量病人列表
         */
        public static final String get_already_measure_patient_list = "/is_api/doctor/doctor_get_my_patient_glucose_by_date_for_app/";

        /**
         * 获取未测量病人列表
         */
        public static final String get_no_measure_patient_list = "/is_api/doctor/doctor_get_my_patient_untest_by_date_for_app/";

        /**
         * 获取病人列表
         */
        public static final String doctor_get_patient_list = "/is_api/doctor/doctor_get_patient_list/";
        /**
         * 获取病人信息
         */
        public static final String doctor_get_patient_info = "/is_api/doctor/doctor_get_patient_info/";
    }

}
