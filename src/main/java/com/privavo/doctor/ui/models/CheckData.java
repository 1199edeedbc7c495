/*
 * Holds a patient's check-up history as seven free-text strings with plain getters and setters.
 * Nothing is parsed or validated, and each field stays null until it is set.
 */
package com.privavo.doctor.ui.models;

public class CheckData {

	/**
	 * These fields have package access, so classes in this package may read or write them
	 * directly, bypassing the accessors.
	 */
	String family_diseases;//家族病史
	String current_symptoms;//当前症状
	String drug_allergy;//药物过敏
	String anamnesis;//病情描述
	String cures;//已治症状
	String complications;//并发症
	String used_drugs;//服用的降糖药
	
	public String getFamily_diseases() {
		return family_diseases;
	}

	public void setFamily_diseases(String family_diseases) {
		this.family_diseases = family_diseases;
	}

	public String getCurrent_symptoms() {
		return current_symptoms;
	}

	public void setCurrent_symptoms(String current_symptoms) {
		this.current_symptoms = current_symptoms;
	}

	public String getDrug_allergy() {
		return drug_allergy;
	}

	public void setDrug_allergy(String drug_allergy) {
		this.drug_allergy = drug_allergy;
	}

	public String getAnamnesis() {
		return anamnesis;
	}

	public void setAnamnesis(String anamnesis) {
		this.anamnesis = anamnesis;
	}

	public String getCures() {
		return cures;
	}

	public void setCures(String cures) {
		this.cures = cures;
	}

	public String getComplications() {
		return complications;
	}

	public void setComplications(String complications) {
		this.complications = complications;
	}

	public String getUsed_drugs() {
		return used_drugs;
	}

	public void setUsed_drugs(String used_drugs) {
		this.used_drugs = used_drugs;
	}
	
}
