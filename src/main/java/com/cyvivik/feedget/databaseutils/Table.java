package com.cyvivik.feedget.databaseutils;

import java.util.List;

/**
 * A table referenced by its bare name.
 */
public class Table implements TableExpression {

    private final String mName;

    public Table(String name) {
        mName = name;
    }

    @Override
    public String toSql(List<String> args) {
        return mName;
    }
}
