/*
 * Groups shows by an index letter through the alphabetindex mapping table. getIndexes lists the
 * distinct letters in sorted order, and getIndexedShows loads each letter's shows through a Show
 * Dao.
 */
package com.yahoo.mobile.client.android.plus7.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yahoo.mobile.client.android.plus7.db.Table;
import com.yahoo.mobile.client.android.plus7.model.Show;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class IndexedShowDao extends PairDao<Show> 
{
    public IndexedShowDao(SQLiteDatabase db) 
    {
        super(db, "alphabetindex", Table.IndexedShow.COLUMNS);
    }
    
    public List<String> getIndexes() 
    {
        // The distinct flag with ordering on alphabet yields each letter once, ascending, and the
        // returned list cannot be modified.
        Cursor cur = db.query(true, tableName, new String[] {"alphabet"}, 
        					null, null, null, null, "alphabet", null);
        
        List<String> indexes = new ArrayList<String>();
        while (cur.moveToNext()) 
        {
            indexes.add(cur.getString(0));
        }
        
        cur.close();
        return Collections.unmodifiableList(indexes);
    }
    
    /**
     * The HashMap does not keep letter order, so callers that need sorted letters should iterate
     * getIndexes and look each one up here.
     */
    public HashMap<String, List<Show>> getIndexedShows(Dao<Show> dao) 
    {
        List<String> indexes = getIndexes();
        HashMap<String, List<Show>> result = new HashMap<String, List<Show>>();
        for (String index : indexes) 
        {
        	List<Show> shows = getEntities(index, dao);
            // Letters with no mapped shows are left out of the map, not stored with an empty list.
            if (shows != null && shows.size() > 0) 
            {
                result.put(index, shows);
            }
        }
        
        return result;
    }
}
