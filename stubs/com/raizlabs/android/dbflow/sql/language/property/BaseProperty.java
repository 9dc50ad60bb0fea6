/*
 * Stand-in for DBFlow's BaseProperty (DBFlow is not served by the registries here): one column of a
 * model's table.
 */
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;

public abstract class BaseProperty implements IProperty {
    private final String columnName;

    /** The table is not needed here: the query names it. */
    protected BaseProperty(Class<?> table, String columnName) {
        this.columnName = columnName;
    }

    /** The column's name as a ContentValues or a Cursor knows it, unquoted. */
    public String getCursorKey() {
        return columnName;
    }

    @Override
    public String getQuery() {
        return QueryBuilder.quoteIfNeeded(columnName);
    }
}
