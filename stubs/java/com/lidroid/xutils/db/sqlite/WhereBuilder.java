// Stands in for xUtils' WhereBuilder: one "column op ?" condition with its value bound as a parameter
// (a null value gives "column IS NULL" for "=", "column IS NOT NULL" otherwise).
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {
	public final String sql;
	public final Object[] args;

	private WhereBuilder(String sql, Object... args) {
		this.sql = sql;
		this.args = args;
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		String column = "\"" + columnName + "\"";
		if (value == null) return new WhereBuilder(column + ("=".equals(op) ? " IS NULL" : " IS NOT NULL"));
		if (value instanceof Boolean) value = (Boolean) value ? 1 : 0;
		return new WhereBuilder(column + " " + op + " ?", value);
	}
}
