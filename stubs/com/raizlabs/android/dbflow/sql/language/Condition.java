/*
 * Stand-in for DBFlow's Condition (DBFlow is not served by the registries here): a column equal to
 * a value, which goes to the query as a bind argument.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.List;

public class Condition implements SQLCondition {
    private final IProperty column;
    private final Object value;

    public Condition(IProperty column, Object value) {
        this.column = column;
        this.value = value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<String> args) {
        query.append(column.getQuery());
        if (value == null) {
            query.append(" IS NULL");
        } else {
            query.append(" = ?");
            args.add(String.valueOf(value));
        }
    }
}
