/*
 * Carries one patient's feedback on a doctor: free text plus three integer ratings for service
 * attitude, technical level and reply speed. It is a plain bean with no validation, so the ratings
 * fall in whatever range the sender supplies.
 */
package com.privavo.doctor.ui.models;

public class Comment {
//	反馈内容：病友，满意度，技术水平，回复速度，doctor_id,id
	private int commnet_id;
	private int doctor_id;//：医生id
	private String  patient_name;//：病友名（用户昵称/用户姓名）
	private String content;//：反馈内容
	private int  serveattitude;//：服务态度
	private int techlevel;//：技术水平
	private int replyspeed;//：回复速度
	/**
	 * id is a separate field from commnet_id. Each has its own accessors, and setting one leaves
	 * the other unchanged.
	 */
	private int id;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPatient_name() {
		return patient_name;
	}
	public void setPatient_name(String patient_name) {
		this.patient_name = patient_name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getServeattitude() {
		return serveattitude;
	}
	public void setServeattitude(int serveattitude) {
		this.serveattitude = serveattitude;
	}
	public int getTechlevel() {
		return techlevel;
	}
	public void setTechlevel(int techlevel) {
		this.techlevel = techlevel;
	}
	public int getReplyspeed() {
		return replyspeed;
	}
	public void setReplyspeed(int replyspeed) {
		this.replyspeed = replyspeed;
	}
	public int getDoctor_id() {
		return doctor_id;
	}
	public void setDoctor_id(int doctor_id) {
		this.doctor_id = doctor_id;
	}
	public int getCommnet_id() {
		return commnet_id;
	}
	public void setCommnet_id(int commnet_id) {
		this.commnet_id = commnet_id;
	}
}
