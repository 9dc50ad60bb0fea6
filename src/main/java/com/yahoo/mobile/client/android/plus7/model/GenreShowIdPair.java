package com.yahoo.mobile.client.android.plus7.model;

import android.database.Cursor;

import java.io.Serializable;

/**
 * Class to store show ID and corresponding genre
 */
public class GenreShowIdPair extends Identifiable implements Serializable{

    /**
     * Serialized field
     */
    private static final long serialVersionUID = 5525391941607902696L;
    public final String mShowID;



    /**
     * Constructor with database cursor
     *
     * @param c
     */
    public GenreShowIdPair(Cursor c) {
        super(c);

        // The show id comes from the "key" column, and the id from "id" through the super
        // constructor.
        mShowID = c.getString(c.getColumnIndex("key"));

    }


    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public GenreShowIdPair(String id, String showId) {
        super(id);

        mShowID = showId;
    }



    /**
     * Checks if this object equals another object
     *
     * @param obj
     * @return True or False whether this object equals another object or not
     */
    @Override
    public boolean equals(Object obj) {
        // Equal when the ids and the show IDs match.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GenreShowIdPair)) {
            return false;
        }
        GenreShowIdPair other = (GenreShowIdPair) obj;
        return checkEqual(id, other.id) && checkEqual(mShowID, other.mShowID);
    }
}
