/*
 * Stand-in for DBFlow's Property (DBFlow is not served by the registries here): a column holding
 * values of type T, which makes conditions on it.
 */
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Condition;

public class Property<T> extends BaseProperty {

    public Property(Class<?> table, String columnName) {
        super(table, columnName);
    }

    public Condition eq(T value) {
        return new Condition(this, value);
    }
}
