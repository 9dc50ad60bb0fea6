/*
 * Maps a Show to and from the DBFlow table `Show`, which has eleven TEXT columns and `key` as its
 * primary key. Both kinds of bind methods write the same eleven fields, with each null field
 * written as SQL NULL. Statement binding uses positions that follow the column order of the insert
 * query. loadFromCursor reads the same columns back by name. Row identity comes only from the key:
 * getPrimaryConditionClause matches on it and exists counts rows that match it. Show fields
 * outside these eleven, such as cast, url, color, myShow and seasons, are neither written nor read
 * here.
 */
package com.yahoo.mobile.client.android.plus7.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class Show_Adapter extends ModelAdapter<Show> {
  /**
   * Used to convert {@link Classification} <-> {@link String}.
   */
  private final Classification.ClassificationConverter classificationConverter = new Classification.ClassificationConverter();

  /**
   * Creates an instance of adapter with the specified {@link DatabaseHolder} and
   * {@link DatabaseDefinition}.
   */
  public Show_Adapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Show> getModelClass() {
    return Show.class;
  }

  @Override
  public final String getTableName() {
    // The name is quoted with backticks, the same way the SQL strings below quote it.
    return "`Show`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return Show_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Show model) {
    // A null field is still written as an explicit NULL, so the ContentValues always hold all
    // eleven columns.
    if (model.asset_id != null) {
      values.put(Show_Table.asset_id.getCursorKey(), model.asset_id);
    } else {
      values.putNull(Show_Table.asset_id.getCursorKey());
    }
    if (model.key != null) {
      values.put(Show_Table.key.getCursorKey(), model.key);
    } else {
      values.putNull(Show_Table.key.getCursorKey());
    }
    if (model.info != null) {
      values.put(Show_Table.info.getCursorKey(), model.info);
    } else {
      values.putNull(Show_Table.info.getCursorKey());
    }
    if (model.title != null) {
      values.put(Show_Table.title.getCursorKey(), model.title);
    } else {
      values.putNull(Show_Table.title.getCursorKey());
    }
  
    // The enum is stored as the converter's string. The column gets NULL when the model has no
    // classification or when the converter returns null.
    String refclassification = null;
    if (model.classification != null) {
      refclassification = classificationConverter.getDBValue(model.classification);
    }
    if (refclassification != null) {
      values.put(Show_Table.classification.getCursorKey(), refclassification);
    } else {
      values.putNull(Show_Table.classification.getCursorKey());
    }

    if (model.nextTime != null) {
      values.put(Show_Table.nextTime.getCursorKey(), model.nextTime);
    } else {
      values.putNull(Show_Table.nextTime.getCursorKey());
    }
    if (model.nextChannel != null) {
      values.put(Show_Table.nextChannel.getCursorKey(), model.nextChannel);
    } else {
      values.putNull(Show_Table.nextChannel.getCursorKey());
    }
    if (model.keyart != null) {
      values.put(Show_Table.keyart.getCursorKey(), model.keyart);
    } else {
      values.putNull(Show_Table.keyart.getCursorKey());
    }
    if (model.genre != null) {
      values.put(Show_Table.genre.getCursorKey(), model.genre);
    } else {
      values.putNull(Show_Table.genre.getCursorKey());
    }
    if (model.image != null) {
      values.put(Show_Table.image.getCursorKey(), model.image);
    } else {
      values.putNull(Show_Table.image.getCursorKey());
    }
    if (model.hotlistpath != null) {
      values.put(Show_Table.hotlistpath.getCursorKey(), model.hotlistpath);
    } else {
      values.putNull(Show_Table.hotlistpath.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, Show model) {
    // Content values are the same as insert values, key included.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Show model,
      int start) {
    // Placeholders are numbered from 1, so a field's place in the insert column list gives its
    // offset. With start 0, asset_id binds to 1 and hotlistpath binds to 11. A caller that binds
    // its own parameters first passes a larger start.
    if (model.asset_id != null) {
      statement.bindString(start + 1, model.asset_id);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.key != null) {
      statement.bindString(start + 2, model.key);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.info != null) {
      statement.bindString(start + 3, model.info);
    } else {
      statement.bindNull(start + 3);
    }
    if (model.title != null) {
      statement.bindString(start + 4, model.title);
    } else {
      statement.bindNull(start + 4);
    }
  
    // Applies the same classification conversion as bindToInsertValues, so the ContentValues path
    // and the statement path store the same text.
    String refclassification = null;
    if (model.classification != null) {
      refclassification = classificationConverter.getDBValue(model.classification);
    }
    if (refclassification != null) {
      statement.bindString(start + 5, refclassification);
    } else {
      statement.bindNull(start + 5);
    }

    if (model.nextTime != null) {
      statement.bindString(start + 6, model.nextTime);
    } else {
      statement.bindNull(start + 6);
    }
    if (model.nextChannel != null) {
      statement.bindString(start + 7, model.nextChannel);
    } else {
      statement.bindNull(start + 7);
    }
    if (model.keyart != null) {
      statement.bindString(start + 8, model.keyart);
    } else {
      statement.bindNull(start + 8);
    }
    if (model.genre != null) {
      statement.bindString(start + 9, model.genre);
    } else {
      statement.bindNull(start + 9);
    }
    if (model.image != null) {
      statement.bindString(start + 10, model.image);
    } else {
      statement.bindNull(start + 10);
    }
    if (model.hotlistpath != null) {
      statement.bindString(start + 11, model.hotlistpath);
    } else {
      statement.bindNull(start + 11);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, Show model) {
    // Binds with no offset, which fits the insert query where asset_id is the first placeholder.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    // The eleven placeholders line up with the positions used in bindToInsertStatement; the column
    // list and that method must change together.
    return "INSERT INTO `Show`(`asset_id`,`key`,`info`,`title`,`classification`,`nextTime`,`nextChannel`,`keyart`,`genre`,`image`,`hotlistpath`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Uses the same text as the insert query, so a compiled statement binds the same way.
    return "INSERT INTO `Show`(`asset_id`,`key`,`info`,`title`,`classification`,`nextTime`,`nextChannel`,`keyart`,`genre`,`image`,`hotlistpath`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS leaves an existing table as it is, so columns added here later do not reach a
    // table that already exists. Every column is TEXT, and the classification enum goes through
    // the converter.
    return "CREATE TABLE IF NOT EXISTS `Show`(`asset_id` TEXT,`key` TEXT,`info` TEXT,`title` TEXT,`classification` TEXT,`nextTime` TEXT,`nextChannel` TEXT,`keyart` TEXT,`genre` TEXT,`image` TEXT,`hotlistpath` TEXT, PRIMARY KEY(`key`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, Show model) {
    // getColumnIndex returns -1 when the cursor lacks the column. Both a missing column and an SQL
    // NULL set the field to null and replace whatever the model held before.
    int indexasset_id = cursor.getColumnIndex("asset_id");
    if (indexasset_id != -1 && !cursor.isNull(indexasset_id)) {
      model.asset_id = cursor.getString(indexasset_id);
    } else {
      model.asset_id = null;
    }
    int indexkey = cursor.getColumnIndex("key");
    if (indexkey != -1 && !cursor.isNull(indexkey)) {
      model.key = cursor.getString(indexkey);
    } else {
      model.key = null;
    }
    int indexinfo = cursor.getColumnIndex("info");
    if (indexinfo != -1 && !cursor.isNull(indexinfo)) {
      model.info = cursor.getString(indexinfo);
    } else {
      model.info = null;
    }
    int indextitle = cursor.getColumnIndex("title");
    if (indextitle != -1 && !cursor.isNull(indextitle)) {
      model.title = cursor.getString(indextitle);
    } else {
      model.title = null;
    }
    int indexclassification = cursor.getColumnIndex("classification");
    if (indexclassification != -1 && !cursor.isNull(indexclassification)) {
      // The stored text is turned back into the enum by the same converter that wrote it.
      model.classification = classificationConverter.getModelValue(cursor.getString(indexclassification));
    } else {
      model.classification = null;
    }
    int indexnextTime = cursor.getColumnIndex("nextTime");
    if (indexnextTime != -1 && !cursor.isNull(indexnextTime)) {
      model.nextTime = cursor.getString(indexnextTime);
    } else {
      model.nextTime = null;
    }
    int indexnextChannel = cursor.getColumnIndex("nextChannel");
    if (indexnextChannel != -1 && !cursor.isNull(indexnextChannel)) {
      model.nextChannel = cursor.getString(indexnextChannel);
    } else {
      model.nextChannel = null;
    }
    int indexkeyart = cursor.getColumnIndex("keyart");
    if (indexkeyart != -1 && !cursor.isNull(indexkeyart)) {
      model.keyart = cursor.getString(indexkeyart);
    } else {
      model.keyart = null;
    }
    int indexgenre = cursor.getColumnIndex("genre");
    if (indexgenre != -1 && !cursor.isNull(indexgenre)) {
      model.genre = cursor.getString(indexgenre);
    } else {
      model.genre = null;
    }
    int indeximage = cursor.getColumnIndex("image");
    if (indeximage != -1 && !cursor.isNull(indeximage)) {
      model.image = cursor.getString(indeximage);
    } else {
      model.image = null;
    }
    int indexhotlistpath = cursor.getColumnIndex("hotlistpath");
    if (indexhotlistpath != -1 && !cursor.isNull(indexhotlistpath)) {
      model.hotlistpath = cursor.getString(indexhotlistpath);
    } else {
      model.hotlistpath = null;
    }
  }

  @Override
  public final boolean exists(Show model, DatabaseWrapper wrapper) {
    // Runs a COUNT query restricted to the model's primary key, and any count above zero means the
    // row exists.
    return new Select(Method.count()).from(Show.class)
    .where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(Show model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Only the key identifies a row, so two shows with the same key are treated as the same
    // record.
    clause.and(Show_Table.key.eq(model.key));
    return clause;
  }

  @Override
  public final Show newInstance() {
    return new Show();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Looks up a column by name; an unknown name throws IllegalArgumentException.
    return Show_Table.getProperty(name);
  }
}
