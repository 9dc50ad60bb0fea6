/*
 * Names the plus7 database at version 2 and supplies a migration that adds a TEXT url column to
 * the Episode table.
 */
package com.yahoo.mobile.client.android.plus7.database;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class PLUS7Database {
    public static final String NAME = "plus7";

    public static final int VERSION = 2;

    public static class Migration2 extends AlterTableMigration<Episode> {

        public Migration2(Class<Episode> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // The column name and type match the `url` TEXT column in the Episode creation query.
            addColumn(SQLiteType.TEXT, "url");
        }
    }
}
