package com.cyvivik.feedget.databaseutils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Table and WHERE of an UPDATE or DELETE, built in any order. Clauses are ANDed in parentheses,
 * their arguments kept in call order.
 */
public class EditRequestBuilder {

    private String mTable;
    private final List<String> mWhere = new ArrayList<String>();
    private final List<String> mWhereArgs = new ArrayList<String>();

    public EditRequestBuilder table(String table) {
        mTable = table;
        return this;
    }

    public EditRequestBuilder where(String selection, String... args) {
        if (selection != null && selection.trim().length() > 0) {
            mWhere.add("(" + selection + ")");
            if (args != null) {
                mWhereArgs.addAll(Arrays.asList(args));
            }
        }
        return this;
    }

    public String getTable() {
        return mTable;
    }

    /**
     * The ANDed clauses, or null when there is none.
     */
    public String getSelection() {
        if (mWhere.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String clause : mWhere) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(clause);
        }
        return sb.toString();
    }

    public String[] getSelectionArgs() {
        return mWhereArgs.toArray(new String[mWhereArgs.size()]);
    }
}
