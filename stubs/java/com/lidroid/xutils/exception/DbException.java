// Stands in for xUtils' DbException: wraps any failure of a DbUtils operation.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	public DbException(Throwable cause) {
		super(cause);
	}
}
