/*
 * Stand-in for DBFlow's SQLiteType (DBFlow is not served by the registries here): the column type
 * a migration adds, written as its name.
 */
package com.raizlabs.android.dbflow.sql;

public enum SQLiteType {
    TEXT
}
