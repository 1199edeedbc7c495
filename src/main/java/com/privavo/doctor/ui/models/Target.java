/*
 * Holds a patient's blood-glucose targets. panel_min and panel_max give an overall reference
 * range, and each of nine measurement times, from fasting through before sleep, has its own
 * min/max pair. Every bound is kept as a string and never parsed here, and any time point may be
 * null when no range was set.
 */
package com.privavo.doctor.ui.models;

public class Target {

	/**
	 * Both panel bounds are strings, so callers must parse them before any numeric comparison.
	 */
	private String panel_min;//最小参考血糖
	private String panel_max;//最大参考血糖

	private  TargetDetail limosis;//空腹
	private  TargetDetail before_eat;//早餐前
	private  TargetDetail before_lunch;//午餐前
	private  TargetDetail before_supper;//晚餐前
	private  TargetDetail after_breakfast;//早餐后
	/**
	 * after_eat, after_lunch and after_supper are separate time points with their own accessors,
	 * distinct from after_breakfast.
	 */
	private  TargetDetail after_eat;
	private  TargetDetail after_lunch;
	private  TargetDetail after_supper;
	private  TargetDetail before_sleep;//睡前

	

	/**
	 * Because this class is static, instances can be created on their own and passed to a Target's
	 * setters. Its min and max are free strings with package access.
	 */
	public static class TargetDetail {
		String min;
		String max;

		public String getMin() {
			return min;
		}

		public void setMin(String min) {
			this.min = min;
		}

		public String getMax() {
			return max;
		}

		public void setMax(String max) {
			this.max = max;
		}
	}

	public TargetDetail getBefore_eat() {
		return before_eat;
	}

	public void setBefore_eat(TargetDetail before_eat) {
		this.before_eat = before_eat;
	}

	public TargetDetail getAfter_lunch() {
		return after_lunch;
	}

	public void setAfter_lunch(TargetDetail after_lunch) {
		this.after_lunch = after_lunch;
	}

	public TargetDetail getAfter_eat() {
		return after_eat;
	}

	public void setAfter_eat(TargetDetail after_eat) {
		this.after_eat = after_eat;
	}

	public TargetDetail getLimosis() {
		return limosis;
	}

	public void setLimosis(TargetDetail limosis) {
		this.limosis = limosis;
	}

	public TargetDetail getBefore_lunch() {
		return before_lunch;
	}

	public void setBefore_lunch(TargetDetail before_lunch) {
		this.before_lunch = before_lunch;
	}

	public TargetDetail getAfter_breakfast() {
		return after_breakfast;
	}

	public void setAfter_breakfast(TargetDetail after_breakfast) {
		this.after_breakfast = after_breakfast;
	}

	public TargetDetail getAfter_supper() {
		return after_supper;
	}

	public void setAfter_supper(TargetDetail after_supper) {
		this.after_supper = after_supper;
	}

	public TargetDetail getBefore_supper() {
		return before_supper;
	}

	public void setBefore_supper(TargetDetail before_supper) {
		this.before_supper = before_supper;
	}

	public TargetDetail getBefore_sleep() {
		return before_sleep;
	}

	public void setBefore_sleep(TargetDetail before_sleep) {
		this.before_sleep = before_sleep;
	}

	

	public String getPanel_min() {
		return panel_min;
	}

	public void setPanel_min(String panel_min) {
		this.panel_min = panel_min;
	}

	public String getPanel_max() {
		return panel_max;
	}

	public void setPanel_max(String panel_max) {
		this.panel_max = panel_max;
	}

}
