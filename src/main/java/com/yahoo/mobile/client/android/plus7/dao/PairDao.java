/*
 * Base class for two-column mapping tables that link a parent id in columns[0] to an entity id in
 * columns[1]. The entities themselves are stored and loaded through a separate Dao. Saving an
 * entity writes it with that Dao before adding the link, and reading a parent's entities resolves
 * each linked id through the Dao.
 */
package com.yahoo.mobile.client.android.plus7.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import com.yahoo.mobile.client.android.plus7.model.Identifiable;

import java.util.ArrayList;
import java.util.List;

public abstract class PairDao<T extends Identifiable>
{
	protected final SQLiteDatabase db;
	protected final String tableName;
	protected final String[] columns;
	protected final String WHERE_CLAUSE;

	public PairDao(SQLiteDatabase db, String tableName, String[] columns)
	{
		this.db = db;
		this.tableName = tableName;
		this.columns = columns;
		// Requires at least two column names, and both placeholders are bound as first and second
		// of the pair.
		WHERE_CLAUSE = columns[0] + "=? AND " + columns[1] + "=?"; 
	}

	public void save(Pair<String, String> key)
	{
		// Checking and then inserting means saving an existing pair is a no-op, not a second row.
		if (!exists(key))
		{
			db.insert(tableName, null, makeContentValues(key));
		}
	}

	/**
	 * Fills only the two key columns; subclasses with extra columns override this.
	 */
	ContentValues makeContentValues(Pair<String, String> key)
	{
		ContentValues contenValues = new ContentValues();
		contenValues.put(columns[0], key.first);
		contenValues.put(columns[1], key.second);
		return contenValues;
	}

	public boolean exists(Pair<String, String> key)
	{
		boolean found = false;
		// A null pair is reported as absent without querying.
		if (key == null)
		{
			found = false;
		} else
		{
			Cursor c = db.query(tableName, null, WHERE_CLAUSE, 
					new String[]{key.first, key.second}, null, null, null);
			if (c.moveToFirst())
			{
				c.close();
				found = true;
			} else
			{
				c.close();
				found = false;
			}
		}
		return found;
	}

	public List<String> getIds(String id)
	{
		// No ORDER BY is given, so SQL does not fix the order of the ids.
		Cursor c = db.query(tableName, null, this.columns[0] + "=?", 
				new String[]{id}, null, null, null); 
		List<String> ids = new ArrayList<String>();

		while (c.moveToNext())
		{
			ids.add(c.getString(c.getColumnIndex(this.columns[1])));
		}
		c.close();

		return ids;
	}

	/**
	 * Calls dao.get once per linked id, and the result keeps the order returned by getIds.
	 */
	public List<T> getEntities(String id, Dao<T> dao)
	{
		List<T> entities = new ArrayList<T>();
		List<String> entityIds = getIds(id);
		for (String entityId : entityIds)
		{
			T entity = dao.get(entityId);
			entities.add(entity);
		}
		return entities;
	}

	/**
	 * Each entity is written through the Dao before its link is added, and an existing link is not
	 * duplicated.
	 */
	public void saveEntities(String id, List<T> entities, Dao<T> dao)
	{
		for (T entity : entities) {
			dao.save(entity);
			save(new Pair<String, String>(id, entity.id));
		}
	}

    /**
     * Warning: this removes the entities themselves through the given dao;
     * the pair mappings are left in place.
     */
	public void deleteEntities(String id, List<T> entities, Dao<T> dao)
	{
		for (T entity : entities) {
			dao.delete(entity);
		}
	}
	
	 public void deleteAllPairKeys()
	 {
		 try {
			// A null where-clause deletes every row. A constraint failure is only logged at debug
			// level.
			db.delete(tableName, null, null);
		} catch (SQLiteConstraintException e) {
			Log.d("PairDao", "Constraint exception on deleteAll");
		}
	 }
	 
	 public void deleteAllPairKeysOfID(String id)
	 {
		 try {
			// Removes only the rows whose parent id matches. A constraint failure is logged and
			// swallowed.
			db.delete(tableName, columns[0] + "=?", new String[]{id});
		} catch (SQLiteConstraintException e) {
			Log.d("PairDao", "Constraint exception on deleteAllPairKeysOfID = " + id);
		}
	 }
}
