/*
 * Holds one account's profile, login data and doctor details such as practice number, title,
 * hospital and ratings. UserHandler stores these objects locally, finds them by mobile and orders
 * them by last_time, which its saveOrUpdate sets to the current milliseconds on each save. Apart
 * from the photos list, which starts empty, every reference field is null until set. The class
 * does no validation and keeps no two fields in step.
 */
package com.privavo.doctor.ui.models;

import java.util.ArrayList;
import java.util.List;

public class User {
	
	/**
	 * This field is public, so it can be read and set directly as well as through the accessors.
	 */
	public boolean in_doctorteam;
	
	
	public void setIn_doctorteam(boolean in_doctorteam) {
		this.in_doctorteam = in_doctorteam;
	}

	public boolean isIn_doctorteam() {
		return in_doctorteam;
	}

	/**
	 * id, _id and uid are three independent integers, each with its own accessors, and nothing
	 * here keeps them equal.
	 */
	private int id;
	private int _id;
	private int uid;
	private String name;
	private String mobile;
	private String password;
	private String doctor_no;
	private int comprehensive;
	private int replycount;
	private String avatar;
	private String techtitle;
	private String description;
	private int techlevel;
	private int replyspeed;
	private List<Comment> comments;
	private long last_time;
	private String hx_username;
	/**
	 * Unlike the private fields, _token has package access, so code in the same package can reach
	 * it directly.
	 */
	String _token;
	/**
	 * sex holds a flag. Sex.getSexByFlag turns 1 into man, 0 into woman and anything else into
	 * none.
	 */
	private int sex;
	private String nickName;//用户名
	private long add_time;
	private String intro;
	private String hospital_name;
	private String hospital_telephone;
	private String department;
	private String hospital_grade;	
	/**
	 * photo_nbr is set on its own and is not derived from photos.size(), so the two values can
	 * differ.
	 */
	private int photo_nbr;
	
	/**
	 * Starts as an empty list, so getPhotos returns a non-null list unless setPhotos is given
	 * null.
	 */
	private ArrayList<Photo> photos=new ArrayList<Photo>();
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getDoctor_no() {
		return doctor_no;
	}
	public void setDoctor_no(String doctor_no) {
		this.doctor_no = doctor_no;
	}
	public int getComprehensive() {
		return comprehensive;
	}
	public void setComprehensive(int comprehensive) {
		this.comprehensive = comprehensive;
	}
	public int getReplycount() {
		return replycount;
	}
	public void setReplycount(int replycount) {
		this.replycount = replycount;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getTechtitle() {
		return techtitle;
	}
	public void setTechtitle(String techtitle) {
		this.techtitle = techtitle;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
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
	/**
	 * Unlike photos, comments stays null until it is set.
	 */
	public List<Comment> getComments() {
		return comments;
	}
	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}
	public long getLast_time() {
		return last_time;
	}
	public void setLast_time(long last_time) {
		this.last_time = last_time;
	}
	public String getHx_username() {
		return hx_username;
	}
	public void setHx_username(String hx_username) {
		this.hx_username = hx_username;
	}
	public String get_token() {
		return _token;
	}
	public void set_token(String _token) {
		this._token = _token;
	}
	public void setNickname(String nickName) {
		this.nickName=nickName;
	}
	public String getNickname() {
		return nickName;
	}
	public void setSex(int sex) {
		this.sex=sex;
	}
	public int getSex() {
		return sex;
	}
	public void setAdd_time(long add_time) {
		this.add_time=add_time;
	}
	public long getAdd_time() {
		return add_time;
	}
	public void setIntro(String intro) {
		this.intro=intro;
	}
	/**
	 * getIntro has package access, so only classes in this package can read intro, even though
	 * setIntro is public.
	 */
	String getIntro() {
		return intro;
	}
	public void setHospital_telephone(String hospital_telephone) {
		this.hospital_telephone=hospital_telephone;
	}
	public String getHospital_telephone() {
		return hospital_telephone;
	}
	public void setDepartment(String department) {
		this.department=department;
	}
	public void setHospital_grade(String hospital_grade) {
		this.hospital_grade=hospital_grade;
	}
	public void setHospital_name(String hospital_name) {
		this.hospital_name=hospital_name;
	}
	public String getDepartment() {
	return department;
	}
	public String getHospital_grade() {
		return hospital_grade;
	}
	public String getHospital_name() {
		return hospital_name;
	}	
	public ArrayList<Photo> getPhotos() {
		return photos;
	}
	public void setPhotos(ArrayList<Photo> photos) {
		this.photos = photos;
	}
	
	public int getPhoto_nbr(){
		return photo_nbr;
	}
	
	public  void setPhoto_nbr(int photo_nbr){
      this.photo_nbr=photo_nbr;
	}
	
}
