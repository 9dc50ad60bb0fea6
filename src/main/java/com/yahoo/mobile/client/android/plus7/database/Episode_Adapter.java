/*
 * Maps Episode objects to and from the SQLite `Episode` table through DBFlow's ModelAdapter.
 * Writes go through bindToInsertValues, which fills ContentValues keyed by column name, or through
 * bindToInsertStatement, which fills the positional placeholders of the INSERT query. Reads go
 * through loadFromCursor. The classification field passes through one shared converter in both
 * directions, and every other field maps directly to a TEXT, INTEGER or REAL column. Column order
 * is fixed by the INSERT query and must match both the binding positions and Episode_Table's
 * property list, while rows are identified by id alone.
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

public final class Episode_Adapter extends ModelAdapter<Episode> {
  /**
   * One converter instance is reused by every bind and load call to turn a Classification into its
   * stored string and back again.
   */
  private final Classification.ClassificationConverter classificationConverter = new Classification.ClassificationConverter();

  public Episode_Adapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Episode> getModelClass() {
    return Episode.class;
  }

  @Override
  public final String getTableName() {
    // The name is quoted with backticks, the same way as in the SQL strings below.
    return "`Episode`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return Episode_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Episode model) {
    if (model.id != null) {
      values.put(Episode_Table.id.getCursorKey(), model.id);
    } else {
      values.putNull(Episode_Table.id.getCursorKey());
    }
    if (model.showName != null) {
      values.put(Episode_Table.showName.getCursorKey(), model.showName);
    } else {
      values.putNull(Episode_Table.showName.getCursorKey());
    }
    if (model.episodeNo != null) {
      values.put(Episode_Table.episodeNo.getCursorKey(), model.episodeNo);
    } else {
      values.putNull(Episode_Table.episodeNo.getCursorKey());
    }
    if (model.headline != null) {
      values.put(Episode_Table.headline.getCursorKey(), model.headline);
    } else {
      values.putNull(Episode_Table.headline.getCursorKey());
    }
    if (model.episodeAbstract != null) {
      values.put(Episode_Table.episodeAbstract.getCursorKey(), model.episodeAbstract);
    } else {
      values.putNull(Episode_Table.episodeAbstract.getCursorKey());
    }
    values.put(Episode_Table.expires.getCursorKey(), model.expires);
    values.put(Episode_Table.published.getCursorKey(), model.published);
    if (model.showId != null) {
      values.put(Episode_Table.showId.getCursorKey(), model.showId);
    } else {
      values.putNull(Episode_Table.showId.getCursorKey());
    }
    if (model.url != null) {
      values.put(Episode_Table.url.getCursorKey(), model.url);
    } else {
      values.putNull(Episode_Table.url.getCursorKey());
    }
    if (model.image != null) {
      values.put(Episode_Table.image.getCursorKey(), model.image);
    } else {
      values.putNull(Episode_Table.image.getCursorKey());
    }
    values.put(Episode_Table.duration.getCursorKey(), model.duration);
    if (model.bcid != null) {
      values.put(Episode_Table.bcid.getCursorKey(), model.bcid);
    } else {
      values.putNull(Episode_Table.bcid.getCursorKey());
    }
    // The value is converted before the null test, so a null field and a converter result of null
    // both store NULL.
    final String refclassification = model.classification != null ? classificationConverter.getDBValue(model.classification) : null;
    if (refclassification != null) {
      values.put(Episode_Table.classification.getCursorKey(), refclassification);
    } else {
      values.putNull(Episode_Table.classification.getCursorKey());
    }
    if (model.category != null) {
      values.put(Episode_Table.category.getCursorKey(), model.category);
    } else {
      values.putNull(Episode_Table.category.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, Episode model) {
    // ContentValues for updates are built exactly like those for inserts, including the id column.
    bindToInsertValues(values, model);
  }

  /**
   * Binds placeholders start+1 through start+14 in the column order of getInsertStatementQuery, so
   * shifting any index would write a value into the wrong column. For example, with start 0 (as
   * bindToStatement passes), url goes to placeholder 9, which is the ninth listed column.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Episode model,
      int start) {
    if (model.id != null) {
      statement.bindString(start + 1, model.id);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.showName != null) {
      statement.bindString(start + 2, model.showName);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.episodeNo != null) {
      statement.bindString(start + 3, model.episodeNo);
    } else {
      statement.bindNull(start + 3);
    }
    if (model.headline != null) {
      statement.bindString(start + 4, model.headline);
    } else {
      statement.bindNull(start + 4);
    }
    if (model.episodeAbstract != null) {
      statement.bindString(start + 5, model.episodeAbstract);
    } else {
      statement.bindNull(start + 5);
    }
    statement.bindLong(start + 6, model.expires);
    statement.bindLong(start + 7, model.published);
    if (model.showId != null) {
      statement.bindString(start + 8, model.showId);
    } else {
      statement.bindNull(start + 8);
    }
    if (model.url != null) {
      statement.bindString(start + 9, model.url);
    } else {
      statement.bindNull(start + 9);
    }
    if (model.image != null) {
      statement.bindString(start + 10, model.image);
    } else {
      statement.bindNull(start + 10);
    }
    // duration is bound as a double to match the REAL column type.
    statement.bindDouble(start + 11, model.duration);
    if (model.bcid != null) {
      statement.bindString(start + 12, model.bcid);
    } else {
      statement.bindNull(start + 12);
    }
    final String refclassification = model.classification != null ? classificationConverter.getDBValue(model.classification) : null;
    if (refclassification != null) {
      statement.bindString(start + 13, refclassification);
    } else {
      statement.bindNull(start + 13);
    }
    if (model.category != null) {
      statement.bindString(start + 14, model.category);
    } else {
      statement.bindNull(start + 14);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, Episode model) {
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    // Fourteen columns and fourteen placeholders. Adding a column means changing this string, the
    // compiled query, both bind methods, loadFromCursor, the creation query and Episode_Table
    // together.
    return "INSERT INTO `Episode`(`id`,`showName`,`episodeNo`,`headline`,`episodeAbstract`,`expires`,`published`,`showId`,`url`,`image`,`duration`,`bcid`,`classification`,`category`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Same text as the insert query, so the same placeholder positions from bindToInsertStatement
    // apply to compiled statements.
    return "INSERT INTO `Episode`(`id`,`showName`,`episodeNo`,`headline`,`episodeAbstract`,`expires`,`published`,`showId`,`url`,`image`,`duration`,`bcid`,`classification`,`category`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS leaves an already existing table unchanged, so columns added later reach older
    // databases only through migrations such as PLUS7Database.Migration2.
    return "CREATE TABLE IF NOT EXISTS `Episode`(`id` TEXT,`showName` TEXT,`episodeNo` TEXT,`headline` TEXT,`episodeAbstract` TEXT,`expires` INTEGER,`published` INTEGER,`showId` TEXT,`url` TEXT,`image` TEXT,`duration` REAL,`bcid` TEXT,`classification` TEXT,`category` TEXT, PRIMARY KEY(`id`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, Episode model) {
    int index_id = cursor.getColumnIndex("id");
    if (index_id != -1 && !cursor.isNull(index_id)) {
      model.id = cursor.getString(index_id);
    } else {
      model.id = null;
    }
    int index_showName = cursor.getColumnIndex("showName");
    if (index_showName != -1 && !cursor.isNull(index_showName)) {
      model.showName = cursor.getString(index_showName);
    } else {
      model.showName = null;
    }
    int index_episodeNo = cursor.getColumnIndex("episodeNo");
    if (index_episodeNo != -1 && !cursor.isNull(index_episodeNo)) {
      model.episodeNo = cursor.getString(index_episodeNo);
    } else {
      model.episodeNo = null;
    }
    int index_headline = cursor.getColumnIndex("headline");
    if (index_headline != -1 && !cursor.isNull(index_headline)) {
      model.headline = cursor.getString(index_headline);
    } else {
      model.headline = null;
    }
    int index_episodeAbstract = cursor.getColumnIndex("episodeAbstract");
    if (index_episodeAbstract != -1 && !cursor.isNull(index_episodeAbstract)) {
      model.episodeAbstract = cursor.getString(index_episodeAbstract);
    } else {
      model.episodeAbstract = null;
    }
    int index_expires = cursor.getColumnIndex("expires");
    if (index_expires != -1 && !cursor.isNull(index_expires)) {
      model.expires = cursor.getLong(index_expires);
    } else {
      model.expires = 0;
    }
    int index_published = cursor.getColumnIndex("published");
    if (index_published != -1 && !cursor.isNull(index_published)) {
      model.published = cursor.getLong(index_published);
    } else {
      model.published = 0;
    }
    int index_showId = cursor.getColumnIndex("showId");
    if (index_showId != -1 && !cursor.isNull(index_showId)) {
      model.showId = cursor.getString(index_showId);
    } else {
      model.showId = null;
    }
    int index_url = cursor.getColumnIndex("url");
    if (index_url != -1 && !cursor.isNull(index_url)) {
      model.url = cursor.getString(index_url);
    } else {
      model.url = null;
    }
    int index_image = cursor.getColumnIndex("image");
    if (index_image != -1 && !cursor.isNull(index_image)) {
      model.image = cursor.getString(index_image);
    } else {
      model.image = null;
    }
    int index_duration = cursor.getColumnIndex("duration");
    if (index_duration != -1 && !cursor.isNull(index_duration)) {
      model.duration = cursor.getDouble(index_duration);
    } else {
      model.duration = 0;
    }
    int index_bcid = cursor.getColumnIndex("bcid");
    if (index_bcid != -1 && !cursor.isNull(index_bcid)) {
      model.bcid = cursor.getString(index_bcid);
    } else {
      model.bcid = null;
    }
    int index_classification = cursor.getColumnIndex("classification");
    if (index_classification != -1 && !cursor.isNull(index_classification)) {
      // The stored string is turned back into a Classification by the same converter that wrote
      // it.
      model.classification = classificationConverter.getModelValue(cursor.getString(index_classification));
    } else {
      model.classification = null;
    }
    int index_category = cursor.getColumnIndex("category");
    if (index_category != -1 && !cursor.isNull(index_category)) {
      model.category = cursor.getString(index_category);
    } else {
      model.category = null;
    }
  }

  @Override
  public final boolean exists(Episode model, DatabaseWrapper wrapper) {
    // Runs a COUNT over rows that match the primary key clause, and returns true for one or more
    // matches.
    return new Select(Method.count()).from(Episode.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(Episode model) {
    // Only id takes part, so two Episodes with equal ids but different other fields match the same
    // row here and in exists.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(Episode_Table.id.eq(model.id));
    return clause;
  }

  @Override
  public final Episode newInstance() {
    // Gives the loader an empty Episode to fill through loadFromCursor.
    return new Episode();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Delegates to Episode_Table, which throws IllegalArgumentException for a name outside the 14
    // columns.
    return Episode_Table.getProperty(name);
  }
}
