package com.yahoo.mobile.client.android.plus7.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The stored catalogue: shows, their genres and episodes, and the episodes of each feed category
 * in the order the server sent them. Rows are written and read through the DBFlow adapters.
 */
public class DataModel {
    private final DatabaseWrapper database;
    private final ModelAdapter<Show> shows = FlowManager.getModelAdapter(Show.class);
    private final ModelAdapter<Episode> episodes = FlowManager.getModelAdapter(Episode.class);
    private final ModelAdapter<Genre> genres = FlowManager.getModelAdapter(Genre.class);

    /** The context is not needed once the database is open. */
    public DataModel(Context context, DatabaseWrapper database) {
        this.database = database;
    }

    /** Every genre of the stored shows, in alphabetical order. */
    public List<String> allGenres() {
        List<String> names = new ArrayList<>();
        for (Genre genre : query(genres, "ORDER BY `genre`")) {
            names.add(genre.genre);
        }
        return names;
    }

    /** The episodes of a feed category, in the order they were saved. */
    public List<Episode> loadFeed(String category) {
        return query(episodes, "WHERE `category` = ? ORDER BY rowid", category);
    }

    /** Every stored show, by title. */
    public List<Show> loadShows() {
        return query(shows, "ORDER BY `title`");
    }

    /** The shows whose title holds the text, by title. */
    public List<Show> searchShows(String text) {
        return query(shows, "WHERE `title` LIKE ? ORDER BY `title`", "%" + text + "%");
    }

    /** The stored episode with the id; null when there is none (or no id: a show opened alone). */
    public Episode queryEpisodeById(String id) {
        if (id == null) {
            return null;
        }
        List<Episode> found = query(episodes, "WHERE `id` = ?", id);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The stored show with the key; null when there is none. */
    public Show queryShowByKey(String key) {
        List<Show> found = query(shows, "WHERE `key` = ?", key);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Stores a show's episodes. An episode stored before keeps its row, and with it the feed
     * category it was saved under.
     */
    public void saveFeed(List<Episode> feed) {
        database.beginTransaction();
        try {
            for (Episode episode : feed) {
                ContentValues values = new ContentValues();
                episodes.bindToInsertValues(values, episode);
                if (episode.category == null) {
                    values.remove(Episode_Table.category.getCursorKey());
                }
                if (database.update(episodes.getTableName(), values, "`id` = ?", new String[]{episode.id}) == 0) {
                    insert(episodes.getTableName(), values);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Replaces the episodes of a feed category by these, in this order. */
    public void saveFeed(List<Episode> feed, String category) {
        database.beginTransaction();
        try {
            database.delete(episodes.getTableName(), "`category` = ?", new String[]{category});
            save(episodes, feed);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void saveShow(Show show) {
        save(shows, Collections.singletonList(show));
    }

    /**
     * Stores the show list and replaces the genres by those of its shows (a show's genre is a
     * comma-separated list).
     */
    public void saveShows(Map<String, Show> showData) {
        TreeSet<String> names = new TreeSet<>();
        List<Genre> all = new ArrayList<>();
        for (Show show : showData.values()) {
            if (show.genre != null) {
                for (String name : show.genre.split(",")) {
                    if (!name.isEmpty() && names.add(name)) {
                        all.add(new Genre(name));
                    }
                }
            }
        }
        database.beginTransaction();
        try {
            save(shows, showData.values());
            database.delete(genres.getTableName(), null, null);
            save(genres, all);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private <T> void save(ModelAdapter<T> adapter, Collection<T> models) {
        for (T model : models) {
            ContentValues values = new ContentValues();
            adapter.bindToInsertValues(values, model);
            insert(adapter.getTableName(), values);
        }
    }

    private void insert(String table, ContentValues values) {
        database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private <T> List<T> query(ModelAdapter<T> adapter, String clauses, String... args) {
        List<T> models = new ArrayList<>();
        try (Cursor cursor = database.rawQuery("SELECT * FROM " + adapter.getTableName() + " " + clauses, args)) {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        }
        return models;
    }
}
