/*
 * Maps Genre objects to the single-column `Genre` table, where the genre string is both the only
 * value and the primary key. Writes bind that value either into ContentValues or into the single
 * placeholder of the INSERT. Reads copy it back from a cursor, and exists counts rows holding the
 * same genre.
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

public final class Genre_Adapter extends ModelAdapter<Genre> {
  public Genre_Adapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Genre> getModelClass() {
    return Genre.class;
  }

  @Override
  public final String getTableName() {
    return "`Genre`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return Genre_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Genre model) {
    // A null genre is written as an explicit NULL entry rather than left out.
    if (model.genre != null) {
      values.put(Genre_Table.genre.getCursorKey(), model.genre);
    } else {
      values.putNull(Genre_Table.genre.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, Genre model) {
    bindToInsertValues(values, model);
  }

  /**
   * bindToStatement passes start 0, so the value lands in placeholder 1, the only one in the
   * INSERT query.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Genre model,
      int start) {
    if (model.genre != null) {
      statement.bindString(start + 1, model.genre);
    } else {
      statement.bindNull(start + 1);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, Genre model) {
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `Genre`(`genre`) VALUES (?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Genre`(`genre`) VALUES (?)";
  }

  @Override
  public final String getCreationQuery() {
    // genre is the primary key, so each non-null genre string can appear at most once, and
    // inserting one already present violates the key.
    return "CREATE TABLE IF NOT EXISTS `Genre`(`genre` TEXT, PRIMARY KEY(`genre`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, Genre model) {
    // A missing column (index -1) or a NULL value sets genre to null.
    int index_genre = cursor.getColumnIndex("genre");
    if (index_genre != -1 && !cursor.isNull(index_genre)) {
      model.genre = cursor.getString(index_genre);
    } else {
      model.genre = null;
    }
  }

  @Override
  public final boolean exists(Genre model, DatabaseWrapper wrapper) {
    // Because the only column is also the key, this works as a membership test for the genre
    // string.
    return new Select(Method.count()).from(Genre.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(Genre model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(Genre_Table.genre.eq(model.genre));
    return clause;
  }

  @Override
  public final Genre newInstance() {
    return new Genre();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    return Genre_Table.getProperty(name);
  }
}
