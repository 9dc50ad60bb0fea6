package com.yahoo.android.storedetect;

/**
 * Static compile-time configuration settings.
 */
class Config {

    /**
     * Set this to false to disable caching and make testing easier.
     */
    static final boolean USE_CACHE = true;
    
    /**
     * Set to true to enable debug trace statements.
     */
    static final boolean TRACE = false;
    
}
