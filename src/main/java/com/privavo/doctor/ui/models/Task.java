package com.privavo.doctor.ui.models;

/**
 * A locally stored task row (xUtils DbUtils table, key id).
 */
public class Task {
	private int id;
	private int itemId;
	private int groupId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
}
