/*
 * Keeps ordered mapping rows that link a parent id to an episode id, with a third column giving
 * each link's position. Single saves append after the current highest position. Batch saves store
 * each episode through the given Dao and then link it at consecutive positions. getIds returns the
 * linked episode ids sorted by position.
 */
package com.yahoo.mobile.client.android.plus7.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.yahoo.mobile.client.android.plus7.db.Table;
import com.yahoo.mobile.client.android.plus7.model.Episode;

import java.util.ArrayList;
import java.util.List;

public class CategorisedEpisodeDao extends PairDao<Episode>
{
	private final int DEFAULT_ORDER = 0;

	public CategorisedEpisodeDao(SQLiteDatabase db) 
	{
		super(db, "categorisedepisode", Table.CategorisedEpisode.COLUMNS);
	}

	@Override
	ContentValues makeContentValues(Pair<String, String> key)
	{
		ContentValues contenValues = new ContentValues();
		contenValues.put(columns[0], key.first);
		contenValues.put(columns[1], key.second);
		// Queries the table for its current maximum on every call, so each new link lands after
		// all existing ones.
		contenValues.put(columns[2], (maxOrderIndicatorInTable() + 1));
		return contenValues;
	}

	ContentValues makeContentValues(Pair<String, String> key, int order)
	{
		ContentValues contenValues = new ContentValues();
		contenValues.put(columns[0], key.first);
		contenValues.put(columns[1], key.second);
		contenValues.put(columns[2], order);
		return contenValues;
	}

	private int maxOrderIndicatorInTable()
	{
		int order = DEFAULT_ORDER;
		// Example: with positions 1, 2 and 3 stored, this returns 3, and the next appended link
		// gets 4.
		String query = "SELECT MAX(" + columns[2] + ") AS maxorder FROM " + this.tableName;
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToNext()){
			order = cursor.getInt(0);
		}
		cursor.close();
		return order;
	}

	@Override
	public boolean exists(Pair<String, String> key)
	{
		boolean found = false;
		if (key == null) {
			found = false;
		} else {
			Cursor c = db.query(tableName, null, WHERE_CLAUSE, 
					new String[]{key.first, key.second}, null, null, null);
			if (c.moveToFirst()) {
				c.close();
				found = true;
			} else {
				c.close();
				found = false;
			}
		}
		return found;
	}

	@Override
	public void save(Pair<String, String> key)
	{
		if (!exists(key))
		{
			// Nothing is inserted if the same parent and episode pair already exists, so
			// duplicates keep their original position.
			db.insert(tableName, null, makeContentValues(key, (maxOrderIndicatorInTable() + 1)));
		}
	}

	public void save(Pair<String, String> key, int order)
	{
		if (!exists(key))
		{
			db.insert(tableName, null, makeContentValues(key, order));
		}
	}
	
	public void saveEntities(String id, List<Episode> entities, Dao<Episode> dao)
	{
		// The maximum is read once and then incremented locally. Example: with a maximum of 5 and
		// three episodes, the links get 6, 7 and 8. A pair that already exists is skipped but
		// still uses up its number.
		int order = (maxOrderIndicatorInTable() + 1);
		for (Episode entity : entities) {
			dao.save(entity);
			save(new Pair<String, String>(id, entity.id), order++);
		}
	}

	@Override
	public List<String> getIds(String id)
	{
		// Sorted ascending by the position column, so ids come back in the order they were linked.
		Cursor c = db.query(tableName, null, this.columns[0] + "=?", 
				new String[]{id}, null, null, this.columns[2]); 
		List<String> ids = new ArrayList<String>();

		while (c.moveToNext())
		{
			ids.add(c.getString(c.getColumnIndex(this.columns[1])));
		}
		c.close();

		return ids;
	}
}
