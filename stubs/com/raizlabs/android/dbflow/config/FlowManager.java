/*
 * Stand-in for DBFlow's FlowManager (DBFlow is not served by the registries here): loads the app's
 * generated registry, GeneratedDatabaseHolder in this package, and finds its databases and model
 * adapters.
 */
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class FlowManager {
    private static Context context;
    private static DatabaseHolder holder;

    private FlowManager() {
    }

    /**
     * Builds the app's database definitions afresh, so a later call (a new Application in the same
     * process) opens its databases with the new Context.
     */
    public static synchronized void init(Context context) {
        FlowManager.context = context.getApplicationContext();
        try {
            holder = (DatabaseHolder) Class.forName(FlowManager.class.getPackage().getName()
                    + ".GeneratedDatabaseHolder").getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The app's GeneratedDatabaseHolder can't be loaded", e);
        }
    }

    public static synchronized Context getContext() {
        return context;
    }

    public static DatabaseDefinition getDatabase(String databaseName) {
        DatabaseDefinition database = holder().getDatabase(databaseName);
        if (database == null) {
            throw new IllegalArgumentException("No database named " + databaseName);
        }
        return database;
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        DatabaseDefinition database = holder().getDatabaseForTable(table);
        if (database == null) {
            throw new IllegalArgumentException(table.getName() + " is no table of a database");
        }
        return (ModelAdapter<T>) database.modelAdapters.get(table);
    }

    private static synchronized DatabaseHolder holder() {
        if (holder == null) {
            throw new IllegalStateException("FlowManager.init was not called");
        }
        return holder;
    }
}
