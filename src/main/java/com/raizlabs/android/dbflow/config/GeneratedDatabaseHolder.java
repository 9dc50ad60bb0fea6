package com.raizlabs.android.dbflow.config;

/**
 * The registry that FlowManager.init loads by this name: it builds the app's one database
 * definition, which registers itself and its tables with this holder.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {

    public GeneratedDatabaseHolder() {
        new PLUS7Databaseplus7_Database(this);
    }
}
