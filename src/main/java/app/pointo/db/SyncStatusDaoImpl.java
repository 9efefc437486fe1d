/*
 * Reads and writes sync_status rows, each of which ties a local item id and a user to three drive
 * ids, a deleted flag and an upload_deleted value. The constructor prepares insert, delete and
 * update adapters keyed on seq, plus reusable statements keyed on id. Each write runs in its own
 * transaction on the shared database and rolls back if it throws. markDeleted sets both flags,
 * findUploadDeletedByUser selects a user's rows whose upload_deleted is above zero, and
 * clearUploadDeleted resets that value to zero. The two single-row finders return the first match
 * or null.
 */
package app.pointo.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncStatusDaoImpl implements SyncStatusDao {
  // Shared by all adapters and statements; every method asserts it is not in a suspending
  // transaction before using it.
  private final RoomDatabase database;

  private final EntityInsertionAdapter<SyncStatusItem> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<SyncStatusItem> deleteAdapter;

  private final EntityDeletionOrUpdateAdapter<SyncStatusItem> updateAdapter;

  private final androidx.room.SharedSQLiteStatement deleteByIdStatement;

  private final androidx.room.SharedSQLiteStatement markDeletedStatement;

  private final androidx.room.SharedSQLiteStatement clearUploadDeletedStatement;

  public SyncStatusDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<SyncStatusItem>(database) {
      @Override
      public String createQuery() {
        // OR FAIL: a constraint conflict raises an error rather than overwriting a row, which
        // leaves insert's transaction unmarked so that it rolls back.
        return "INSERT OR FAIL INTO `sync_status` (`seq`,`user`,`id`,`recording_drive_id`,`image_drive_id`,`meta_drive_id`,`deleted`,`upload_deleted`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, SyncStatusItem value) {
        if (value.seq == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.seq);
        }
        if (value.user == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.user);
        }
        stmt.bindLong(3, value.id);
        if (value.recordingDriveId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.recordingDriveId);
        }
        if (value.imageDriveId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.imageDriveId);
        }
        if (value.metaDriveId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.metaDriveId);
        }
        // The boolean is stored as 1 or 0, and the finders read any nonzero value back as true.
        final int _tmp;
        _tmp = value.pointoDeleted ? 1 : 0;
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.uploadDeleted);
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<SyncStatusItem>(database) {
      @Override
      public String createQuery() {
        // Deletes by seq only; the item's other fields are ignored.
        return "DELETE FROM `sync_status` WHERE `seq` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, SyncStatusItem value) {
        // A null seq binds NULL, and seq = NULL is never true in SQL, so an item without a seq
        // deletes nothing.
        if (value.seq == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.seq);
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<SyncStatusItem>(database) {
      @Override
      public String createQuery() {
        // Rewrites every column of the row whose seq matches. If the new values collide with a
        // unique constraint on another row, OR REPLACE makes SQLite delete that other row instead
        // of failing.
        return "UPDATE OR REPLACE `sync_status` SET `seq` = ?,`user` = ?,`id` = ?,`recording_drive_id` = ?,`image_drive_id` = ?,`meta_drive_id` = ?,`deleted` = ?,`upload_deleted` = ? WHERE `seq` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, SyncStatusItem value) {
        if (value.seq == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.seq);
        }
        if (value.user == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.user);
        }
        stmt.bindLong(3, value.id);
        if (value.recordingDriveId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.recordingDriveId);
        }
        if (value.imageDriveId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.imageDriveId);
        }
        if (value.metaDriveId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.metaDriveId);
        }
        final int _tmp;
        _tmp = value.pointoDeleted ? 1 : 0;
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.uploadDeleted);
        // Placeholder 9 is the WHERE seq, bound again after the eight SET values; when seq is
        // null, no row matches and nothing changes.
        if (value.seq == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.seq);
        }
      }
    };
    this.deleteByIdStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sync_status where id = ?";
        return _query;
      }
    };
    // Sets both deletion flags on every row with this id, whatever its user.
    this.markDeletedStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE sync_status SET deleted =1, upload_deleted = 1  WHERE id =?";
        return _query;
      }
    };
    // Resets only upload_deleted and leaves deleted at 1, so findUploadDeletedByUser stops
    // returning the row.
    this.clearUploadDeletedStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE sync_status SET upload_deleted = 0  WHERE id =?";
        return _query;
      }
    };
  }

  @Override
  public long insert(SyncStatusItem item) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returns the rowid of the inserted row, read inside the same transaction before it commits.
      final long _result = insertionAdapter.insertAndReturnId(item);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(SyncStatusItem item) {
    this. database.assertNotSuspendingTransaction();
    this. database.beginTransaction();
    try {
      // handle reports how many rows were deleted, and this method discards that count, so
      // deleting a row that does not exist is silent.
      deleteAdapter.handle(item);
      this. database.setTransactionSuccessful();
    } finally {
      this. database.endTransaction();
    }
  }

  @Override
  public void update(SyncStatusItem item) {
    this. database.assertNotSuspendingTransaction();
    this. database.beginTransaction();
    try {
      // The affected-row count is dropped here too, so updating an item whose seq matches no row
      // changes nothing and reports nothing.
      updateAdapter.handle(item);
      this. database.setTransactionSuccessful();
    } finally {
      this. database.endTransaction();
    }
  }

  @Override
  public void markDeleted(int id) {
    this. database.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the finally, so the shared statement is
    // returned even if the update throws.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = markDeletedStatement.acquire();
    _stmt.bindLong(1, id);
    this. database.beginTransaction();
    try {
      // An id with no rows is not an error; zero rows are updated.
      _stmt.executeUpdateDelete();
      this. database.setTransactionSuccessful();
    } finally {
      this. database.endTransaction();
      markDeletedStatement.release(_stmt);
    }
  }

  @Override
  public void clearUploadDeleted(int id) {
    this. database.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = clearUploadDeletedStatement.acquire();
    _stmt.bindLong(1, id);
    this. database.beginTransaction();
    try {
      // Resets the flag on every row with this id, across all users.
      _stmt.executeUpdateDelete();
      this. database.setTransactionSuccessful();
    } finally {
      this. database.endTransaction();
      clearUploadDeletedStatement.release(_stmt);
    }
  }

  @Override
  public SyncStatusItem findByIdAndUser(int argid, String arguser) {
    // Column order from SELECT * does not matter, because the indices below are resolved by column
    // name.
    final String _sql = " SELECT * from sync_status where id =? AND user = ?";
     final int _argsCount = 2;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argsCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, argid);
    _argIndex = 2;
    // A null user binds NULL, and user = NULL is never true, so the lookup then returns null.
    if (arguser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, arguser);
    }
    this. database.assertNotSuspendingTransaction();
    // Runs the query with no copy of the cursor and no cancellation signal.
    final Cursor _cursor = androidx.room.util.DBUtil.query(this. database, _statement, false, null);
    try {
      final int _cursorIndexOfSeq = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfUser = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRecordingDriveId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "recording_drive_id");
      final int _cursorIndexOfImageDriveId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "image_drive_id");
      final int _cursorIndexOfMetaDriveId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "meta_drive_id");
      final int _cursorIndexOfPointoDeleted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfUploadDeleted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "upload_deleted");
      final SyncStatusItem _result;
      // Only the first matching row is read. If several rows share the id and user, the rest are
      // ignored, and no match yields null.
      if(_cursor.moveToFirst()) {
        _result = new SyncStatusItem();
        final Long _tmpSeq;
        // seq is null-checked because its field is a Long; getString already returns null for NULL
        // text columns.
        if (_cursor.isNull(_cursorIndexOfSeq)) {
          _tmpSeq = null;
        } else {
          _tmpSeq = _cursor.getLong(_cursorIndexOfSeq);
        }
        _result.seq = _tmpSeq;
        final String _tmpUser;
        _tmpUser = _cursor.getString(_cursorIndexOfUser);
        _result.user = _tmpUser;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.id = _tmpId;
        final String _tmpRecordingDriveId;
        _tmpRecordingDriveId = _cursor.getString(_cursorIndexOfRecordingDriveId);
        _result.recordingDriveId = _tmpRecordingDriveId;
        final String _tmpImageDriveId;
        _tmpImageDriveId = _cursor.getString(_cursorIndexOfImageDriveId);
        _result.imageDriveId = _tmpImageDriveId;
        final String _tmpMetaDriveId;
        _tmpMetaDriveId = _cursor.getString(_cursorIndexOfMetaDriveId);
        _result.metaDriveId = _tmpMetaDriveId;
        final boolean _tmpPointoDeleted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPointoDeleted);
        _tmpPointoDeleted = _tmp != 0;
        _result.pointoDeleted = _tmpPointoDeleted;
        final long _tmpUploadDeleted;
        _tmpUploadDeleted = _cursor.getLong(_cursorIndexOfUploadDeleted);
        _result.uploadDeleted = _tmpUploadDeleted;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query object both happen even if mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SyncStatusItem findByMetaDriveIdAndUser(String metaDriveId, String arguser) {
    final String _sql = " SELECT * from sync_status where meta_drive_id =? AND user = ?";
     final int _argsCount = 2;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argsCount);
    int _argIndex = 1;
    // A null metaDriveId binds NULL, so rows whose meta_drive_id is NULL are never found by this
    // lookup.
    if (metaDriveId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, metaDriveId);
    }
    _argIndex = 2;
    if (arguser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, arguser);
    }
    this. database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(this. database, _statement, false, null);
    try {
      final int _cursorIndexOfSeq = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfUser = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRecordingDriveId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "recording_drive_id");
      final int _cursorIndexOfImageDriveId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "image_drive_id");
      final int _cursorIndexOfMetaDriveId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "meta_drive_id");
      final int _cursorIndexOfPointoDeleted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfUploadDeleted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "upload_deleted");
      final SyncStatusItem _result;
      // Same single-row rule as findByIdAndUser: the first match, or null.
      if(_cursor.moveToFirst()) {
        _result = new SyncStatusItem();
        final Long _tmpSeq;
        if (_cursor.isNull(_cursorIndexOfSeq)) {
          _tmpSeq = null;
        } else {
          _tmpSeq = _cursor.getLong(_cursorIndexOfSeq);
        }
        _result.seq = _tmpSeq;
        final String _tmpUser;
        _tmpUser = _cursor.getString(_cursorIndexOfUser);
        _result.user = _tmpUser;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.id = _tmpId;
        final String _tmpRecordingDriveId;
        _tmpRecordingDriveId = _cursor.getString(_cursorIndexOfRecordingDriveId);
        _result.recordingDriveId = _tmpRecordingDriveId;
        final String _tmpImageDriveId;
        _tmpImageDriveId = _cursor.getString(_cursorIndexOfImageDriveId);
        _result.imageDriveId = _tmpImageDriveId;
        final String _tmpMetaDriveId;
        _tmpMetaDriveId = _cursor.getString(_cursorIndexOfMetaDriveId);
        _result.metaDriveId = _tmpMetaDriveId;
        final boolean _tmpPointoDeleted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPointoDeleted);
        _tmpPointoDeleted = _tmp != 0;
        _result.pointoDeleted = _tmpPointoDeleted;
        final long _tmpUploadDeleted;
        _tmpUploadDeleted = _cursor.getLong(_cursorIndexOfUploadDeleted);
        _result.uploadDeleted = _tmpUploadDeleted;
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
  public List<SyncStatusItem> findUploadDeletedByUser(String arguser) {
    // upload_deleted > 0 selects rows that markDeleted flagged and clearUploadDeleted has not yet
    // reset; a null user matches nothing.
    final String _sql = " SELECT * from sync_status where upload_deleted > 0 AND user = ?";
     final int _argsCount = 1;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argsCount);
    int _argIndex = 1;
    if (arguser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, arguser);
    }
    this. database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(this. database, _statement, false, null);
    try {
      final int _cursorIndexOfSeq = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfUser = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRecordingDriveId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "recording_drive_id");
      final int _cursorIndexOfImageDriveId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "image_drive_id");
      final int _cursorIndexOfMetaDriveId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "meta_drive_id");
      final int _cursorIndexOfPointoDeleted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfUploadDeleted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "upload_deleted");
      // Sized to the row count; with no rows, the method returns an empty list rather than null.
      final  List<SyncStatusItem> _result = new ArrayList<SyncStatusItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SyncStatusItem _item;
        _item = new SyncStatusItem();
        final Long _tmpSeq;
        if (_cursor.isNull(_cursorIndexOfSeq)) {
          _tmpSeq = null;
        } else {
          _tmpSeq = _cursor.getLong(_cursorIndexOfSeq);
        }
        _item.seq = _tmpSeq;
        final String _tmpUser;
        _tmpUser = _cursor.getString(_cursorIndexOfUser);
        _item.user = _tmpUser;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpRecordingDriveId;
        _tmpRecordingDriveId = _cursor.getString(_cursorIndexOfRecordingDriveId);
        _item.recordingDriveId = _tmpRecordingDriveId;
        final String _tmpImageDriveId;
        _tmpImageDriveId = _cursor.getString(_cursorIndexOfImageDriveId);
        _item.imageDriveId = _tmpImageDriveId;
        final String _tmpMetaDriveId;
        _tmpMetaDriveId = _cursor.getString(_cursorIndexOfMetaDriveId);
        _item.metaDriveId = _tmpMetaDriveId;
        final boolean _tmpPointoDeleted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPointoDeleted);
        _tmpPointoDeleted = _tmp != 0;
        _item.pointoDeleted = _tmpPointoDeleted;
        final long _tmpUploadDeleted;
        _tmpUploadDeleted = _cursor.getLong(_cursorIndexOfUploadDeleted);
        _item.uploadDeleted = _tmpUploadDeleted;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
