package com.cyvivik.feedget.databaseutils;

import java.util.List;

/**
 * Anything that can stand in a FROM clause or on either side of a {@link Join}: a {@link Table},
 * a {@link Join} or a {@link SelectBuilder} used as a subquery.
 */
public interface TableExpression {

    /**
     * Returns the SQL of this expression and appends its bind arguments to args, in the order
     * their placeholders appear in the returned text.
     */
    String toSql(List<String> args);
}
