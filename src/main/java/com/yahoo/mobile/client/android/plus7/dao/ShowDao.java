/*
 * Maps Show objects to rows of the show table and reads them back. Show lists come from one
 * private query helper that sorts by title ascending and returns a list the caller cannot modify.
 * Title search tidies the user's text and matches it anywhere in the title through a bound LIKE
 * pattern.
 */
package com.yahoo.mobile.client.android.plus7.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yahoo.mobile.client.android.plus7.db.Table;
import com.yahoo.mobile.client.android.plus7.model.Show;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShowDao extends Dao<Show> {

    public ShowDao(SQLiteDatabase db) 
    {
    	super(db, "show", Table.Show.COLUMNS);
    }
    
    @Override
    protected ContentValues makeContentValues(Show show) 
    {
    	ContentValues values = new ContentValues();
    	values.put("id", show.id);
    	values.put("available", show.available);
    	values.put("cast_sql", show.cast);
    	values.put("classification", show.classificationString);
    	values.put("genre", show.genre);
    	values.put("image", show.image);
    	values.put("info", show.info);
    	values.put("keyart", show.keyart);
    	values.put("title", show.title);
    	values.put("next_channel", show.nextChannel);
    	values.put("next_time", show.nextTime);
    	values.put("url", show.url);
    	// The thumbnail column is filled from the same image value as the image column.
    	values.put("thumbnail", show.image);
    	values.put("spaceid", show.spaceid);
    	values.put("hotlistpath", show.hotlistpath);
    	values.put("requiresDRM", show.requiresDRM);
    	return values;
    }
    
    /**
     * Returns null when no row matches. The stub and full paths both use the same Show cursor
     * constructor.
     */
    public Show get(String id ,boolean stub) {
        Cursor c = getCursor(id);
        if (c != null) {
            if (c.moveToFirst()) {
                Show show = !stub ? buildFromCursor(c) : buildStubFromCursor(c);
                c.close();
                return show;
            } else {
                c.close();
            }
        }
        return null;
    }
    
    public List<Show> getAll(String query, String where_clause) {
        // where_clause is used as raw selection text with no bind arguments.
        return queryShows(where_clause, null);
    }
    
    private List<Show> queryShows(String selection, String[] selectionArgs) {
        Cursor cur = db.query(tableName, null, selection, selectionArgs, null, null, 
        				"title ASC");    	    	
        List<Show> entities = new ArrayList<Show>();
        	while(cur.moveToNext()){
        		entities.add(buildStubFromCursor(cur));
        	}
        cur.close();
        return Collections.unmodifiableList(entities);
    }
    
    /**
     * Returns at most one row, or null without querying when id is null.
     */
    public Cursor getStubCursor(String id) {
        return (id != null) ? db.query(tableName, null, WHERE_CLAUSE, 
                                       new String[]{id}, null, null, null, String.valueOf(1)) : null;
    }
    
    @Override
    public Show get(String id) {	
        return get(id, false);
    }
    
    @Override
    protected Show buildFromCursor(Cursor c) {
        Show show = new Show(c);
        return show;
    }
    
    protected Show buildStubFromCursor(Cursor c) {
        return new Show(c);
    }
    
    /**
     *
     * @return list of shows
     * Helper method to provide simple search of shows by title
     */
    public List<Show> getListSearch(String query) {
		// Example: " Bob's  Burgers " becomes "Bobs Burgers", and the pattern below becomes "%Bobs
		// Burgers%".
		String s = query.replace("  ", " ").replace("'","").trim();
		// The search text is bound as an argument, not joined into the SQL.
		String where = "title LIKE ?";
    	return queryShows(where, new String[]{"%" + s + "%"});
    }
}
