/*
 * Stand-in for DBFlow's IProperty (DBFlow is not served by the registries here): a column or an
 * expression that a Select names or orders by.
 */
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {

    /** How it is written in SQL. */
    String getQuery();
}
