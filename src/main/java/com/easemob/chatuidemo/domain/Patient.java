/*
 * Plain data holder for one patient entry with its latest message, avatar and chat identifiers;
 * every value is a String exposed both as a public field and through a getter/setter pair, so code
 * may read or write either way with the same effect.
 */
package com.easemob.chatuidemo.domain;

public class Patient {
	public String newest_msg;
	public String msg_id;
	public String patient_id;
	public String patient_name;
	public String avatar;
	public String hx_groupid;
	/**
	 * Held as raw text; no date parsing or validation happens anywhere in this class.
	 */
	public String add_time;
	public String hx_username;
	public String getMsg_id() {
		return msg_id;
	}
	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}
	public String getNewest_msg() {
		return newest_msg;
	}
	public void setNewest_msg(String newest_msg) {
		this.newest_msg = newest_msg;
	}
	public String getPatient_name() {
		return patient_name;
	}
	public void setPatient_name(String patient_name) {
		this.patient_name = patient_name;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getHx_groupid() {
		return hx_groupid;
	}
	public void setHx_groupid(String hx_groupid) {
		this.hx_groupid = hx_groupid;
	}
	public String getPatient_id() {
		return patient_id;
	}
	public void setPatient_id(String patient_id) {
		this.patient_id = patient_id;
	}
	public String getHx_username() {
		return hx_username;
	}
	public void setHx_username(String hx_username) {
		this.hx_username = hx_username;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	
}
