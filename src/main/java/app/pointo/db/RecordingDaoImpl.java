/*
 * Reads and writes rows of the recordings table as Recording objects through Room. The constructor
 * builds an insertion adapter, an update adapter, a deletion adapter and several shared statements
 * on the one RoomDatabase. Each write method runs one of these inside its own transaction, and it
 * acquires and releases a shared statement around that transaction. The statements that change
 * starred or a path set sync to 1 along with time_modified, markAllForSync flags every row,
 * clearSyncFlags resets one row, and getAll returns the rows still flagged. Read methods map each
 * column onto a Recording field by name, and the LiveData and paging results rerun their query
 * when the recordings table changes.
 */
package app.pointo.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class RecordingDaoImpl implements RecordingDao {
  /**
   * The one database handle passed in. Adapters, shared statements, transactions and LiveData
   * tracking all go through it, so writes made here are seen by the observing queries built on the
   * same handle.
   */
  private final RoomDatabase __db;

  /**
   * Builds the INSERT used by insert() and binds all sixteen columns from a Recording in the order
   * its SQL lists them.
   */
  private final EntityInsertionAdapter<Recording> __insertionAdapterOfRecording;

  /**
   * Rewrites all sixteen columns of an existing row, matched by id. It is used by update().
   */
  private final EntityDeletionOrUpdateAdapter<Recording> __updateAdapterOfRecording;

  /**
   * Deletes the one row whose id matches. It is used by delete().
   */
  private final EntityDeletionOrUpdateAdapter<Recording> __deletionAdapterOfRecording;

  /**
   * Each shared statement below lends out its compiled SQL through acquire. The caller must
   * release it afterwards so that a later call can reuse it.
   */
  private final androidx.room.SharedSQLiteStatement __preparedStmtOfUpdateStarred;

  /**
   * Changes image_path on one row and flags both the row and its image for sync.
   */
  private final androidx.room.SharedSQLiteStatement __preparedStmtOfUpdateImagePath;

  /**
   * Changes recording_path on one row. Unlike the image statement, it leaves sync_image as it is.
   */
  private final androidx.room.SharedSQLiteStatement __preparedStmtOfUpdateRecordingPath;

  /**
   * Resets sync and sync_image on one row. It leaves time_modified and sync_recording as they are.
   */
  private final androidx.room.SharedSQLiteStatement __preparedStmtOfClearSyncFlags;

  /**
   * Takes no parameters and touches every row, unlike the other shared statements, which each
   * match one id.
   */
  private final androidx.room.SharedSQLiteStatement __preparedStmtOfMarkAllForSync;

  /**
   * Deletes rows that have an audio path of two or more characters but a duration of zero or less.
   */
  private final androidx.room.SharedSQLiteStatement __preparedStmtOfRemoveStale;

  /**
   * Nothing touches the database here. Each adapter and shared statement calls createQuery and
   * compiles its SQL only when it is first acquired.
   */
  public RecordingDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecording = new EntityInsertionAdapter<Recording>(__db) {
      @Override
      public String createQuery() {
        // OR FAIL makes a constraint conflict stop the statement with an error instead of
        // replacing the row. The error reaches insert() as an exception, and the transaction there
        // is then rolled back because it was never marked successful.
        return "INSERT OR FAIL INTO `recordings` (`id`,`name`,`recording_path`,`image_path`,`geolocation_label`,`duration`,`starred`,`time_added`,`time_user`,`thumbnail`,`version`,`mood`,`sync`,`sync_image`,`sync_recording`,`time_modified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Recording value) {
        // Object fields that may be null are bound as SQL NULL. The fields bound with bindLong and
        // no null check always give a number, so those columns are never written as NULL.
        if (value.storageType == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.storageType.intValue());
        }
        if (value.uid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uid);
        }
        if (value.getAudioFileName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAudioFileName());
        }
        if (value.getImageFileName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageFileName());
        }
        if (value.notes == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.notes);
        }
        stmt.bindLong(6, value.size);
        stmt.bindLong(7, value.rotation);
        stmt.bindLong(8, value.startTime);
        stmt.bindLong(9, value.endTime);
        if (value.thumbnail == null) {
          stmt.bindNull(10);
        } else {
          // The thumbnail bytes are stored as a BLOB in the row itself.
          stmt.bindBlob(10, value.thumbnail);
        }
        stmt.bindLong(11, value.schemaVersion);
        if (value.mood == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.mood);
        }
        // synced, playCount and length fill the sync, sync_image and sync_recording flags, so a
        // new row carries whatever flag values the object holds.
        stmt.bindLong(13, value.synced);
        stmt.bindLong(14, value.playCount);
        stmt.bindLong(15, value.length);
        stmt.bindLong(16, value.updatedAt);
      }
    };
    this.__updateAdapterOfRecording = new EntityDeletionOrUpdateAdapter<Recording>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT undoes only this statement on a constraint conflict and raises an error. id is
        // set to the same value it is matched on, because both come from storageType.
        return "UPDATE OR ABORT `recordings` SET `id` = ?,`name` = ?,`recording_path` = ?,`image_path` = ?,`geolocation_label` = ?,`duration` = ?,`starred` = ?,`time_added` = ?,`time_user` = ?,`thumbnail` = ?,`version` = ?,`mood` = ?,`sync` = ?,`sync_image` = ?,`sync_recording` = ?,`time_modified` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Recording value) {
        if (value.storageType == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.storageType.intValue());
        }
        if (value.uid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uid);
        }
        if (value.getAudioFileName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAudioFileName());
        }
        if (value.getImageFileName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageFileName());
        }
        if (value.notes == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.notes);
        }
        stmt.bindLong(6, value.size);
        stmt.bindLong(7, value.rotation);
        stmt.bindLong(8, value.startTime);
        stmt.bindLong(9, value.endTime);
        if (value.thumbnail == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindBlob(10, value.thumbnail);
        }
        stmt.bindLong(11, value.schemaVersion);
        if (value.mood == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.mood);
        }
        stmt.bindLong(13, value.synced);
        stmt.bindLong(14, value.playCount);
        stmt.bindLong(15, value.length);
        stmt.bindLong(16, value.updatedAt);
        // The seventeenth parameter is the key for WHERE id = ?, so a row is found and rewritten
        // under its own id. When storageType is null, id = NULL matches no row and nothing
        // changes.
        if (value.storageType == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.storageType.intValue());
        }
      }
    };
    this.__deletionAdapterOfRecording = new EntityDeletionOrUpdateAdapter<Recording>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `recordings` WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Recording value) {
        // Only the key is bound. When storageType is null, id = NULL matches no row, so the delete
        // removes nothing and raises no error.
        if (value.storageType == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.storageType.intValue());
        }
      }
    };
    this.__preparedStmtOfUpdateStarred = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // sync is set to the constant 1 in the SQL, so only three values are bound: starred,
        // time_modified and the id. == is SQLite's equality operator, the same as =.
        return " UPDATE recordings SET starred=?,sync=1,time_modified =? WHERE id==?";
      }
    };
    this.__preparedStmtOfUpdateImagePath = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Besides the new path and time, both sync and sync_image become 1.
        return " UPDATE recordings SET image_path=?,time_modified = ?,sync = 1,sync_image = 1  WHERE id==?";
      }
    };
    this.__preparedStmtOfUpdateRecordingPath = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return " UPDATE recordings SET recording_path=?,time_modified = ?,sync = 1   WHERE id==?";
      }
    };
    this.__preparedStmtOfClearSyncFlags = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Setting the flags to 0 takes the row out of the sync > 0 selection that getAll uses.
        return " UPDATE recordings SET sync = 0,sync_image = 0  WHERE id==?";
      }
    };
    this.__preparedStmtOfMarkAllForSync = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, every row in the table is flagged, including rows already flagged.
        return " UPDATE recordings SET sync = 1,sync_image = 1";
      }
    };
    // A row whose recording_path is NULL or shorter than two characters is kept, whatever its
    // duration.
    this.__preparedStmtOfRemoveStale = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same test for audio as countActive.
        return "DELETE FROM recordings WHERE recording_path IS NOT NULL AND LENGTH(recording_path) > 1 AND duration <= 0";
      }
    };
  }

  @Override
  public long insert(final Recording task) {
    // This rejects calls made from inside a suspending Room transaction. Every method here that
    // runs its SQL at once checks it before touching the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // setTransactionSuccessful is reached only when the write returns normally. endTransaction
    // sits in the finally block, so it also runs after a failed write. delete and update follow
    // the same order.
    try {
      // insertAndReturnId returns the row id SQLite gives the new row.
      long _result = __insertionAdapterOfRecording.insertAndReturnId(task);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Recording recordings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The delete runs once for this Recording. If its id matches no row, the call still
      // completes and the transaction commits.
      __deletionAdapterOfRecording.handle(recordings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Recording recordings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every column is overwritten from the object. Fields left unset on the Recording replace
      // the stored values, including the sync flags and time_modified.
      __updateAdapterOfRecording.handle(recordings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Sets the starred value of one recording and flags it for sync.
  @Override
  public void updateStarred(int id, int starred, long userTime) {
    // The statement is bound before beginTransaction and handed back after endTransaction in the
    // finally block, so it is returned even when execution throws.
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStarred.acquire();
    int _argIndex = 1;
    // Bind order follows the ? order in the SQL: starred goes to starred, userTime to time_modified
    // and id to the WHERE clause.
    _stmt.bindLong(_argIndex, starred);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userTime);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The count of changed rows is not checked, so an id that matches no row leaves the table
      // unchanged and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStarred.release(_stmt);
    }
  }

  // Sets the image path of one recording and flags it and its image for sync.
  @Override
  public void updateImagePath(int id, String name, long userTime) {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfUpdateImagePath.acquire();
    int _argIndex = 1;
    // A null name is bound as NULL. That clears image_path while the row and its image are still
    // flagged for sync.
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userTime);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // As in updateStarred, an id that matches no row goes unreported.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateImagePath.release(_stmt);
    }
  }

  // Clears the sync flags of the recording with the given id.
  @Override
  public void clearSyncFlags(long id) {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfClearSyncFlags.acquire();
    int _argIndex = 1;
    // If no row has that id, nothing changes.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The row leaves getAll's result until a statement that sets sync to 1 runs on it again.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearSyncFlags.release(_stmt);
    }
  }

  // Flags every recording and its image for sync.
  @Override
  public void markAllForSync() {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllForSync.acquire();
    __db.beginTransaction();
    try {
      // After this, getAll returns every row of the table.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkAllForSync.release(_stmt);
    }
  }

  @Override
  public void removeStale() {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfRemoveStale.acquire();
    __db.beginTransaction();
    try {
      // The delete runs inside one transaction, so either all matching rows go or, if the
      // statement fails, none do.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveStale.release(_stmt);
    }
  }

  // time_added of the oldest recording, or 0 when there is none.
  @Override
  public long getOldestTimeAdded() {
    // Sorting ascending and keeping one row gives the smallest time_added. With rows added at 300
    // and 100, the result is 100.
    final String _sql = "SELECT time_added FROM recordings ORDER BY time_added ASC LIMIT 1";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      // release hands the query object back to Room's pool, so it must not be used after this.
      _statement.release();
    }
  }

  @Override
  public Recording findById(int id) {
    // Returns null when no row has the id.
    final String _sql = "SELECT * FROM recordings WHERE id == ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name, so they do not depend on the column order SELECT *
      // returns. getColumnIndexOrThrow fails if any of these columns is missing.
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Reads use the same column-to-field pairing as the insertion adapter's bind, so a value
      // written through insert comes back in the same field.
      final int _cursorIndexOfUid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRecordingPathKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "recording_path");
      final int _cursorIndexOfImagePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
      final int _cursorIndexOfNotes = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "geolocation_label");
      final int _cursorIndexOfSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfRotation = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "starred");
      final int _cursorIndexOfStartTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "time_added");
      final int _cursorIndexOfEndTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "time_user");
      final int _cursorIndexOfThumbnail = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfSchemaVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfMood = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "mood");
      final int _cursorIndexOfSynced = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
      final int _cursorIndexOfPlayCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sync_image");
      final int _cursorIndexOfLength = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sync_recording");
      final int _cursorIndexOfUpdatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "time_modified");
      final Recording _result;
      // moveToFirst is false on an empty result, which leads to null. Only the first row is read.
      if (_cursor.moveToFirst()) {
        _result = new Recording();
        // storageType becomes null only when the stored id is NULL. Otherwise the value is boxed
        // into it.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.storageType = null;
        } else {
          _result.storageType = _cursor.getInt(_cursorIndexOfId);
        }
        // getString and getBlob return null for NULL columns, so name, the paths, notes, thumbnail
        // and mood can come back as null.
        _result.uid = _cursor.getString(_cursorIndexOfUid);
        _result.setAudioFileName(_cursor.getString(_cursorIndexOfRecordingPathKey));
        _result.setImageFileName(_cursor.getString(_cursorIndexOfImagePath));
        _result.notes = _cursor.getString(_cursorIndexOfNotes);
        _result.size = _cursor.getInt(_cursorIndexOfSize);
        _result.rotation = _cursor.getInt(_cursorIndexOfRotation);
        _result.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _result.endTime = _cursor.getLong(_cursorIndexOfEndTime);
        _result.thumbnail = _cursor.getBlob(_cursorIndexOfThumbnail);
        _result.schemaVersion = _cursor.getInt(_cursorIndexOfSchemaVersion);
        _result.mood = _cursor.getString(_cursorIndexOfMood);
        _result.synced = _cursor.getInt(_cursorIndexOfSynced);
        _result.playCount = _cursor.getInt(_cursorIndexOfPlayCount);
        _result.length = _cursor.getInt(_cursorIndexOfLength);
        _result.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<Recording> observeById(int id) {
    final String _sql = "SELECT * FROM recordings WHERE id == ?";
    // The bound query is built once here and reused by every rerun below, so it cannot be released
    // after the first run.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // createLiveData reruns call() on a background thread each time the recordings table changes
    // while the LiveData is observed. It then delivers the new Recording, or null once the row is
    // gone.
    return __db.getInvalidationTracker().createLiveData(new String[]{"recordings"}, false, new Callable<Recording>() {
      @Override
      public Recording call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfRecordingPathKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "recording_path");
          final int _cursorIndexOfImagePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
          final int _cursorIndexOfNotes = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "geolocation_label");
          final int _cursorIndexOfSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfRotation = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "starred");
          final int _cursorIndexOfStartTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "time_added");
          final int _cursorIndexOfEndTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "time_user");
          final int _cursorIndexOfThumbnail = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfSchemaVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfMood = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "mood");
          final int _cursorIndexOfSynced = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
          final int _cursorIndexOfPlayCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sync_image");
          final int _cursorIndexOfLength = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sync_recording");
          final int _cursorIndexOfUpdatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "time_modified");
          final Recording _result;
          // The same pairing and null handling as findById apply to each rerun.
          if (_cursor.moveToFirst()) {
            _result = new Recording();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _result.storageType = null;
            } else {
              _result.storageType = _cursor.getInt(_cursorIndexOfId);
            }
            _result.uid = _cursor.getString(_cursorIndexOfUid);
            _result.setAudioFileName(_cursor.getString(_cursorIndexOfRecordingPathKey));
            _result.setImageFileName(_cursor.getString(_cursorIndexOfImagePath));
            _result.notes = _cursor.getString(_cursorIndexOfNotes);
            _result.size = _cursor.getInt(_cursorIndexOfSize);
            _result.rotation = _cursor.getInt(_cursorIndexOfRotation);
            _result.startTime = _cursor.getLong(_cursorIndexOfStartTime);
            _result.endTime = _cursor.getLong(_cursorIndexOfEndTime);
            _result.thumbnail = _cursor.getBlob(_cursorIndexOfThumbnail);
            _result.schemaVersion = _cursor.getInt(_cursorIndexOfSchemaVersion);
            _result.mood = _cursor.getString(_cursorIndexOfMood);
            _result.synced = _cursor.getInt(_cursorIndexOfSynced);
            _result.playCount = _cursor.getInt(_cursorIndexOfPlayCount);
            _result.length = _cursor.getInt(_cursorIndexOfLength);
            _result.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The shared query goes back to the pool only when this Callable is garbage-collected, since
      // the LiveData may rerun it any number of times before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Recording> findRange(int after, int range) {
    // The first two parameters multiply, so the query skips every id up to after*range and returns
    // at most range rows in id order. For after 2 and range 10, it returns up to 10 rows with id
    // 21 or higher. Gaps in ids can pull in rows from further on.
    final String _sql = "SELECT * FROM recordings WHERE id > ?*? ORDER BY id LIMIT ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // The ints are bound as longs, so SQLite computes after*range in 64 bits, and any product of
    // two ints fits.
    _statement.bindLong(_argIndex, after);
    _argIndex = 2;
    _statement.bindLong(_argIndex, range);
    _argIndex = 3;
    // range is bound twice, once as the multiplier and once as the LIMIT.
    _statement.bindLong(_argIndex, range);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRecordingPathKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "recording_path");
      final int _cursorIndexOfImagePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
      final int _cursorIndexOfNotes = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "geolocation_label");
      final int _cursorIndexOfSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfRotation = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "starred");
      final int _cursorIndexOfStartTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "time_added");
      final int _cursorIndexOfEndTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "time_user");
      final int _cursorIndexOfThumbnail = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfSchemaVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfMood = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "mood");
      final int _cursorIndexOfSynced = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
      final int _cursorIndexOfPlayCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sync_image");
      final int _cursorIndexOfLength = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sync_recording");
      final int _cursorIndexOfUpdatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "time_modified");
      // getCount gives the number of rows, so the list never needs to grow.
      final List<Recording> _result = new ArrayList<Recording>(_cursor.getCount());
      // An empty result gives an empty list, never null.
      while(_cursor.moveToNext()) {
        final Recording _item;
        _item = new Recording();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.storageType = null;
        } else {
          _item.storageType = _cursor.getInt(_cursorIndexOfId);
        }
        _item.uid = _cursor.getString(_cursorIndexOfUid);
        _item.setAudioFileName(_cursor.getString(_cursorIndexOfRecordingPathKey));
        _item.setImageFileName(_cursor.getString(_cursorIndexOfImagePath));
        _item.notes = _cursor.getString(_cursorIndexOfNotes);
        _item.size = _cursor.getInt(_cursorIndexOfSize);
        _item.rotation = _cursor.getInt(_cursorIndexOfRotation);
        _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.thumbnail = _cursor.getBlob(_cursorIndexOfThumbnail);
        _item.schemaVersion = _cursor.getInt(_cursorIndexOfSchemaVersion);
        _item.mood = _cursor.getString(_cursorIndexOfMood);
        _item.synced = _cursor.getInt(_cursorIndexOfSynced);
        _item.playCount = _cursor.getInt(_cursorIndexOfPlayCount);
        _item.length = _cursor.getInt(_cursorIndexOfLength);
        _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public androidx.paging.DataSource.Factory<Integer, Recording> getPagingFactory() {
    // Newest time_user comes first. This one query object is shared by every data source the
    // factory creates.
    final String _sql = "SELECT * FROM recordings ORDER BY time_user DESC";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    return new androidx.paging.DataSource.Factory<Integer, Recording>() {
      @Override
      public androidx.paging.DataSource create() {
        // Each call returns a fresh source over the same query. Paging asks for a new one after
        // the previous source has been invalidated.
        return createSource();
      }

      public androidx.room.paging.LimitOffsetDataSource<Recording> createSource() {
        // LimitOffsetDataSource runs this query with LIMIT and OFFSET for each page and
        // invalidates itself when the recordings table changes. The false argument keeps its reads
        // out of a transaction.
        return new androidx.room.paging.LimitOffsetDataSource<Recording>(__db, _statement, false, "recordings") {
          @Override
          protected List<Recording> convertRows(Cursor _cursor) {
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfRecordingPathKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "recording_path");
            final int _cursorIndexOfImagePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
            final int _cursorIndexOfNotes = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "geolocation_label");
            final int _cursorIndexOfSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfRotation = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "starred");
            final int _cursorIndexOfStartTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "time_added");
            final int _cursorIndexOfEndTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "time_user");
            final int _cursorIndexOfThumbnail = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
            final int _cursorIndexOfSchemaVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfMood = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "mood");
            final int _cursorIndexOfSynced = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
            final int _cursorIndexOfPlayCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sync_image");
            final int _cursorIndexOfLength = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sync_recording");
            final int _cursorIndexOfUpdatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "time_modified");
            final List<Recording> _result = new ArrayList<Recording>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final Recording _item;
              _item = new Recording();
              if (_cursor.isNull(_cursorIndexOfId)) {
                _item.storageType = null;
              } else {
                _item.storageType = _cursor.getInt(_cursorIndexOfId);
              }
              _item.uid = _cursor.getString(_cursorIndexOfUid);
              _item.setAudioFileName(_cursor.getString(_cursorIndexOfRecordingPathKey));
              _item.setImageFileName(_cursor.getString(_cursorIndexOfImagePath));
              _item.notes = _cursor.getString(_cursorIndexOfNotes);
              _item.size = _cursor.getInt(_cursorIndexOfSize);
              _item.rotation = _cursor.getInt(_cursorIndexOfRotation);
              _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
              _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
              _item.thumbnail = _cursor.getBlob(_cursorIndexOfThumbnail);
              _item.schemaVersion = _cursor.getInt(_cursorIndexOfSchemaVersion);
              _item.mood = _cursor.getString(_cursorIndexOfMood);
              _item.synced = _cursor.getInt(_cursorIndexOfSynced);
              _item.playCount = _cursor.getInt(_cursorIndexOfPlayCount);
              _item.length = _cursor.getInt(_cursorIndexOfLength);
              _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public LiveData<Integer> observeCount() {
    final String _sql = "SELECT COUNT(*) FROM recordings";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    // Emits a new count whenever the recordings table changes while observed. COUNT(*) yields one
    // row even for an empty table, so an empty table gives 0.
    return __db.getInvalidationTracker().createLiveData(new String[]{"recordings"}, false, new Callable<Integer>() {
      @Override
      public Integer call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is released only when the Callable is collected, for the same reason as in
      // observeById.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int countAll() {
    final String _sql = "SELECT COUNT(*) FROM recordings";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countByName(String imagePath) {
    // Counts rows whose image_path equals imagePath exactly. SQLite column names ignore case, so
    // IMAGE_PATH names that column.
    final String _sql = "SELECT COUNT(*) FROM recordings where IMAGE_PATH = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument is bound as NULL. image_path = NULL is never true, so the count is 0.
    if (imagePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imagePath);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countByKey(String recordingPathKey) {
    // Counts rows whose recording_path equals the argument exactly. As with IMAGE_PATH, the
    // upper-case name refers to the same column.
    final String _sql = "SELECT COUNT(*) FROM recordings where RECORDING_PATH = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key gives a count of 0, since recording_path = NULL never holds.
    if (recordingPathKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, recordingPathKey);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countActive() {
    // LENGTH > 1 counts only paths of two or more characters: '' and 'a' are left out, while 'ab'
    // counts. Within this same set, removeStale deletes the rows whose duration is 0 or less.
    final String _sql = "SELECT COUNT(*) FROM recordings where recording_path IS NOT NULL AND LENGTH(recording_path) > 1";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Recordings that are still flagged for sync.
  @Override
  public List<Recording> getAll() {
    // sync > 0 holds for the value 1 that the flagging statements set. The 0 written by
    // clearSyncFlags drops the row from this list.
    final String _sql = "SELECT * FROM recordings WHERE sync > 0";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRecordingPathKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "recording_path");
      final int _cursorIndexOfImagePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
      final int _cursorIndexOfNotes = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "geolocation_label");
      final int _cursorIndexOfSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfRotation = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "starred");
      final int _cursorIndexOfStartTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "time_added");
      final int _cursorIndexOfEndTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "time_user");
      final int _cursorIndexOfThumbnail = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfSchemaVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfMood = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "mood");
      final int _cursorIndexOfSynced = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
      final int _cursorIndexOfPlayCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sync_image");
      final int _cursorIndexOfLength = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sync_recording");
      final int _cursorIndexOfUpdatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "time_modified");
      // Rows are mapped with the same pairing as findById, and an empty result gives an empty
      // list.
      final List<Recording> _result = new ArrayList<Recording>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Recording _item;
        _item = new Recording();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.storageType = null;
        } else {
          _item.storageType = _cursor.getInt(_cursorIndexOfId);
        }
        _item.uid = _cursor.getString(_cursorIndexOfUid);
        _item.setAudioFileName(_cursor.getString(_cursorIndexOfRecordingPathKey));
        _item.setImageFileName(_cursor.getString(_cursorIndexOfImagePath));
        _item.notes = _cursor.getString(_cursorIndexOfNotes);
        _item.size = _cursor.getInt(_cursorIndexOfSize);
        _item.rotation = _cursor.getInt(_cursorIndexOfRotation);
        _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.thumbnail = _cursor.getBlob(_cursorIndexOfThumbnail);
        _item.schemaVersion = _cursor.getInt(_cursorIndexOfSchemaVersion);
        _item.mood = _cursor.getString(_cursorIndexOfMood);
        _item.synced = _cursor.getInt(_cursorIndexOfSynced);
        _item.playCount = _cursor.getInt(_cursorIndexOfPlayCount);
        _item.length = _cursor.getInt(_cursorIndexOfLength);
        _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
