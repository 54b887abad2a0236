package com.cyvivik.feedget.databaseutils;

import java.util.List;

/**
 * left JOIN right ON onClause. Both sides may be tables, joins or subqueries.
 */
public class Join implements TableExpression {

    public enum JoinType {
        JOIN("JOIN"), LEFT_JOIN("LEFT JOIN");

        private final String mSql;

        JoinType(String sql) {
            mSql = sql;
        }
    }

    private final TableExpression mLeft;
    private final JoinType mType;
    private final TableExpression mRight;
    private final String mOnClause;

    public Join(TableExpression left, JoinType type, TableExpression right, String onClause) {
        mLeft = left;
        mType = type;
        mRight = right;
        mOnClause = onClause;
    }

    @Override
    public String toSql(List<String> args) {
        // left first, so the arguments keep their textual order
        String left = mLeft.toSql(args);
        return left + " " + mType.mSql + " " + mRight.toSql(args) + " ON " + mOnClause;
    }
}
