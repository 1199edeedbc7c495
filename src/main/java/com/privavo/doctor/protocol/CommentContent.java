/*
 * Holds one patient comment (its text, author name and time) and can produce a masked form of the
 * name that keeps only the first character.
 */
package com.privavo.doctor.protocol;

public class CommentContent {
    private  String content;
    private  String patient_name;
    private  long add_time;
    private  long id;
    private  String patient_from_address;

    public String getContent() {
        return content;
    }

    public String getPatient_name() {
        return patient_name;
    }

    /**
     * Keeps the first character and appends one star for each remaining character, so a
     * five-letter name gives its first letter plus four stars. A null or empty name is returned
     * unchanged.
     */
    public String getDisplayPatientName() {

        String displayPatientName = patient_name;
        if (displayPatientName != null && displayPatientName.length() > 0) {
            displayPatientName = patient_name.substring(0, 1);
            for (int i = patient_name.length() - 1; i > 0; i--) {
                displayPatientName += "*";
            }
        }
        return displayPatientName;
    }
    public long getAdd_time() {
        return add_time;
    }

}
