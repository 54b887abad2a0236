/*
 * Supplies the parent learning database with its own user-table SQL: an integer primary key, a
 * required name and a real progress column that defaults to 0.
 */
package com.cyvivik.digischool.bac.provider.learning;

import android.content.Context;

import com.cyvivik.feedget.learning.databases.UserLearningDatabase;

public class BacUserLearningDatabase extends UserLearningDatabase {

	public static final int USER_LEARNING_CDR_DATABASE_VERSION = UserLearningDatabase.DATABASE_VERSION;

	public BacUserLearningDatabase(Context context, int version) {
		super(context, version);
	}

	@Override
	protected StringBuilder createUserTable(StringBuilder sql) {
		// Appends to the caller's builder and returns that same builder, so any SQL already in it
		// stays ahead of this statement.
		sql.append("CREATE TABLE ")
				.append("user")
				.append(" ( '").append("_id")
				.append("' INTEGER PRIMARY KEY NOT NULL,")
				.append(" '")
				.append("name")
				.append("' TEXT NOT NULL,")
				.append(" '")
				.append("progress")
				.append("' REAL NOT NULL DEFAULT 0")
				.append(" );");

		return sql;
	}
	
}
