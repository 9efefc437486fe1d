package app.pointo.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.b_2;
import androidx.room.c_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Tag.usageCount is bound to and read from recording_id, so it holds that column's value, not a
 * count.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TagDaoImpl implements TagDao {
  private final RoomDatabase database;

  private final c_2<Tag> insertionAdapter;

  private final c_2<Tag> upsertAdapter;

  private final b_2<Tag> deleteAdapter;

  private final androidx.room.p deleteByRecordingStatement;

  public TagDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new c_2<Tag>(database) {
      @Override
      public String a() {
        // A tagId of 0 becomes NULL so SQLite assigns a new id. A conflicting id makes the insert
        // fail rather than replace.
        return "INSERT OR FAIL INTO `tags` (`id`,`recording_id`,`tag_text`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void a(androidx.f.a.f stmt, Tag value) {
        stmt.a(1, value.tagId);
        stmt.a(2, value.usageCount);
        if (value.name == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.name);
        }
      }
    };
    this.upsertAdapter = new c_2<Tag>(database) {
      @Override
      public String a() {
        // Same columns and binding as the insertion above, but a conflicting id replaces the
        // stored tag. insertAll relies on this.
        return "INSERT OR REPLACE INTO `tags` (`id`,`recording_id`,`tag_text`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void a(androidx.f.a.f stmt, Tag value) {
        stmt.a(1, value.tagId);
        stmt.a(2, value.usageCount);
        if (value.name == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.name);
        }
      }
    };
    this.deleteAdapter = new b_2<Tag>(database) {
      @Override
      public String a() {
        return "DELETE FROM `tags` WHERE `id` = ?";
      }

      @Override
      public void a(androidx.f.a.f stmt, Tag value) {
        stmt.a(1, value.tagId);
      }
    };
    this.deleteByRecordingStatement = new androidx.room.p(database) {
      @Override
      public String a() {
        final String _query = "DELETE from tags WHERE RECORDING_ID = ? ";
        return _query;
      }
    };
  }

  @Override
  public void insert(Tag tag) {
    database.f();
    database.g();
    try {
      insertionAdapter.a(tag);
      database.k();
    } finally {
      database.h();
    }
  }

  @Override
  public void insertAll(List<Tag> list) {
    database.f();
    database.g();
    try {
      upsertAdapter.a(list);
      database.k();
    } finally {
      database.h();
    }
  }

  @Override
  public void delete(Tag tag) {
    this. database.f();
    this. database.g();
    try {
      deleteAdapter.a(tag);
      this. database.k();
    } finally {
      this. database.h();
    }
  }

  @Override
  public void deleteByRecordingId(int seq) {
    this. database.f();
    final androidx.f.a.f _stmt = deleteByRecordingStatement.c();
    _stmt.a(1, seq);
    this. database.g();
    try {
      _stmt.a();
      this. database.k();
    } finally {
      this. database.h();
      deleteByRecordingStatement.a(_stmt);
    }
  }

  @Override
  public List<Tag> findByRecordingId(int argSeq) {
    final String _sql = "SELECT * FROM tags WHERE RECORDING_ID = ? ";
     final int _argsCount = 1;
    final androidx.room.l _statement = androidx.room.l.a(_sql, _argsCount);
    int _argIndex = 1;
    _statement.a(_argIndex, argSeq);
    this. database.f();
    final Cursor _cursor = androidx.room.c.c.a(this. database, _statement, false, null);
    try {
      final int _cursorIndexOfTagId = androidx.room.c.b.a(_cursor, "id");
      final int _cursorIndexOfUsageCount = androidx.room.c.b.a(_cursor, "recording_id");
      final int _cursorIndexOfName = androidx.room.c.b.a(_cursor, "tag_text");
      final  List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Tag _item;
        _item = new Tag();
        final int _tmpTagId;
        _tmpTagId = _cursor.getInt(_cursorIndexOfTagId);
        _item.tagId = _tmpTagId;
        final int _tmpUsageCount;
        _tmpUsageCount = _cursor.getInt(_cursorIndexOfUsageCount);
        _item.usageCount = _tmpUsageCount;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.name = _tmpName;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.a();
    }
  }

  @Override
  public LiveData<List<Tag>> observeByRecordingId(int argSeq) {
    final String _sql = "SELECT * FROM tags WHERE RECORDING_ID = ? ";
     final int _argsCount = 1;
    final androidx.room.l _statement = androidx.room.l.a(_sql, _argsCount);
    int _argIndex = 1;
    _statement.a(_argIndex, argSeq);
    return database.l().a(new String[]{"tags"}, false, new Callable<List<Tag>>() {
      @Override
      public  List<Tag> call() throws Exception {
        final Cursor _cursor = androidx.room.c.c.a(database, _statement, false, null);
        try {
          final int _cursorIndexOfTagId = androidx.room.c.b.a(_cursor, "id");
          final int _cursorIndexOfUsageCount = androidx.room.c.b.a(_cursor, "recording_id");
          final int _cursorIndexOfName = androidx.room.c.b.a(_cursor, "tag_text");
          final  List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Tag _item;
            _item = new Tag();
            final int _tmpTagId;
            _tmpTagId = _cursor.getInt(_cursorIndexOfTagId);
            _item.tagId = _tmpTagId;
            final int _tmpUsageCount;
            _tmpUsageCount = _cursor.getInt(_cursorIndexOfUsageCount);
            _item.usageCount = _tmpUsageCount;
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.name = _tmpName;
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. _statement stays bound for the next run of call().
          _cursor.close();
        }
      }

      // The query is reused on every refresh, so it is released only when the callable is collected.
      @Override
      protected void finalize() {
        _statement.a();
      }
    });
  }
}
