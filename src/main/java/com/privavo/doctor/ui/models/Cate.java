package com.privavo.doctor.ui.models;

/**
 * A knowledge category; selected is the local choice on the filter screen.
 */
public class Cate {
	/**
	 * The id that the "id|id" cate filter of the wiki list is built from.
	 */
	private int id;
	private String name;
	private boolean selected;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
