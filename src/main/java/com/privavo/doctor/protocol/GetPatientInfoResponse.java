/*
 * Wraps a single patient-info record from the response.
 */
package com.privavo.doctor.protocol;

import com.privavo.doctor.model.PatientInfo;

public class GetPatientInfoResponse {
    private PatientInfo patient_info;

    public PatientInfo getPatient_info() {
        return patient_info;
    }
}
