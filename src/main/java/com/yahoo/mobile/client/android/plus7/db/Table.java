/*
 * Builds SQLite CREATE TABLE statements from parallel arrays of column names and types and runs
 * each one on the given database. Each nested table class holds its table name and arrays and has
 * an onCreate that passes them to a builder. Plain tables use Table.onCreate. Mapping tables use
 * PairKeyTable.onCreate, which makes the first two columns a composite primary key and adds
 * foreign keys declared ON DELETE CASCADE. Names and types are joined into the SQL text exactly as
 * given.
 */
package com.yahoo.mobile.client.android.plus7.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table {
    private static final String TAG = Table.class.getSimpleName();
    /**
     * Type keywords used in the TYPES arrays; the two PRIMARY KEY variants add a column-level key.
     */
    static final String TEXT = "TEXT";
    static final String INTEGER = "INTEGER";
    static final String REAL = "REAL";
    static final String AUTO_INCREMENT = "AUTOINCREMENT";
    static final String INTEGER_PRIMARY_KEY = INTEGER + " PRIMARY KEY";
    static final String TEXT_PRIMARY_KEY = TEXT + " PRIMARY KEY";

    /**
     * Writes each column as "name type", joined by commas, so types needs at least as many entries
     * as columns, matched by index. For example, columns {"id","title"} with types
     * {TEXT_PRIMARY_KEY, TEXT} on table show give "CREATE TABLE show (id TEXT PRIMARY KEY,title
     * TEXT);".
     */
    public static void onCreate(SQLiteDatabase db, String tableName, String[] columns, String[] types) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE " + tableName + " (");

        for (int i = 0; i < columns.length; i++) {
            sb.append(columns[i] + " " + types[i]);
            if(i < (columns.length - 1)) {
                sb.append(",");
            }
        }

        sb.append(");");

        db.execSQL(sb.toString());
    }

    /**
     * When foreignKeys is non-empty, a comma follows every column, the last one included, so the
     * first table-level clause joins the list; the clauses themselves are then separated by
     * commas. With an empty array the SQL matches the other overload, and here it is also logged
     * at debug level.
     */
    public static void onCreate(SQLiteDatabase db, String tableName, String[] columns, String[] types, String[] foreignKeys) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE " + tableName + " (");

        int i = 0;

        for (i = 0; i < columns.length; i++) {
            sb.append(columns[i] + " " + types[i]);
            if(foreignKeys.length != 0 || i < (columns.length - 1)) {
                sb.append(",");
            }
        }

        for (i = 0; i < foreignKeys.length; i++) {
            sb.append(foreignKeys[i]);
            if(i < (foreignKeys.length - 1)) {
                sb.append(",");
            }
        }

        sb.append(");");
        Log.d(TAG, sb.toString());

        db.execSQL(sb.toString());
    }

    /**
     * Always targets the referenced table's id column; for example, ("showid","show") gives "
     * FOREIGN KEY ( showid) REFERENCES show(id)".
     */
    protected static String createForeignKeyConstraint(String constraintColumnName, String referencedTableName) {
        return " FOREIGN KEY ( " + constraintColumnName + ") REFERENCES " + referencedTableName + "(id)";
    }

    public static class Show {
        public static final String NAME = "show";
        /**
         * Sixteen columns, index-aligned with TYPES: only id carries the primary key, and only
         * requiresDRM is INTEGER.
         */
        public static String[] COLUMNS = new String[]{
                "id",
                "info", //longtext -
                "title", //longtext
                "classification",
                "available",
                "keyart",
                "genre",
                "cast_sql",
                "image",
                "next_channel",
                "next_time",
                "url",
                "thumbnail",
                "spaceid",
                "hotlistpath",
                "requiresDRM"
        };
        public static String[] TYPES = new String[]{
                TEXT_PRIMARY_KEY,
                TEXT,
                TEXT,
                TEXT,
                TEXT,
                TEXT,
                TEXT,
                TEXT,
                TEXT,
                TEXT,
                TEXT,
                TEXT,
                TEXT,
                TEXT,
                TEXT,
                INTEGER
        };

        public static String[] FOREIGN_KEYS = new String[]{
        };

        /**
         * Uses the overload without foreign keys, so the table has only its columns and the key on
         * id.
         */
        public static void onCreate(SQLiteDatabase db) {
            Table.onCreate(db,
                    NAME,
                    COLUMNS,
                    TYPES);
        }
    }

    public static class Episode {
        public static final String NAME = "episode";
        public static String[] COLUMNS = new String[]{
                "id",
                "show",
                "episode",
                "headline", //longtext
                "abstract_sql", //longtext
                "expires_notice",
                "key",
                "url",
                "uuid",
                "image",
                "duration",
                "expires",
                "feed_index",
                "bcid",
                "published"
        };
        /**
         * Index-aligned with COLUMNS: duration and expires are REAL, feed_index and published
         * are INTEGER, and the rest are TEXT.
         */
        public static String[] TYPES = new String[]{
                TEXT_PRIMARY_KEY,
                TEXT,
                TEXT,
                TEXT,
                TEXT,
                TEXT,
                TEXT,
                TEXT,
                TEXT,
                TEXT,
                REAL,
                REAL,
                INTEGER,
                TEXT,
                INTEGER
        };

        public static String[] FOREIGN_KEYS = new String[]{
        };

        public static void onCreate(SQLiteDatabase db) {
            Table.onCreate(db,
                    NAME,
                    COLUMNS,
                    TYPES);
        }
    }

    /**
     * Because (alphabet, showid) is the key, one show can appear under several index keys but only
     * once under each.
     */
    public static class IndexedShow {
        public static final String NAME = "alphabetindex";
        public static final String COL_INDEX = "alphabet";
        public static final String COL_SHOW_ID = "showid";
        public static String[] COLUMNS = new String[]{
                COL_INDEX,
                COL_SHOW_ID
        };
        public static String[] TYPES = new String[]{
                TEXT,
                TEXT
        };

        public static String[] FOREIGN_KEYS = new String[]{
        };

        /**
         * Only showid gets a foreign key, so the SQL ends "PRIMARY KEY ( alphabet, showid) ,
         * FOREIGN KEY ( showid) REFERENCES show(id) ON DELETE CASCADE);".
         */
        public static void onCreate(SQLiteDatabase db) {
            PairKeyTable.onCreate(db,
                    NAME,
                    COLUMNS,
                    TYPES,
                    null,
                    Show.NAME);
        }
    }

    /**
     * episodeorder is a third column outside the key (category, episodeid), so an episode appears
     * at most once per category.
     */
    public static class CategorisedEpisode {
        public static final String NAME = "categorisedepisode";
        public static final String COL_CATEGORY = "category";
        public static final String COL_EPISODE_ID = "episodeid";
        public static final String COL_INDEX_AUTO = "episodeorder";
        public static String[] COLUMNS = new String[]{
                COL_CATEGORY,
                COL_EPISODE_ID,
                COL_INDEX_AUTO
        };
        public static String[] TYPES = new String[]{
                TEXT,
                TEXT,
                INTEGER
        };

        public static String[] FOREIGN_KEYS = new String[]{
        };

        public static void onCreate(SQLiteDatabase db) {
            PairKeyTable.onCreate(db,
                    NAME,
                    COLUMNS,
                    TYPES,
                    null,
                    Episode.NAME);
        }
    }

    public static class Genre {
        public static final String NAME = "genres";
        public static final String COL_GENRE = "genre";
        public static final String COL_SHOW_ID = "showid";
        public static String[] COLUMNS = new String[]{
                COL_GENRE,
                COL_SHOW_ID
        };
        public static String[] TYPES = new String[]{
                TEXT,
                TEXT
        };

        public static String[] FOREIGN_KEYS = new String[]{
        };

        public static void onCreate(SQLiteDatabase db) {
            PairKeyTable.onCreate(db,
                    NAME,
                    COLUMNS,
                    TYPES,
                    null,
                    Show.NAME);
        }
    }

    public static class PairKeyTable {

        /**
         * Each column is written with a trailing ", " so that the PRIMARY KEY clause on columns[0]
         * and columns[1] can follow, which requires at least two columns. A null or empty
         * referenced-table name skips that foreign key. The closing parenthesis of the definition
         * is added by the last foreign-key clause written. With SQLite foreign-key enforcement on,
         * deleting a referenced row also deletes the matching rows here.
         */
        public static void onCreate(SQLiteDatabase db, String tableName, String[] columns, String[] types, String primaryKeyReferredTableName, String secodaryKeyReferredTableName) {
            StringBuilder sb = new StringBuilder();

            sb.append("CREATE TABLE " + tableName + " (");

            for (int i = 0; i < columns.length; i++) {
                sb.append(columns[i] + " " + types[i] + ", ");
            }

            sb.append("PRIMARY KEY ( " + columns[0] + ", " + columns[1] + ") ");

            // The separating comma is added only when at least one foreign-key clause follows.
            if ((primaryKeyReferredTableName != null && primaryKeyReferredTableName.length() > 0) || (secodaryKeyReferredTableName != null && secodaryKeyReferredTableName.length() > 0)) {
                sb.append(", ");

                if (primaryKeyReferredTableName != null && primaryKeyReferredTableName.length() > 0 ) {
                    sb.append("FOREIGN KEY ( " + columns[0] + ") REFERENCES " + primaryKeyReferredTableName + "(id) ON DELETE CASCADE");
                    if (secodaryKeyReferredTableName != null && secodaryKeyReferredTableName.length() > 0) {
                        sb.append(", ");
                    } else {
                        sb.append(") ");
                    }
                }

                if (secodaryKeyReferredTableName != null && secodaryKeyReferredTableName.length() > 0) {
                    sb.append("FOREIGN KEY ( " + columns[1] + ") REFERENCES " + secodaryKeyReferredTableName + "(id) ON DELETE CASCADE)");
                }
            }

            sb.append(";");

            db.execSQL(sb.toString());
        }
    }

    /**
     * Both columns form the composite key, so the key alone allows several rows for one id as long
     * as their timestamps differ.
     */
    public static class TimeStampEpisodesOfShow {
        public static final String NAME = "timestampepisodesofshow";
        public static final String COL_TIME_STAMP = "TIME_STAMP";
        public static String[] COLUMNS = new String[]{
                "id",
                COL_TIME_STAMP
        };
        public static String[] TYPES = new String[]{
                TEXT,
                REAL
        };

        public static String[] FOREIGN_KEYS = new String[]{
        };

        /**
         * Here id references show(id) and no second table is given, so the first branch closes the
         * definition: "FOREIGN KEY ( id) REFERENCES show(id) ON DELETE CASCADE) ;".
         */
        public static void onCreate(SQLiteDatabase db) {
            PairKeyTable.onCreate(db,
                    NAME,
                    COLUMNS,
                    TYPES,
                    Show.NAME,
                    null);
        }
    }
}
