/*
 * Keeps a shared record of which chat usernames belong to the doctor's patients. getInstance
 * creates the single instance on first call. The loadPatientList callback replaces the whole list,
 * with an empty list on any code other than 200. isPatient, addPatient and deletePatient all match
 * by hx_username through findPatient, which scans the list linearly.
 */
package com.privavo.doctor.ui.patient;

import com.easemob.chatuidemo.domain.Patient;
import com.privavo.doctor.ui.net.OnResult;
import com.privavo.doctor.ui.net.UserRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Process-wide cache of the doctor's patients, keyed by chat username. It is filled only by the
 * async loadPatientList; until that result arrives, isPatient returns false.
 */
public class PatientManager {
    private List<Patient> patientList = new ArrayList<>();
    private static PatientManager instance;
    private PatientManager(){

    }
    public static PatientManager getInstance() {
        if(instance==null){
            instance = new PatientManager();
        }
        return instance;
    }

    public void loadPatientList(){
        UserRequest.getPatientList(onGetPatientListResult);
    }

    OnResult onGetPatientListResult = new OnResult() {
        @Override
        public void onResult(int code, String msg, Map<String, Object> data) {
            if(code==200){
                // The stored value is cast without a check; if the key is absent the list becomes
                // null, which isPatient treats as empty.
                patientList = (List<Patient>)data.get("patient_list");
            }else{
                patientList = new ArrayList<Patient>();
            }
        }
    };

    public boolean isPatient(String userName){
        if(patientList==null||patientList.isEmpty()){
            return false;
        }else{
            int i = findPatient(userName);
            return i>=0;
        }
    }

    private int findPatient(String userName){
        for(int i=0;i<patientList.size();i++){
            // equals is called on the stored username, so a null userName matches nothing and
            // returns -1.
            if(patientList.get(i).getHx_username().equals(userName)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds only when the username is absent, so adding "a" twice leaves one entry, holding just
     * the username.
     */
    public void addPatient(String hx_user_name){
        int i = findPatient(hx_user_name);
        if(i<0){
            Patient patient = new Patient();
            patient.setHx_username(hx_user_name);
            patientList.add(patient);
        }
    }

    public void deletePatient(String hx_user_name){
        int i = findPatient(hx_user_name);
        // Removes only the first match; since addPatient skips usernames already present, that is
        // the only copy added here.
        if(i>=0){
            patientList.remove(i);
        }
    }


}
