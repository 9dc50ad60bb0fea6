/*
 * Stores and reads one timestamp per id in the timestampepisodesofshow table.
 */
package com.yahoo.mobile.client.android.plus7.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yahoo.mobile.client.android.plus7.db.Table;
import com.yahoo.mobile.client.android.plus7.model.TimeStampEpisodesOfShow;

public class TimeStampEpisodesOfShowDao extends Dao<TimeStampEpisodesOfShow>
{
    public TimeStampEpisodesOfShowDao(SQLiteDatabase db)
    {
	super(db, "timestampepisodesofshow", Table.TimeStampEpisodesOfShow.COLUMNS);
    }

    @Override
    public TimeStampEpisodesOfShow get(String id)
    {
	// Returns null when the id has no row or the cursor is null. The cursor is closed on both
	// paths.
	Cursor c = getCursor(id);
	if (c != null)
	{
	    if (c.moveToFirst())
	    {
		TimeStampEpisodesOfShow show = buildFromCursor(c);
		c.close();
		return show;
	    } else
	    {
		c.close();
	    }
	}
	return null;
    }

    public Cursor getStubCursor(String id)
    {
	// Returns at most one row, or null without querying when id is null.
	return (id != null) ? db.query(tableName, null, WHERE_CLAUSE, new String[] {id}, null, null, null, String.valueOf(1)) : null;
    }

    @Override
    protected TimeStampEpisodesOfShow buildFromCursor(Cursor c)
    {
	TimeStampEpisodesOfShow obj = new TimeStampEpisodesOfShow(c);
	return obj;
    }

    @Override
    protected ContentValues makeContentValues(TimeStampEpisodesOfShow type)
    {
	// Only the id and the TIME_STAMP value are written; the column names must match the table.
	ContentValues values = new ContentValues();
	values.put("id", type.id);
	values.put("TIME_STAMP", type.mTimeStamp);
	return values;
    }
}
