/*
 * Stand-in for DBFlow's SQLCondition (DBFlow is not served by the registries here): a part of a
 * WHERE clause.
 */
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLCondition {

    /** Appends this condition to query, a ? for each value, and the values in order to args. */
    void appendConditionToQuery(StringBuilder query, List<String> args);
}
