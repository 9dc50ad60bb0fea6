/*
 * Holds the events waiting for upload in one SQLite table, in insertion order by autoincrement id.
 * startup must succeed before the other methods run, since they use db without checking it.
 * addEvent only queues in memory; sessionizeAndPersist writes one row. A flush reads the oldest
 * rows with prepareToFlush, collecting their ids, and after sending removes exactly those ids with
 * commitDelete. trim caps the table at the newest maxRows rows.
 */
package com.yahoo.uda.yi13n;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the events waiting for upload in an SQLite table, one JSON row each, oldest first, so they
 * survive being offline and the app being closed.
 */
public class SQLiteEventBuffer extends EventBuffer {

    static final String DB_NAME = "yi13n.db";
    private static final String TABLE = "events";

    /**
     * Static, so it is shared by every buffer; it caps how many rows one flush reads.
     */
    private static volatile int maxRowsToSend = 100;

    private SQLiteDatabase db = null;
    /**
     * The table's cap, applied by trim.
     */
    private int maxRows;
    /** Set when the table is created, so the next event is the first one ever. */
    private volatile boolean newDatabase = false;

    public SQLiteEventBuffer() {
    }

    public static void setMaxRowsToSend(int rows) {
        maxRowsToSend = rows;
    }

    @Override
    public void startup(int maxRows) {
        YI13N yi13n = YI13N.getInstance();
        this.maxRows = maxRows;
        try {
            // The first open creates the table through onCreate, which sets newDatabase; schema
            // version 1, with no upgrade steps.
            db = new SQLiteOpenHelper(yi13n.appContext, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase d) {
                    d.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT NOT NULL)");
                    newDatabase = true;
                }

                @Override
                public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
            yi13n.dbCreatedSuccessfully = true;
        } catch (SQLiteException e) {
            InternalLogger.log("YI13N Error: event database not opened: " + e.getMessage());
        }
        // Set even when opening failed, so YI13N can tell a failed open from one not yet tried.
        yi13n.dbInitTried = true;
        if (db != null) {
            // The queue thread starts only when the database opened.
            startQueueThread();
        }
    }

    @Override
    public void addEvent(Event newEvent) {
        eventQueue.offer(newEvent);
    }

    @Override
    public void drain() {
        // Deletes every stored row, including events not yet sent.
        db.delete(TABLE, null, null);
    }

    @Override
    public void sessionizeAndPersist(Event currentEvent) {
        currentEvent.annotateLocation();
        // Only the first event written after the table is created gets the flag, because it is
        // cleared here.
        if (newDatabase) {
            currentEvent.firstEventEver = true;
            newDatabase = false;
        }
        ContentValues values = new ContentValues();
        values.put("event", currentEvent.toJSONObject().toString());
        db.insert(TABLE, null, values);
    }

    @Override
    public boolean needsToFlush() {
        // Ready to flush once the row count reaches HAVE_EVENTS_CLUSTER_SIZE.
        return DatabaseUtils.queryNumEntries(db, TABLE) >= HAVE_EVENTS_CLUSTER_SIZE;
    }

    /** Keeps the newest maxRows events. */
    @Override
    public void trim() {
        // The ids newest first, cut at maxRows, are kept; with maxRows 500 and 520 rows, the 20
        // lowest ids are deleted.
        db.delete(TABLE, "id NOT IN (SELECT id FROM " + TABLE + " ORDER BY id DESC LIMIT ?)",
                new String[] {String.valueOf(maxRows)});
    }

    @Override
    public void prepareToFlush(JSONArray anyQueue, ArrayList<Integer> clusterIdArray, int numErrors) {
        // Oldest first; with 250 rows and maxRowsToSend 100, ids are read in order up to the
        // hundredth row.
        Cursor c = db.rawQuery("SELECT id, event FROM " + TABLE + " ORDER BY id LIMIT ?",
                new String[] {String.valueOf(maxRowsToSend)});
        try {
            while (c.moveToNext()) {
                try {
                    anyQueue.put(new JSONObject(c.getString(1)));
                    clusterIdArray.add(c.getInt(0));
                } catch (JSONException e) {
                    InternalLogger.log("YI13N Error: stored event " + c.getInt(0) + " is not JSON");
                }
            }
        } finally {
            c.close();
        }
    }

    @Override
    protected void commitDelete(ArrayList<Integer> clusterIdArray) {
        // A single transaction, so either all sent ids are deleted or none are.
        db.beginTransaction();
        try {
            for (Integer id : clusterIdArray) {
                db.delete(TABLE, "id = ?", new String[] {String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void cleanup() {
        // The flag stops the loop; the interrupt wakes the thread if it is blocked waiting.
        queueThreadShouldRun = false;
        if (queueThread != null) {
            queueThread.interrupt();
        }
        if (db != null) {
            db.close();
        }
    }
}
