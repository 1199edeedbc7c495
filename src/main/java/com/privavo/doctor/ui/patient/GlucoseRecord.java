/*
 * A Serializable holder for one glucose reading: its value, time-point label, color tag, test time
 * and memo. It has only plain getters and setters. AlreadyMeasureAdapter copies each field into a
 * display row.
 */
package com.privavo.doctor.ui.patient;

import java.io.Serializable;

public class GlucoseRecord implements Serializable {

    private float value;
    private String test_time_point;
    /**
     * Passed with the value to GlucoseValueView.setValue.
     */
    private int color_tag;
    /**
     * Seconds; the adapter multiplies it by 1000 before formatting it as HH:mm.
     */
    private long test_time;
    private String memo;

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getTest_time_point() {
        return test_time_point;
    }

    public void setTest_time_point(String test_time_point) {
        this.test_time_point = test_time_point;
    }

    public int getColor_tag() {
        return color_tag;
    }

    public void setColor_tag(int color_tag) {
        this.color_tag = color_tag;
    }

    public long getTest_time() {
        return test_time;
    }

    public void setTest_time(long test_time) {
        this.test_time = test_time;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
