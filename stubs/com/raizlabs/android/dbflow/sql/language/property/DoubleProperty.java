/*
 * Stand-in for DBFlow's DoubleProperty (DBFlow is not served by the registries here): a REAL column.
 */
package com.raizlabs.android.dbflow.sql.language.property;

public class DoubleProperty extends Property<Double> {

    public DoubleProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }
}
