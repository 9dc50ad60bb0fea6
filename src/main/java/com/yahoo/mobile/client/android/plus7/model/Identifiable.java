package com.yahoo.mobile.client.android.plus7.model;

import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing an identifiable object
 */
public abstract class Identifiable implements Serializable {

    /**
     * Serialized field
     */
    private static final long serialVersionUID = -489966030628651557L;

    /**
     * Unique identifier
     */
    public String id;

    /**
     * Default constructor
     */
    public Identifiable() {
        // Empty rather than null, so hashCode works on default-constructed objects.
        id = "";
    }

    /**
     * Constructor from an identifier
     *
     * @param id
     */
    public Identifiable(String id) {
        this.id = id;
    }

    /**
     * Constructor from JSON
     *
     * @param jsonObject
     * @throws JSONException
     */
    public Identifiable(JSONObject jsonObject) throws JSONException {
        // JSONObject.isNull is also true for a missing key, so both cases give "".
        id = jsonObject.isNull("id") ? "" : jsonObject.getString("id");
    }

    /**
     * Constructor from database cursor
     *
     * @param c
     */
    public Identifiable(Cursor c) {
        // The id is whatever the column holds, null included.
        id = c.getString(c.getColumnIndex("id"));
    }

    /**
     * Checks if two objects are equal
     *
     * @param o1
     * @param o2
     * @return true if two objects are equal, false otherwise
     */
    public static boolean checkEqual(Object o1, Object o2) {
        // Null-safe: two nulls are equal, and a single null is not equal to anything.
        return (o1 == o2 || (o1 != null && o1.equals(o2)));
    }

    /**
     * Gets hash code for current object
     *
     * @return integer value
     */
    @Override
    public int hashCode() {
        // Depends only on id and throws NullPointerException when id is null.
        return id.hashCode() + 629;
    }

    /**
     * Gets the String value from JSON object
     *
     * @param jo
     * @param name
     * @return String
     */
    public static String getString(JSONObject jo, String name)
            throws JSONException {
        // A missing or JSON-null key gives Java null rather than the JSONObject.NULL value.
        return jo.has(name) && !jo.isNull(name) ? jo.getString(name) : null;
    }

    /**
     * Determine equal or not
     *
     * @param obj
     * @return equal or not
     */
    public abstract boolean equals(Object obj);
}
