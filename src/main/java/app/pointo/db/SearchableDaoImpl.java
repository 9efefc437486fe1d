/*
 * Stores, updates, deletes and tag-searches recording rows in the searchable2 table through Room.
 * The constructor prepares one insert adapter and two reusable statements against the shared
 * database. addItem, updateStarred and deleteById each run one of them in its own transaction, and
 * each refuses to run inside a suspending transaction. searchByTags binds its argument once into a
 * query and hands it to a paging data source, which maps each page of rows into Recording objects
 * and invalidates itself when searchable2 changes.
 */
package app.pointo.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SearchableDaoImpl implements RecordingRepository {
  // The database that every adapter and statement below is bound to; all writes begin and end
  // their transactions on it.
  private final RoomDatabase database;

  // Writes one RecordingItem as a full row, binding its eleven values to the placeholders in
  // column order.
  private final EntityInsertionAdapter<RecordingItem> insertionAdapter;

  // Compiled once and reused: acquire hands out the shared statement and release returns it, so
  // each caller releases it in a finally block.
  private final androidx.room.SharedSQLiteStatement updateStarredStatement;

  // Reused delete-by-rowid statement, with the same acquire and release contract as
  // updateStarredStatement.
  private final androidx.room.SharedSQLiteStatement deleteStatement;

  public SearchableDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<RecordingItem>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a recording id of 0 into NULL, so SQLite assigns a fresh rowid. Any
        // other id, say 5, targets rowid 5, and OR REPLACE overwrites an existing row 5 instead of
        // failing.
        return "INSERT OR REPLACE INTO `Searchable2` (`rowid`,`name`,`image_path`,`recording_path`,`mood`,`starred`,`time_added`,`time_user`,`version`,`tags`,`starred_string`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, RecordingItem value) {
        stmt.bindLong(1, value.getRecordingId());
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.getImagePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImagePath());
        }
        if (value.getRecordingPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRecordingPath());
        }
        if (value.getMood() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMood());
        }
        // The primitive fields bind directly. Further down, getHeader fills the tags column and
        // getStarLabel fills the starred_string column.
        stmt.bindLong(6, value.getStarred());
        stmt.bindLong(7, value.timeAdded);
        stmt.bindLong(8, value.timeUser);
        stmt.bindLong(9, value.version);
        if (value.getHeader() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getHeader());
        }
        if (value.getStarLabel() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getStarLabel());
        }
      }
    };
    this.updateStarredStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE searchable2 SET starred_string=?, starred=? WHERE rowid=?";
        return _query;
      }
    };
    this.deleteStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM searchable2 WHERE rowid=?";
        return _query;
      }
    };
  }

  @Override
  public void addItem(RecordingItem item) {
    // Fails fast if the calling thread is inside a suspending transaction, which this blocking
    // call must not join.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(item);
      // Reached only when the insert returned normally; without it, endTransaction rolls the
      // insert back instead of committing it.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateStarred(long id, long starred, String starredString) {
    database.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction opens, and the release in the finally
    // returns it even when the update throws.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = updateStarredStatement.acquire();
    // Parameters follow the SQL order: starred_string, then starred, then rowid. For example,
    // updateStarred(7, 1, "yes") sets row 7's starred_string to yes and its starred to 1.
    if (starredString == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, starredString);
    }
    _stmt.bindLong(2, starred);
    _stmt.bindLong(3, id);
    database.beginTransaction();
    try {
      // Updates zero rows, without error, when no row has that rowid.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateStarredStatement.release(_stmt);
    }
  }

  @Override
  public void deleteById(long id) {
    database.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteStatement.acquire();
    _stmt.bindLong(1, id);
    database.beginTransaction();
    try {
      // Deleting a rowid that does not exist changes nothing and raises no error.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteStatement.release(_stmt);
    }
  }

  @Override
  public androidx.paging.DataSource.Factory<Integer, Recording> searchByTags(String arg) {
    // Searchable2 has no geolocation, duration, thumbnail or sync columns; the query fills them with constants.
    final String _sql = "SELECT s.rowid as id, s.name, s.recording_path, s.image_path, s.mood, s.starred, s.time_added, s.time_user, s.version, ' ' as geolocation_label, 0 as duration, NULL as thumbnail,0 as sync, 0 as sync_recording, 0 as sync_image, 0 as time_modified  FROM searchable2 s WHERE s.tags MATCH ? ORDER BY s.time_added DESC";
     final int _argsCount = 1;
    // This query object is acquired once and shared by every data source the factory creates, so
    // the bound search term stays fixed for the factory's lifetime.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argsCount);
    if (arg == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, arg);
    }
    return new androidx.paging.DataSource.Factory<Integer, Recording>() {
      public androidx.room.paging.LimitOffsetDataSource<Recording> createDataSource() {
        // Naming searchable2 makes the source watch that table. The false flag means pages are not
        // read inside a transaction. Pages come from LIMIT and OFFSET applied to the query, newest
        // time_added first.
        return new androidx.room.paging.LimitOffsetDataSource<Recording>(database, _statement, false, "searchable2") {
          @Override
          protected List<Recording> convertRows(Cursor cursor) {
            // Indices are looked up by alias, so the column order in the SELECT does not matter; a
            // missing alias throws.
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfRecordingPath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "recording_path");
            final int _cursorIndexOfImagePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "image_path");
            final int _cursorIndexOfMood = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "mood");
            final int _cursorIndexOfStarred = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "starred");
            final int _cursorIndexOfTimeAdded = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "time_added");
            final int _cursorIndexOfTimeUser = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "time_user");
            final int _cursorIndexOfVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "version");
            // From here on, the index variables hold the constant columns in order:
            // geolocation_label, duration, thumbnail, sync, sync_recording, sync_image and
            // time_modified.
            final int _cursorIndexOfTags = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_label");
            final int _cursorIndexOfStarredString = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            final int _cursorIndexOfTaggedmood = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "thumbnail");
            final int _cursorIndexOfTaggedstar = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "sync");
            final int _cursorIndexOfTaggedtag = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "sync_recording");
            final int _cursorIndexOfTaggedtime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "sync_image");
            final int _cursorIndexOftaggedTagCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "time_modified");
            // Sized to the number of rows in this page's cursor.
            final List<Recording> _result = new ArrayList<Recording>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Recording _item;
              _item = new Recording();
              final Integer _tmpRowid;
              // Only rowid is null-checked, because storageType takes an Integer; the other
              // columns are copied as primitives or strings.
              if (cursor.isNull(_cursorIndexOfId)) {
                _tmpRowid = null;
              } else {
                _tmpRowid = cursor.getInt(_cursorIndexOfId);
              }
              // Columns are assigned to Recording fields in this order: rowid to storageType, name
              // to uid, starred to rotation, time_added to startTime, time_user to endTime, and
              // version to schemaVersion.
              _item.storageType = _tmpRowid;
              final String _tmpName;
              _tmpName = cursor.getString(_cursorIndexOfName);
              _item.uid = _tmpName;
              final String _tmpPath;
              _tmpPath = cursor.getString(_cursorIndexOfRecordingPath);
              _item.setAudioFileName( _tmpPath);
              final String  _tmpImagePath;
              _tmpImagePath = cursor.getString(_cursorIndexOfImagePath);
              _item.setImageFileName( _tmpImagePath);
              final String _tmpMood;
              _tmpMood = cursor.getString(_cursorIndexOfMood);
              _item.mood = _tmpMood;
              final int _tmpStarred;
              _tmpStarred = cursor.getInt(_cursorIndexOfStarred);
              _item.rotation = _tmpStarred;
              final long _tmpTimeAdded;
              _tmpTimeAdded = cursor.getLong(_cursorIndexOfTimeAdded);
              _item.startTime = _tmpTimeAdded;
              final long _tmpTimeUser;
              _tmpTimeUser = cursor.getLong(_cursorIndexOfTimeUser);
              _item.endTime = _tmpTimeUser;
              final int _tmpVersion;
              _tmpVersion = cursor.getInt(_cursorIndexOfVersion);
              _item.schemaVersion = _tmpVersion;
              final String _tmpTags;
              // The constant columns fill the remaining fields: notes gets the single-space label,
              // thumbnail gets null, and size, synced, length, playCount and updatedAt get 0.
              _tmpTags = cursor.getString(_cursorIndexOfTags);
              _item.notes =  _tmpTags;
              final int _tmpDuration;
              _tmpDuration = cursor.getInt(_cursorIndexOfStarredString);
              _item.size = _tmpDuration;
              final byte[] _tmpThumbnail;
              _tmpThumbnail = cursor.getBlob(_cursorIndexOfTaggedmood);
              _item.thumbnail = _tmpThumbnail;
              final int _tmpSync;
              _tmpSync = cursor.getInt(_cursorIndexOfTaggedstar);
              _item.synced = _tmpSync;
              final int _tmpSyncRecording;
              _tmpSyncRecording = cursor.getInt(_cursorIndexOfTaggedtag);
              _item.length = _tmpSyncRecording;
              final int _tmpSyncImage;
              _tmpSyncImage = cursor.getInt(_cursorIndexOfTaggedtime);
              _item.playCount = _tmpSyncImage;
              final long _tmpTimeModified;
              _tmpTimeModified = cursor.getLong(_cursorIndexOftaggedTagCount);
              _item.updatedAt = _tmpTimeModified;
              _result.add(_item);
            }
            return _result;
          }
        };
      }

      // Paging calls create, which delegates so that each call yields a fresh source over the same
      // bound query.
      @Override
      public androidx.paging.DataSource<Integer, Recording> create() {
        return createDataSource();
      }
    };
  }
}
