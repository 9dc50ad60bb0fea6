/*
 * Declares one typed property for each stored Show column, used by Show_Adapter for its column
 * list, primary-key condition and lookup by name. getAllColumnProperties returns them in the same
 * order as the adapter's insert query. getProperty turns a column name into its property, and
 * PROPERTY_CONVERTER passes lookups from content-provider code to getProperty.
 */
package com.yahoo.mobile.client.android.plus7.database;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class Show_Table {
  /**
   * Maps column names to their properties.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String name) {
      return Show_Table.getProperty(name);
    }
  };

  public static final Property<String> asset_id = new Property<String>(Show.class, "asset_id");

  public static final Property<String> key = new Property<String>(Show.class, "key");

  public static final Property<String> info = new Property<String>(Show.class, "info");

  public static final Property<String> title = new Property<String>(Show.class, "title");

  /**
   * The property is typed as the enum, while the column itself holds the converter's text.
   */
  public static final Property<Classification> classification = new Property<Classification>(Show.class, "classification");

  public static final Property<String> nextTime = new Property<String>(Show.class, "nextTime");

  public static final Property<String> nextChannel = new Property<String>(Show.class, "nextChannel");

  public static final Property<String> keyart = new Property<String>(Show.class, "keyart");

  public static final Property<String> genre = new Property<String>(Show.class, "genre");

  public static final Property<String> image = new Property<String>(Show.class, "image");

  public static final Property<String> hotlistpath = new Property<String>(Show.class, "hotlistpath");

  public static final IProperty[] getAllColumnProperties() {
    // A new array is built on every call, in the same column order as the adapter's insert query.
    return new IProperty[]{asset_id,key,info,title,classification,nextTime,nextChannel,keyart,genre,image,hotlistpath};
  }

  public static BaseProperty getProperty(String columnName) {
    // The case labels are backtick-quoted, so the name is quoted first. This lets a bare name such
    // as key find its property as well.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
    case "`asset_id`":{
      return asset_id;
    }
    case "`key`":{
      return key;
    }
    case "`info`":{
      return info;
    }
    case "`title`":{
      return title;
    }
    case "`classification`":{
      return classification;
    }
    case "`nextTime`":{
      return nextTime;
    }
    case "`nextChannel`":{
      return nextChannel;
    }
    case "`keyart`":{
      return keyart;
    }
    case "`genre`":{
      return genre;
    }
    case "`image`":{
      return image;
    }
    case "`hotlistpath`":{
      return hotlistpath;
    }
    default:{
      // Matching is exact and case-sensitive, so a name such as nexttime, or a column of another
      // table, ends up here.
      throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
    }
  }
}
