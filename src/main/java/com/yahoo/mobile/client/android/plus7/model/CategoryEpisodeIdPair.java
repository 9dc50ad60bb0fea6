/*
 * Wraps an episode id, built either directly or from a database cursor through the parent class.
 * Two pairs are equal when checkEqual accepts their ids.
 */
package com.yahoo.mobile.client.android.plus7.model;

import android.database.Cursor;

public class CategoryEpisodeIdPair extends Identifiable {
    private static final long serialVersionUID = -2949096709562945458L;

    /**
     * Constructor using episode ID.
     */
    public CategoryEpisodeIdPair(String mId) {
        super(mId);
    }

    /**
     * Constructor reading from a database cursor.
     */
    public CategoryEpisodeIdPair(Cursor cursor) {
        super(cursor);
    }

    @Override
    public boolean equals(Object rhs) {
        // instanceof is false for null, so null is never equal.
        return rhs instanceof CategoryEpisodeIdPair && checkEqual(id, ((CategoryEpisodeIdPair) rhs).id);
    }
}
