/*
 * Reads the genres mapping table, returning each distinct genre value once.
 */
package com.yahoo.mobile.client.android.plus7.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yahoo.mobile.client.android.plus7.db.Table;
import com.yahoo.mobile.client.android.plus7.model.Show;

import java.util.ArrayList;
import java.util.List;

public class GenreDao extends PairDao<Show> 
{
   public GenreDao(SQLiteDatabase db) 
   {
        super(db, "genres", Table.Genre.COLUMNS);
    }
    
    public List<String> getAllUniqueGenres() 
    {
        // The distinct flag makes SQLite drop repeated genre values. No order is given, so the
        // result order is not fixed.
        Cursor c = db.query(true, this.tableName,
                new String[] {"genre"}, null, null, null, null, null, null);
        List<String> ids = new ArrayList<String>();
        
        while (c.moveToNext()) 
        {
        	// The value is read by the name in columns[0], so that entry must name the genre
        	// column.
        	ids.add(c.getString(c.getColumnIndex(this.columns[0])));
        }
        
        c.close();
        return ids;
    }
}
