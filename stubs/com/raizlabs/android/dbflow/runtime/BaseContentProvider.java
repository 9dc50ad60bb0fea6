/*
 * Stand-in for DBFlow's BaseContentProvider (DBFlow is not served by the registries here): only its
 * PropertyConverter, which the generated *_Table classes implement.
 */
package com.raizlabs.android.dbflow.runtime;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public final class BaseContentProvider {

    private BaseContentProvider() {
    }

    /** Finds a table's property by its column name. */
    public interface PropertyConverter {
        IProperty fromName(String columnName);
    }
}
