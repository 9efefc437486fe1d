/*
 * Persists Tag rows in the tags table, each holding an id, its recording's id and the tag text.
 * insert fails on a conflict, while insertAll replaces conflicting rows. Each write runs in its
 * own transaction on the shared database. findByRecordingId reads a recording's tags once, and
 * observeByRecordingId wraps the same query in LiveData that re-runs whenever the tags table
 * changes while it is observed.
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

/**
 * Tag.recordingId is bound to and read from the recording_id column.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TagDaoImpl implements TagDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Tag> insertionAdapter;

  private final EntityInsertionAdapter<Tag> upsertAdapter;

  private final EntityDeletionOrUpdateAdapter<Tag> deleteAdapter;

  private final androidx.room.SharedSQLiteStatement deleteByRecordingStatement;

  public TagDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Tag>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) gives a tagId of 0 a fresh id, and OR FAIL makes a clash with an existing
        // id or constraint throw, which rolls back insert's transaction.
        return "INSERT OR FAIL INTO `tags` (`id`,`recording_id`,`tag_text`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Tag value) {
        stmt.bindLong(1, value.tagId);
        stmt.bindLong(2, value.recordingId);
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
      }
    };
    this.upsertAdapter = new EntityInsertionAdapter<Tag>(database) {
      @Override
      public String createQuery() {
        // Same binding as insertionAdapter, but OR REPLACE overwrites a row with the same id, so
        // insertAll can re-save existing tags.
        return "INSERT OR REPLACE INTO `tags` (`id`,`recording_id`,`tag_text`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Tag value) {
        stmt.bindLong(1, value.tagId);
        stmt.bindLong(2, value.recordingId);
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Tag>(database) {
      @Override
      public String createQuery() {
        // Deletes by id only; the tag's recording and text are ignored.
        return "DELETE FROM `tags` WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Tag value) {
        stmt.bindLong(1, value.tagId);
      }
    };
    this.deleteByRecordingStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // RECORDING_ID matches the recording_id column because SQLite column names are
        // case-insensitive.
        final String _query = "DELETE from tags WHERE RECORDING_ID = ? ";
        return _query;
      }
    };
  }

  @Override
  public void insert(Tag tag) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(tag);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insertAll(List<Tag> list) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Every item goes into one transaction, so if any row throws, none are kept; an empty list
      // simply commits nothing.
      upsertAdapter.insert(list);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(Tag tag) {
    this. database.assertNotSuspendingTransaction();
    this. database.beginTransaction();
    try {
      deleteAdapter.handle(tag);
      this. database.setTransactionSuccessful();
    } finally {
      this. database.endTransaction();
    }
  }

  @Override
  public void deleteByRecordingId(int seq) {
    this. database.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteByRecordingStatement.acquire();
    _stmt.bindLong(1, seq);
    this. database.beginTransaction();
    try {
      // Removes all of the recording's tags in one statement; a recording with no tags is not an
      // error.
      _stmt.executeUpdateDelete();
      this. database.setTransactionSuccessful();
    } finally {
      this. database.endTransaction();
      deleteByRecordingStatement.release(_stmt);
    }
  }

  @Override
  public List<Tag> findByRecordingId(int argSeq) {
    final String _sql = "SELECT * FROM tags WHERE RECORDING_ID = ? ";
     final int _argsCount = 1;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argsCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, argSeq);
    this. database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(this. database, _statement, false, null);
    try {
      final int _cursorIndexOfTagId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRecordingId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "recording_id");
      final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tag_text");
      // Returns an empty list, not null, when the recording has no tags.
      final  List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Tag _item;
        _item = new Tag();
        final int _tmpTagId;
        _tmpTagId = _cursor.getInt(_cursorIndexOfTagId);
        _item.tagId = _tmpTagId;
        final int _tmpRecordingId;
        _tmpRecordingId = _cursor.getInt(_cursorIndexOfRecordingId);
        _item.recordingId = _tmpRecordingId;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.name = _tmpName;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Tag>> observeByRecordingId(int argSeq) {
    final String _sql = "SELECT * FROM tags WHERE RECORDING_ID = ? ";
     final int _argsCount = 1;
    // Bound once here, so the recording id stays fixed for the LiveData's whole lifetime.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argsCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, argSeq);
    // Room re-runs the callable on its query executor when the tags table is invalidated and the
    // LiveData has observers; false means the query is not wrapped in a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"tags"}, false, new Callable<List<Tag>>() {
      @Override
      public  List<Tag> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfTagId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRecordingId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "recording_id");
          final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tag_text");
          final  List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Tag _item;
            _item = new Tag();
            final int _tmpTagId;
            _tmpTagId = _cursor.getInt(_cursorIndexOfTagId);
            _item.tagId = _tmpTagId;
            final int _tmpRecordingId;
            _tmpRecordingId = _cursor.getInt(_cursorIndexOfRecordingId);
            _item.recordingId = _tmpRecordingId;
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.name = _tmpName;
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run, because the bound query is needed again on
          // the next refresh.
          _cursor.close();
        }
      }

      // The query is reused on every refresh, so it is released only when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
