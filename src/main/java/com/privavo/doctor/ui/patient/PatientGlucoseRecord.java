/*
 * Serializable holder for one patient's name, chat username, avatar thumbnail path, id and glucose
 * records. getGlucoseRecords and getGlucose_list, and their setters, read and write the same
 * glucose_list field, so either pair can be used.
 */
package com.privavo.doctor.ui.patient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PatientGlucoseRecord implements Serializable {
    private String patient_name;
    private String hx_username;
    private String avatar_thumbnail;
    private String patient_id;
    /**
     * Starts as an empty list, so the getters return non-null until a setter stores null. Java
     * serialization of this object also requires the stored GlucoseRecord objects to be
     * serializable.
     */
    private List<GlucoseRecord> glucose_list = new ArrayList<GlucoseRecord>();

    public List<GlucoseRecord> getGlucoseRecords() {
        return glucose_list;
    }

    public void setGlucoseRecords(List<GlucoseRecord> glucoseRecords) {
        this.glucose_list = glucoseRecords;
    }

    public String getPatient_name() {
        return patient_name;
    }

    public void setPatient_name(String patient_name) {
        this.patient_name = patient_name;
    }

    public String getHx_username() {
        return hx_username;
    }

    public void setHx_username(String hx_username) {
        this.hx_username = hx_username;
    }

    public String getAvatar_thumbnail() {
        return avatar_thumbnail;
    }

    public void setAvatar_thumbnail(String avatar_thumbnail) {
        this.avatar_thumbnail = avatar_thumbnail;
    }

    public String getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

    public List<GlucoseRecord> getGlucose_list() {
        return glucose_list;
    }

    public void setGlucose_list(List<GlucoseRecord> glucose_list) {
        this.glucose_list = glucose_list;
    }
}
