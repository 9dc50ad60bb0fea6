/*
 * Stand-in for DBFlow's Migration (DBFlow is not served by the registries here): one step of a
 * database's upgrade, run as onPreMigrate, migrate, onPostMigrate.
 */
package com.raizlabs.android.dbflow.sql.migration;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public interface Migration {

    void onPreMigrate();

    void migrate(DatabaseWrapper database);

    void onPostMigrate();
}
