/*
 * Holds one genre string, the sole column and primary key of the Genre table.
 */
package com.yahoo.mobile.client.android.plus7.database;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class Genre extends BaseModel {

    public String genre;

    public Genre() {
    }

    public Genre(String genre) {
        this.genre = genre;
    }
}
