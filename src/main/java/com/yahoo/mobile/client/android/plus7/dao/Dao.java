package com.yahoo.mobile.client.android.plus7.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yahoo.mobile.client.android.plus7.model.Identifiable;

import java.util.ArrayList;
import java.util.List;

/**
 * Table of entities keyed by their id column (columns are the table's, see db.Table). Each
 * subclass maps its entity to a row (makeContentValues) and back (buildFromCursor).
 */
public abstract class Dao<T extends Identifiable> {
    protected final SQLiteDatabase db;
    protected final String tableName;
    protected final String WHERE_CLAUSE = "id=?";

    public Dao(SQLiteDatabase db, String tableName, String[] columns) {
        this.db = db;
        this.tableName = tableName;
    }

    protected abstract ContentValues makeContentValues(T entity);

    protected abstract T buildFromCursor(Cursor c);

    public abstract T get(String id);

    /**
     * The row of the id, all columns; null for a null id.
     */
    public Cursor getCursor(String id) {
        return (id != null) ? db.query(tableName, null, WHERE_CLAUSE, new String[]{id}, null, null, null) : null;
    }

    public List<T> getAll() {
        Cursor c = db.query(tableName, null, null, null, null, null, null);
        List<T> entities = new ArrayList<T>();
        while (c.moveToNext()) {
            entities.add(buildFromCursor(c));
        }
        c.close();
        return entities;
    }

    /**
     * Updates the row of the entity's id, or inserts one when there is none. The row is never
     * deleted first, so rows that refer to it keep their references.
     */
    public void save(T entity) {
        ContentValues values = makeContentValues(entity);
        if (db.update(tableName, values, WHERE_CLAUSE, new String[]{entity.id}) == 0) {
            db.insert(tableName, null, values);
        }
    }

    public void delete(T entity) {
        db.delete(tableName, WHERE_CLAUSE, new String[]{entity.id});
    }

    public void deleteAll() {
        db.delete(tableName, null, null);
    }
}
