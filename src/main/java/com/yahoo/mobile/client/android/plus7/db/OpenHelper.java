package com.yahoo.mobile.client.android.plus7.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the shows database with the tables of Table. Foreign keys are enforced on every
 * connection, so deleting a show or an episode also deletes the rows that refer to it.
 */
public class OpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "shows.db";
    private static final int DATABASE_VERSION = 1;

    public OpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Table.Show.onCreate(db);
        Table.Episode.onCreate(db);
        Table.IndexedShow.onCreate(db);
        Table.CategorisedEpisode.onCreate(db);
        Table.Genre.onCreate(db);
        Table.TimeStampEpisodesOfShow.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
