/*
 * Stand-in for DBFlow's QueryBuilder (DBFlow is not served by the registries here): only the quoting
 * of names that the generated tables use.
 */
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {

    /** "genre" becomes "`genre`"; a name already in backticks stays as it is. */
    public static String quoteIfNeeded(String name) {
        return name.startsWith("`") && name.endsWith("`") ? name : "`" + name + "`";
    }
}
