/*
 * Keeps local User rows keyed by mobile number in an xUtils database. saveOrUpdate stamps
 * last_time on every write, and getLastLoginUser and getAllUsers sort on that column in descending
 * order, so the most recently saved user comes first. Database errors are printed and swallowed,
 * and reads then return null.
 */
package com.privavo.doctor.ui.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.privavo.doctor.ui.models.User;

import java.util.List;

public class UserHandler {

	DbUtils db;

	public UserHandler(Context  context){
		db = DbUtils.create(context);
	}
	public User get(String mobile){
		User user = null;
		try {
			user = db.findFirst(Selector.from(User.class).where(WhereBuilder.b(
							"mobile", "=", mobile)));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return user;
	}
	
	/**
	 * Inserts when no row has this mobile yet, and otherwise updates the rows matching it.
	 * last_time is set to the current milliseconds before either branch, which is what moves this
	 * user to the front for getLastLoginUser.
	 */
	public void saveOrUpdate(User user) {
		User stored = get(user.getMobile());
		try {
			user.setLast_time(System.currentTimeMillis());
			if (stored == null) {
				db.save(user);
			} else {
				db.update(user, WhereBuilder.b(
						"mobile", "=", user.getMobile()));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes the stored row found by mobile rather than the passed object, and does nothing if no
	 * row matches.
	 */
	public void delete(User user){
		User stored = get(user.getMobile());
		if(stored != null){
			try {
				db.delete(stored);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	public User getLastLoginUser(){
		User user = null;
		try {
			user = db.findFirst(Selector.from(User.class).orderBy("last_time", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return user;
	}
	
    public List<User> getAllUsers(){
    	List<User> users = null;
		try {
			users = db.findAll(Selector.from(User.class).orderBy("last_time", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
     return users;
    }
}
