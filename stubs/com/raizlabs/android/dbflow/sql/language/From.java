/*
 * Stand-in for DBFlow's From and Where (DBFlow is not served by the registries here): a query on one
 * model's table with its conditions, order and limit, run on the table's database. Values go to
 * SQLite as bind arguments.
 */
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class From<T> {
    private final String columns;
    private final ModelAdapter<T> adapter;
    private final ConditionGroup where = ConditionGroup.clause();
    private final List<String> orderBy = new ArrayList<>();
    private int limit = -1;

    From(String columns, Class<T> table) {
        this.columns = columns;
        this.adapter = FlowManager.getModelAdapter(table);
    }

    public From<T> where(SQLCondition... conditions) {
        for (SQLCondition condition : conditions) {
            where.and(condition);
        }
        return this;
    }

    public From<T> and(SQLCondition condition) {
        where.and(condition);
        return this;
    }

    public From<T> or(SQLCondition condition) {
        where.or(condition);
        return this;
    }

    public From<T> orderBy(IProperty property, boolean ascending) {
        orderBy.add(property.getQuery() + (ascending ? " ASC" : " DESC"));
        return this;
    }

    public From<T> limit(int count) {
        limit = count;
        return this;
    }

    /** The number of rows that match, whatever was selected. */
    public long count(DatabaseWrapper database) {
        try (Cursor cursor = query(database, "COUNT(*)")) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    public List<T> queryList() {
        List<T> models = new ArrayList<>();
        try (Cursor cursor = query(adapter.getDatabaseDefinition().getWritableDatabase(), columns)) {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        }
        return models;
    }

    /** The first row that matches, or null. */
    public T querySingle() {
        List<T> models = limit(1).queryList();
        return models.isEmpty() ? null : models.get(0);
    }

    private Cursor query(DatabaseWrapper database, String selected) {
        StringBuilder sql = new StringBuilder("SELECT ").append(selected).append(" FROM ")
                .append(adapter.getTableName());
        List<String> args = new ArrayList<>();
        if (!where.isEmpty()) {
            sql.append(" WHERE ");
            where.appendConditionToQuery(sql, args);
        }
        for (int i = 0; i < orderBy.size(); i++) {
            sql.append(i == 0 ? " ORDER BY " : ", ").append(orderBy.get(i));
        }
        // LIMIT goes in as a bind argument here, whereas DBFlow writes the number into the SQL; a
        // negative limit, the default -1, means no LIMIT.
        if (limit >= 0) {
            sql.append(" LIMIT ?");
            args.add(String.valueOf(limit));
        }
        return database.rawQuery(sql.toString(), args.toArray(new String[0]));
    }
}
