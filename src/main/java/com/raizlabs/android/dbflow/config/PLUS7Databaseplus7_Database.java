/*
 * Registers the Episode, Genre and Show tables with a DatabaseHolder under this definition, builds
 * an adapter for each, and declares one migration toward version 2. The overrides describe the
 * database as "plus7" at version 2, stored on disk, with foreign keys, backups and consistency
 * checks switched off.
 */
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.yahoo.mobile.client.android.plus7.database.Episode;
import com.yahoo.mobile.client.android.plus7.database.Episode_Adapter;
import com.yahoo.mobile.client.android.plus7.database.Genre;
import com.yahoo.mobile.client.android.plus7.database.Genre_Adapter;
import com.yahoo.mobile.client.android.plus7.database.PLUS7Database;
import com.yahoo.mobile.client.android.plus7.database.Show;
import com.yahoo.mobile.client.android.plus7.database.Show_Adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This is generated code. Please do not modify
 */
public final class PLUS7Databaseplus7_Database extends DatabaseDefinition {

    /**
     * Each table class is first mapped to this definition in the holder, and only then are the
     * adapters built, each given both the holder and this definition.
     */
    public PLUS7Databaseplus7_Database(DatabaseHolder holder) {
        holder.putDatabaseForTable(Episode.class, this);
        holder.putDatabaseForTable(Genre.class, this);
        holder.putDatabaseForTable(Show.class, this);

        List<Migration> migrations;
        migrations = new ArrayList<Migration>();
        // The list is stored in migrationMap under target version 2 before it is filled; the map
        // holds this same list object, so the add below is seen through the map.
        migrationMap.put(2, migrations);
        migrations.add(new PLUS7Database.Migration2(Episode.class));

        models.add(Episode.class);
        modelTableNames.put("Episode", Episode.class);
        modelAdapters.put(Episode.class, new Episode_Adapter(holder, this));

        models.add(Genre.class);
        modelTableNames.put("Genre", Genre.class);
        modelAdapters.put(Genre.class, new Genre_Adapter(holder, this));

        models.add(Show.class);
        modelTableNames.put("Show", Show.class);
        modelAdapters.put(Show.class, new Show_Adapter(holder, this));
    }

    @Override
    public final Class<?> getAssociatedDatabaseClassFile() {
        return PLUS7Database.class;
    }

    @Override
    public final boolean isForeignKeysSupported() {
        return false;
    }

    @Override
    public final boolean isInMemory() {
        return false;
    }

    @Override
    public final boolean backupEnabled() {
        return false;
    }

    @Override
    public final boolean areConsistencyChecksEnabled() {
        return false;
    }

    @Override
    public final int getDatabaseVersion() {
        // Keep this in step with the key 2 used in migrationMap in the constructor.
        return 2;
    }

    @Override
    public final String getDatabaseName() {
        return "plus7";
    }
}
