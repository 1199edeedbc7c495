/*
 * Carries one page of patient glucose records with the current page number and the total page
 * count, which together show whether more pages remain.
 */
package com.privavo.doctor.protocol;

import com.privavo.doctor.ui.patient.PatientGlucoseRecord;

import java.util.List;

public class PatientGlucoseListResponse {

    private int page;
    private int numpages;
    private List<PatientGlucoseRecord> patient_glu_list;

    public int getPage() {
        return page;
    }

    public int getNumpages() {
        return numpages;
    }

    public List<PatientGlucoseRecord> getPatient_glu_list() {
        return patient_glu_list;
    }
}
