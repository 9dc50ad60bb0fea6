/*
 * Maps Episode objects to rows of the episode table and reads them back. A row's key column holds
 * the owning show id, which is used to list a show's episodes, optionally sorted by feed index and
 * limited. deleteUnmappedEpisodes pairs this table with the categorisedepisode table and removes a
 * show's episodes that no category links to.
 */
package com.yahoo.mobile.client.android.plus7.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.yahoo.mobile.client.android.plus7.commons.DebugUtil;
import com.yahoo.mobile.client.android.plus7.db.Table;
import com.yahoo.mobile.client.android.plus7.model.Episode;

import java.util.ArrayList;

public class EpisodeDao extends Dao<Episode> {

	public EpisodeDao(SQLiteDatabase db) {
		super(db, "episode", Table.Episode.COLUMNS);
	}

	@Override
	protected ContentValues makeContentValues(Episode episode) {
		ContentValues values = new ContentValues();
		values.put("id", episode.id);
		values.put("show", episode.showName);
		values.put("episode", episode.episodeNo);
		values.put("headline", episode.headline);
		values.put("abstract_sql", episode.episodeAbstract);
		values.put("expires", episode.expires);
		values.put("expires_notice", episode.expiresNotice);
		values.put("key", episode.showId);		
		values.put("url", episode.url);
		values.put("uuid", episode.uuid);	
		values.put("image", episode.image);	
		values.put("duration", episode.duration);	
		values.put("feed_index", episode.index);	
		values.put("bcid", episode.bcid);
		values.put("published", episode.published);

		return values;
	}

	/**
	 * Returns null when the id has no row. Both the stub and the full path build the Episode from
	 * the same cursor constructor.
	 */
	public Episode get(String id ,boolean stub) {
		Cursor c = getCursor(id);
		if (c != null) {
			if (c.moveToFirst()) {
				Episode episode = !stub ? buildFromCursor(c) : buildStubFromCursor(c);
				c.close();
				return episode;
			} else {
				c.close();
			}
		}
		return null;
	}

	public ArrayList<Episode> getAllEpisodesByShowID(String showID) {
		Cursor cur = db.query(tableName, null, "key=?", new String[]{String.valueOf(showID)}, null, null, null);    	    	
		ArrayList<Episode> entities = new ArrayList<Episode>();
		while(cur.moveToNext()){
			entities.add(buildStubFromCursor(cur));
		}
		cur.close();
		return entities;
	}

    public ArrayList<Episode> getEpisodesByShowID(String showId, String limit) {
        // Rows are sorted by feed_index, and limit is passed as the SQL LIMIT text, where null
        // means no limit.
        Cursor cur = db.query(tableName, null, "key=?", new String[]{String.valueOf(showId)}, null, null, "feed_index", limit);
        ArrayList<Episode> entities = new ArrayList<Episode>();
        while(cur.moveToNext()){
            entities.add(buildStubFromCursor(cur));
        }
        cur.close();
        return entities;
    }

	/**
	 * Returns at most one row, or null without querying when id is null.
	 */
	public Cursor getStubCursor(String id) {
		return (id != null) ? db.query(tableName, null, WHERE_CLAUSE, 
				new String[]{id}, null, null, null, String.valueOf(1)) : null;
	}

	@Override
	public Episode get(String id) {	
		return get(id, false);
	}

	@Override
	protected Episode buildFromCursor(Cursor c) {
		Episode show = new Episode(c);
		return show;
	}

	protected Episode buildStubFromCursor(Cursor c) {
		return new Episode(c);
	}
	
	/**
	 * A null show id does nothing. A constraint failure during the delete is logged and swallowed,
	 * so the caller is not told.
	 */
	public void deleteUnmappedEpisodes(String showId) {
		if(showId != null) {
			try{
				db.execSQL("delete from episode where id in " +
					"( select id from episode e left outer join categorisedepisode ce on e.id = ce.episodeid where ce.episodeid is NULL AND e.key = ?)", new Object[]{showId});
			}catch (SQLiteConstraintException e){
				DebugUtil.printLogException("deleteUnmappedEpisodes: " + showId, e);
			}
		}
	}
}
