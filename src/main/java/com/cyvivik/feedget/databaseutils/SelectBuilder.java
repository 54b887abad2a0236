package com.cyvivik.feedget.databaseutils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collects the parts of a SELECT in any call order and assembles them as
 * SELECT columns FROM table WHERE ... GROUP BY ... ORDER BY ... LIMIT ...
 * Every setter changes this builder and returns it. Used as a join operand or a FROM table, it
 * renders as a parenthesised subquery named by {@link #mapTo(String)}.
 */
public class SelectBuilder implements TableExpression {

    private final List<String> mColumns = new ArrayList<String>();
    private final List<String> mWhere = new ArrayList<String>();
    private final List<String> mWhereArgs = new ArrayList<String>();
    private TableExpression mTable;
    private String mGroupBy;
    private String mOrderBy;
    private String mLimit;
    private String mAlias;

    public SelectBuilder table(TableExpression table) {
        mTable = table;
        return this;
    }

    /**
     * ANDs the clause, in parentheses, to the WHERE; its arguments follow those already given.
     */
    public SelectBuilder where(String selection, String... args) {
        if (selection != null && selection.trim().length() > 0) {
            mWhere.add("(" + selection + ")");
            if (args != null) {
                mWhereArgs.addAll(Arrays.asList(args));
            }
        }
        return this;
    }

    public SelectBuilder groupBy(String groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    public SelectBuilder orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public SelectBuilder limit(String limit) {
        mLimit = limit;
        return this;
    }

    public SelectBuilder addColumn(String column) {
        mColumns.add(column);
        return this;
    }

    public SelectBuilder addColumns(String[] columns) {
        if (columns != null) {
            mColumns.addAll(Arrays.asList(columns));
        }
        return this;
    }

    /**
     * Names the subquery; a later call replaces the earlier name.
     */
    public SelectBuilder mapTo(String alias) {
        mAlias = alias;
        return this;
    }

    /**
     * A provider's query: adds the caller's projection and selection, and its sort order when it
     * has one, then runs the SELECT on db with its bind arguments.
     */
    public Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        addColumns(projection).where(selection, selectionArgs);
        if (notEmpty(sortOrder)) {
            orderBy(sortOrder);
        }
        List<String> args = new ArrayList<String>();
        String sql = buildQuery(args);
        return db.rawQuery(sql, args.toArray(new String[args.size()]));
    }

    /**
     * Returns the full SELECT and appends its bind arguments to args in textual order: those of
     * the FROM expression (subqueries) first, then those of the WHERE.
     */
    public String buildQuery(List<String> args) {
        StringBuilder sql = new StringBuilder("SELECT ");
        if (mColumns.isEmpty()) {
            sql.append('*');
        } else {
            appendJoined(sql, mColumns, ", ");
        }
        if (mTable != null) {
            sql.append(" FROM ").append(mTable.toSql(args));
        }
        if (!mWhere.isEmpty()) {
            sql.append(" WHERE ");
            appendJoined(sql, mWhere, " AND ");
            args.addAll(mWhereArgs);
        }
        if (notEmpty(mGroupBy)) {
            sql.append(" GROUP BY ").append(mGroupBy);
        }
        if (notEmpty(mOrderBy)) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (notEmpty(mLimit)) {
            sql.append(" LIMIT ").append(mLimit);
        }
        return sql.toString();
    }

    @Override
    public String toSql(List<String> args) {
        String sql = "(" + buildQuery(args) + ")";
        return mAlias == null ? sql : sql + " AS " + mAlias;
    }

    /**
     * Returns the full SELECT with every argument inlined as an escaped SQL string literal.
     */
    public String toRawQuery() {
        List<String> args = new ArrayList<String>();
        String sql = buildQuery(args);
        StringBuilder raw = new StringBuilder(sql.length());
        boolean quoted = false;
        int next = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            }
            if (c == '?' && !quoted && next < args.size()) {
                String arg = args.get(next++);
                raw.append(arg == null ? "NULL" : "'" + arg.replace("'", "''") + "'");
            } else {
                raw.append(c);
            }
        }
        return raw.toString();
    }

    private static boolean notEmpty(String s) {
        return s != null && s.trim().length() > 0;
    }

    private static void appendJoined(StringBuilder sb, List<String> parts, String separator) {
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts.get(i));
        }
    }
}
