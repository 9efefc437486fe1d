package app.pointo.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.b_2;
import androidx.room.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes sync_status. deleted holds pointoDeleted as 1 or 0, and upload_deleted holds
 * uploadDeleted unchanged. markDeleted sets upload_deleted to 1, clearUploadDeleted sets it to 0,
 * and findUploadDeletedByUser selects any value above 0.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncStatusDaoImpl implements SyncStatusDao {
  private final RoomDatabase database;

  private final c_2<SyncStatusItem> insertionAdapter;

  private final b_2<SyncStatusItem> deleteAdapter;

  private final b_2<SyncStatusItem> updateAdapter;

  private final androidx.room.p deleteByIdStatement;

  private final androidx.room.p markDeletedStatement;

  private final androidx.room.p clearUploadDeletedStatement;

  public SyncStatusDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new c_2<SyncStatusItem>(database) {
      @Override
      public String a() {
        // OR FAIL means a constraint conflict raises an error and leaves the existing row in
        // place, unlike the REPLACE used by update. seq is bound as given, so a null seq inserts
        // NULL.
        return "INSERT OR FAIL INTO `sync_status` (`seq`,`user`,`id`,`recording_drive_id`,`image_drive_id`,`meta_drive_id`,`deleted`,`upload_deleted`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void a(androidx.f.a.f stmt, SyncStatusItem value) {
        if (value.seq == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.seq);
        }
        if (value.user == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.user);
        }
        stmt.a(3, value.id);
        if (value.recordingDriveId == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.recordingDriveId);
        }
        if (value.imageDriveId == null) {
          stmt.a(5);
        } else {
          stmt.a(5, value.imageDriveId);
        }
        if (value.metaDriveId == null) {
          stmt.a(6);
        } else {
          stmt.a(6, value.metaDriveId);
        }
        final int _tmp;
        // Stored as 1 or 0. Readers below treat any non-zero value as true.
        _tmp = value.pointoDeleted ? 1 : 0;
        stmt.a(7, _tmp);
        stmt.a(8, value.uploadDeleted);
      }
    };
    this.deleteAdapter = new b_2<SyncStatusItem>(database) {
      @Override
      public String a() {
        // A null seq binds NULL, and seq = NULL is never true in SQL, so an item without a seq
        // deletes nothing.
        return "DELETE FROM `sync_status` WHERE `seq` = ?";
      }

      @Override
      public void a(androidx.f.a.f stmt, SyncStatusItem value) {
        if (value.seq == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.seq);
        }
      }
    };
    this.updateAdapter = new b_2<SyncStatusItem>(database) {
      @Override
      public String a() {
        // With OR REPLACE, if the new values clash with another row's unique constraint, that row
        // is deleted and the update proceeds. Index 9 repeats seq for the WHERE clause, so an item
        // with a null seq updates nothing.
        return "UPDATE OR REPLACE `sync_status` SET `seq` = ?,`user` = ?,`id` = ?,`recording_drive_id` = ?,`image_drive_id` = ?,`meta_drive_id` = ?,`deleted` = ?,`upload_deleted` = ? WHERE `seq` = ?";
      }

      @Override
      public void a(androidx.f.a.f stmt, SyncStatusItem value) {
        if (value.seq == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.seq);
        }
        if (value.user == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.user);
        }
        stmt.a(3, value.id);
        if (value.recordingDriveId == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.recordingDriveId);
        }
        if (value.imageDriveId == null) {
          stmt.a(5);
        } else {
          stmt.a(5, value.imageDriveId);
        }
        if (value.metaDriveId == null) {
          stmt.a(6);
        } else {
          stmt.a(6, value.metaDriveId);
        }
        final int _tmp;
        _tmp = value.pointoDeleted ? 1 : 0;
        stmt.a(7, _tmp);
        stmt.a(8, value.uploadDeleted);
        if (value.seq == null) {
          stmt.a(9);
        } else {
          stmt.a(9, value.seq);
        }
      }
    };
    this.deleteByIdStatement = new androidx.room.p(database) {
      @Override
      public String a() {
        final String _query = "DELETE FROM sync_status where id = ?";
        return _query;
      }
    };
    this.markDeletedStatement = new androidx.room.p(database) {
      @Override
      public String a() {
        final String _query = "UPDATE sync_status SET deleted =1, upload_deleted = 1  WHERE id =?";
        return _query;
      }
    };
    this.clearUploadDeletedStatement = new androidx.room.p(database) {
      @Override
      public String a() {
        final String _query = "UPDATE sync_status SET upload_deleted = 0  WHERE id =?";
        return _query;
      }
    };
  }

  @Override
  public long insert(SyncStatusItem item) {
    database.f();
    database.g();
    try {
      final long _result = insertionAdapter.b(item);
      database.k();
      return _result;
    } finally {
      database.h();
    }
  }

  @Override
  public void delete(SyncStatusItem item) {
    this. database.f();
    this. database.g();
    try {
      deleteAdapter.a(item);
      this. database.k();
    } finally {
      this. database.h();
    }
  }

  @Override
  public void update(SyncStatusItem item) {
    this. database.f();
    this. database.g();
    try {
      updateAdapter.a(item);
      this. database.k();
    } finally {
      this. database.h();
    }
  }

  @Override
  public void markDeleted(int id) {
    this. database.f();
    final androidx.f.a.f _stmt = markDeletedStatement.c();
    _stmt.a(1, id);
    this. database.g();
    try {
      _stmt.a();
      this. database.k();
    } finally {
      this. database.h();
      markDeletedStatement.a(_stmt);
    }
  }

  @Override
  public void clearUploadDeleted(int id) {
    this. database.f();
    final androidx.f.a.f _stmt = clearUploadDeletedStatement.c();
    _stmt.a(1, id);
    this. database.g();
    try {
      _stmt.a();
      this. database.k();
    } finally {
      this. database.h();
      clearUploadDeletedStatement.a(_stmt);
    }
  }

  @Override
  public SyncStatusItem findByIdAndUser(int argid, String arguser) {
    final String _sql = " SELECT * from sync_status where id =? AND user = ?";
     final int _argsCount = 2;
    final androidx.room.l _statement = androidx.room.l.a(_sql, _argsCount);
    int _argIndex = 1;
    _statement.a(_argIndex, argid);
    _argIndex = 2;
    if (arguser == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, arguser);
    }
    this. database.f();
    final Cursor _cursor = androidx.room.c.c.a(this. database, _statement, false, null);
    try {
      // Columns are found by name because SELECT * gives no fixed column order.
      final int _cursorIndexOfSeq = androidx.room.c.b.a(_cursor, "seq");
      final int _cursorIndexOfUser = androidx.room.c.b.a(_cursor, "user");
      final int _cursorIndexOfId = androidx.room.c.b.a(_cursor, "id");
      final int _cursorIndexOfRecordingDriveId = androidx.room.c.b.a(_cursor, "recording_drive_id");
      final int _cursorIndexOfImageDriveId = androidx.room.c.b.a(_cursor, "image_drive_id");
      final int _cursorIndexOfMetaDriveId = androidx.room.c.b.a(_cursor, "meta_drive_id");
      final int _cursorIndexOfPointoDeleted = androidx.room.c.b.a(_cursor, "deleted");
      final int _cursorIndexOfUploadDeleted = androidx.room.c.b.a(_cursor, "upload_deleted");
      final SyncStatusItem _result;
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
      // The cursor is closed and _statement released on every exit, including a throw while
      // mapping.
      _cursor.close();
      _statement.a();
    }
  }

  @Override
  public SyncStatusItem findByMetaDriveIdAndUser(String metaDriveId, String arguser) {
    final String _sql = " SELECT * from sync_status where meta_drive_id =? AND user = ?";
     final int _argsCount = 2;
    final androidx.room.l _statement = androidx.room.l.a(_sql, _argsCount);
    int _argIndex = 1;
    if (metaDriveId == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, metaDriveId);
    }
    _argIndex = 2;
    if (arguser == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, arguser);
    }
    this. database.f();
    final Cursor _cursor = androidx.room.c.c.a(this. database, _statement, false, null);
    try {
      final int _cursorIndexOfSeq = androidx.room.c.b.a(_cursor, "seq");
      final int _cursorIndexOfUser = androidx.room.c.b.a(_cursor, "user");
      final int _cursorIndexOfId = androidx.room.c.b.a(_cursor, "id");
      final int _cursorIndexOfRecordingDriveId = androidx.room.c.b.a(_cursor, "recording_drive_id");
      final int _cursorIndexOfImageDriveId = androidx.room.c.b.a(_cursor, "image_drive_id");
      final int _cursorIndexOfMetaDriveId = androidx.room.c.b.a(_cursor, "meta_drive_id");
      final int _cursorIndexOfPointoDeleted = androidx.room.c.b.a(_cursor, "deleted");
      final int _cursorIndexOfUploadDeleted = androidx.room.c.b.a(_cursor, "upload_deleted");
      final SyncStatusItem _result;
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
      _statement.a();
    }
  }

  @Override
  public List<SyncStatusItem> findUploadDeletedByUser(String arguser) {
    final String _sql = " SELECT * from sync_status where upload_deleted > 0 AND user = ?";
     final int _argsCount = 1;
    final androidx.room.l _statement = androidx.room.l.a(_sql, _argsCount);
    int _argIndex = 1;
    if (arguser == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, arguser);
    }
    this. database.f();
    final Cursor _cursor = androidx.room.c.c.a(this. database, _statement, false, null);
    try {
      final int _cursorIndexOfSeq = androidx.room.c.b.a(_cursor, "seq");
      final int _cursorIndexOfUser = androidx.room.c.b.a(_cursor, "user");
      final int _cursorIndexOfId = androidx.room.c.b.a(_cursor, "id");
      final int _cursorIndexOfRecordingDriveId = androidx.room.c.b.a(_cursor, "recording_drive_id");
      final int _cursorIndexOfImageDriveId = androidx.room.c.b.a(_cursor, "image_drive_id");
      final int _cursorIndexOfMetaDriveId = androidx.room.c.b.a(_cursor, "meta_drive_id");
      final int _cursorIndexOfPointoDeleted = androidx.room.c.b.a(_cursor, "deleted");
      final int _cursorIndexOfUploadDeleted = androidx.room.c.b.a(_cursor, "upload_deleted");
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
      _statement.a();
    }
  }
}
