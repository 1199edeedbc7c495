package com.privavo.doctor.ui.models;

/**
 * A locally stored task row (xUtils DbUtils table, key id).
 */
public class Task {
	private int id;
	private int itemId;
	private int groupId;
}
