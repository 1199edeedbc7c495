/*
 * Key names for values kept in session and shared preferences: login tokens and credentials,
 * cached user and base data, web bundle checksums, health record sections and screen metrics.
 */
package com.privavo.doctor;

public class SessionConfig {
	/**
	 * Unlike the keys below, these three are not final and can be reassigned at run time.
	 */
	public static String UserInfos = "UserInfos";
	public static String ContactList = "ContactList";
	public static String NickName = "NickName";
	
	public static final String TOKEN = "bearer_token";
	public static final String TEMP_TOKEN = "temp_token";
	public static final String USERNAME = "USERNAME";
	public static final String PASSWORD = "PASSWORD";
	public static final String IS_LOGIN = "IS_LOGIN";
	public static final String USER = "USER";
	public static final String BASE_USER = "BaseUser";
	public static final String BASE_DATA = "base_data";
	public static final String WEBZIPMD5_MEDICATION = "WEBZIPMD5_MEDICATION";
	public static final String WEBZIPMD5_PATIENT_INFO = "WEBZIPMD5_PATIENT_INFO";
	public static final String CHECK_DATA = "check_data";
	public static final String LIFE_HABIT = "life_habit";
	public static final String REPORTS_PIC = "reports_pic";
	public static final String REGISTER_USER_INFO = "register_user_info";
	public static final String MY_FRIENDS = "my_friends";
	/**
	 * Read by the crash reporter to tag each event with the last signed-in user name.
	 */
	public static final String LAST_LOGIN_USERNAME = "LAST_LOGIN_USERNAME";
	/**
	 * Paired with LAST_LOGIN_USERNAME to hold the most recent login credentials.
	 */
	public static final String LAST_LOGIN_PASSWORD = "LAST_LOGIN_PASSWORD";
	

	public static final String WIDTH = "screen_width";
	public static final String HEIGHT = "screen_height";
	public static final String DENSITY = "screen_density";
	public static final String DENSITY_DPI = "screen_density_dpi";
	
	
}
