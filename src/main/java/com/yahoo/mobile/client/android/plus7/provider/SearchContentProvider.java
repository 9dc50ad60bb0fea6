/*
 * Answers suggestion queries by building an in-memory cursor with one row per matching show, using
 * a data model injected on the first query. The insert, delete and update methods all reject the
 * call.
 */
package com.yahoo.mobile.client.android.plus7.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.yahoo.mobile.client.android.plus7.App;
import com.yahoo.mobile.client.android.plus7.database.DataModel;
import com.yahoo.mobile.client.android.plus7.database.Show;
import com.yahoo.mobile.client.android.plus7.di.component.DaggerActivityComponent;

import javax.inject.Inject;

/**
 * The search box's suggestions: the stored shows whose title holds the typed text. A chosen
 * suggestion comes back to MainActivity as a search with the show's key as its data.
 */
public class SearchContentProvider extends ContentProvider {

    @Inject
    DataModel mDataModel;

    @Override
    public boolean onCreate() {
        // Providers are created before the App, so the data model is injected on the first query.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The null check means injection happens once; later queries reuse the same data model.
        if (mDataModel == null) {
            DaggerActivityComponent.builder()
                    .appComponent(((App) getContext().getApplicationContext()).getAppComponent())
                    .build()
                    .inject(this);
        }
        // The typed text comes from the first selection argument when one is passed, and otherwise
        // from the URI's last path segment.
        String text = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA});
        // When nothing is typed, the URI ends in the SUGGEST_URI_PATH_QUERY segment itself; that
        // case, and a null text, return an empty cursor without searching.
        if (text == null || text.equals(SearchManager.SUGGEST_URI_PATH_QUERY)) {
            return cursor;
        }
        // Row ids only need to be unique within this cursor, so a counter from 0 serves; the key
        // column becomes the intent data of the chosen suggestion.
        int id = 0;
        for (Show show : mDataModel.searchShows(text)) {
            cursor.addRow(new Object[]{id++, show.title, show.key});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return SearchManager.SUGGEST_MIME_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Search suggestions are read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Search suggestions are read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Search suggestions are read-only");
    }
}
