/*
 * Declares one typed DBFlow property per Episode column for building queries, and resolves column
 * names back to those properties. getAllColumnProperties lists them in the same order as the
 * adapter's INSERT columns. getProperty, which is used by both the adapter and PROPERTY_CONVERTER,
 * maps a quoted or unquoted name to its property.
 */
package com.yahoo.mobile.client.android.plus7.database;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.DoubleProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class Episode_Table {
  public static final Property<String> id = new Property<String>(Episode.class, "id");

  public static final Property<String> showName = new Property<String>(Episode.class, "showName");

  public static final Property<String> episodeNo = new Property<String>(Episode.class, "episodeNo");

  public static final Property<String> headline = new Property<String>(Episode.class, "headline");

  public static final Property<String> episodeAbstract = new Property<String>(Episode.class, "episodeAbstract");

  /**
   * expires and published are LongProperty and duration is a DoubleProperty, matching their
   * INTEGER and REAL columns. The others hold TEXT columns.
   */
  public static final LongProperty expires = new LongProperty(Episode.class, "expires");

  public static final LongProperty published = new LongProperty(Episode.class, "published");

  public static final Property<String> showId = new Property<String>(Episode.class, "showId");

  public static final Property<String> url = new Property<String>(Episode.class, "url");

  public static final Property<String> image = new Property<String>(Episode.class, "image");

  public static final DoubleProperty duration = new DoubleProperty(Episode.class, "duration");

  public static final Property<String> bcid = new Property<String>(Episode.class, "bcid");

  /**
   * Typed as Classification for queries, although the column itself stores the converter's string
   * form.
   */
  public static final Property<Classification> classification = new Property<Classification>(Episode.class, "classification");

  public static final Property<String> category = new Property<String>(Episode.class, "category");

  public static final IProperty[] getAllColumnProperties() {
    // A new array is built on each call, so changing one result leaves later calls untouched. The
    // order must match the adapter's INSERT column list.
    return new IProperty[]{id,showName,episodeNo,headline,episodeAbstract,expires,published,showId,url,image,duration,bcid,classification,category};
  }

  public static BaseProperty getProperty(String columnName) {
    // quoteIfNeeded adds backticks only when they are missing, so both "url" and "`url`" reach
    // case "`url`". String switch matching is case-sensitive, so "URL" falls to the default.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`":{
        return id;
      }
      case "`showName`":{
        return showName;
      }
      case "`episodeNo`":{
        return episodeNo;
      }
      case "`headline`":{
        return headline;
      }
      case "`episodeAbstract`":{
        return episodeAbstract;
      }
      case "`expires`":{
        return expires;
      }
      case "`published`":{
        return published;
      }
      case "`showId`":{
        return showId;
      }
      case "`url`":{
        return url;
      }
      case "`image`":{
        return image;
      }
      case "`duration`":{
        return duration;
      }
      case "`bcid`":{
        return bcid;
      }
      case "`classification`":{
        return classification;
      }
      case "`category`":{
        return category;
      }
      default:
        // Reached for any name that is not one of the 14 Episode columns after quoting.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  /**
   * Lets a content provider resolve column names from a request into properties. Unknown names
   * throw exactly as getProperty does.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      return getProperty(columnName);
    }
  };
}
