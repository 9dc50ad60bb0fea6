/*
 * String constants naming the keys shared by JSON objects and, in Show's cursor constructor, by
 * database cursor columns, grouped per entity in nested classes. Show's JSON and cursor
 * constructors look up every value through these names, so changing a value here changes which
 * field or column is read.
 */
package com.yahoo.mobile.client.android.plus7.model;

/**
 * Shared keys used to store values in JSON objects.
 */
public class Json
{  
    public class Identification
    {
        public static final String ID = "id";
    }
    
    public class Show
    {
        public static final String AVAILABLE = "available";
        public static final String INFO = "info";
        public static final String TITLE = "title";
        public static final String CLASSIFICATION = "classification";
        public static final String KEY_ART = "keyart";
        public static final String GENRE = "genre";
        /**
         * Column the Show cursor constructor reads the cast from; the Show JSON constructor reads
         * CAST instead.
         */
        public static final String CAST_SQL = "cast_sql";
        public static final String CAST = "cast";
        public static final String IMAGE = "image";
        public static final String THUMBNAIL = "thumbnail";
        public static final String NEXT_TIME = "next_time";
        public static final String NEXT_CHANNEL = "next_channel";
        public static final String URL = "url";
        public static final String SPACEID = "spaceid";
        public static final String HOTLISTPATH = "hotlistpath";
        public static final String REQUIRES_DRM = "requiresDRM";
    }
    
    public class Genre
    {
        /**
         * The constant is named SHOW_ID but its value is the plain key "key"; Episode.SHOW_ID uses
         * the same string.
         */
        public static final String SHOW_ID = "key";
        public static final String GENRE = "genre";
    }
    
    public class Episode
    {
        public static final String INDEX = "feed_index";
        public static final String BCID = "bcid";
        public static final String IMAGE = "image";
        public static final String EPISODE_NO = "episode";
        public static final String SHOW_NAME = "show";
        public static final String ABSTRACT = "abstract";
        public static final String ABSTRACT_SQL = "abstract_sql";
        public static final String SHOW_ID = "key";
        public static final String PUBLISHED = "published";
        public static final String DURATION = "duration";
        public static final String HEADLINE = "headline";
        public static final String UUID = "uuid";
        public static final String URL = "url";
        public static final String EXPIRES = "expires";
        public static final String EXPIRES_NOTICE = "expires_notice";
    }
}
