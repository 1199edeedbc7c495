/*
 * Reads and clears locally stored Task rows through an xUtils DbUtils handle created from the
 * given context. Lookups filter on the itemId or groupId column. Every method catches DbException,
 * prints it and carries on, so a failed read returns null, or the initial empty list in
 * getAllTasks, instead of raising an error.
 */
package com.privavo.doctor.ui.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.privavo.doctor.ui.models.Task;

import java.util.ArrayList;
import java.util.List;

public class MyTaskHandler {

	DbUtils db ;
	
	public MyTaskHandler (Context  context){
		db = DbUtils.create(context);
	}
	/**
	 * Returns the first row whose itemId equals the argument, or null when no row matches or the
	 * query fails.
	 */
	public Task get(int itemId){
		Task task = null;
		try {
			task = db.findFirst(Selector.from(Task.class).where(WhereBuilder.b(
					"itemId", "=", itemId)));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return task;
	}
	public List<Task> getTasks(int group){
		List<Task> tasks = null;
		try {
			tasks = db.findAll(Selector.from(Task.class).where(WhereBuilder.b(
					"groupId", "=", group)));
				
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		return tasks;
	}
	public List<Task> getAllTasks(){
		List<Task> tasks = new ArrayList<Task>();
		try {
			tasks = db.findAll(Selector.from(Task.class));		
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		return tasks;
	}
	
	
	public void deleteAll(){
		try {
			db.deleteAll(Task.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
