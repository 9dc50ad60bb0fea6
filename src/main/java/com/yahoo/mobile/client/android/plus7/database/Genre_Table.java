/*
 * Holds the DBFlow property for the Genre table's only column and maps a column name, quoted or
 * not, back to it. Any other name throws IllegalArgumentException, whether it is passed directly
 * or through PROPERTY_CONVERTER.
 */
package com.yahoo.mobile.client.android.plus7.database;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class Genre_Table {
  public static final Property<String> genre = new Property<String>(Genre.class, "genre");

  public static final IProperty[] getAllColumnProperties() {
    return new IProperty[]{genre};
  }

  public static BaseProperty getProperty(String columnName) {
    // For example, "genre" becomes "`genre`" before matching, and a name already in backticks is
    // left as it is.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`genre`":{
        return genre;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      return getProperty(columnName);
    }
  };
}
