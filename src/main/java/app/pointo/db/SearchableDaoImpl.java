package app.pointo.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the searchable2 table, spelled Searchable2 in the insert. SQL table names
 * ignore case, so both spellings name the same table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SearchableDaoImpl implements RecordingRepository {
  private final RoomDatabase database;

  private final c_2<RecordingItem> insertionAdapter;

  private final androidx.room.p updateStarredStatement;

  private final androidx.room.p deleteStatement;

  public SearchableDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new c_2<RecordingItem>(database) {
      @Override
      public String a() {
        // nullif(?, 0) turns a rowid of 0 into NULL, so SQLite assigns a fresh rowid. Any other
        // rowid replaces the row that already has it. Bind indexes 1 to 11 below follow this
        // placeholder order.
        return "INSERT OR REPLACE INTO `Searchable2` (`rowid`,`name`,`image_path`,`recording_path`,`mood`,`starred`,`time_added`,`time_user`,`version`,`tags`,`starred_string`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void a(androidx.f.a.f stmt, RecordingItem value) {
        stmt.a(1, value.getRowid());
        if (value.name == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.name);
        }
        if (value.getImagePath() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getImagePath());
        }
        if (value.getRecordingPath() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.getRecordingPath());
        }
        if (value.getMood() == null) {
          stmt.a(5);
        } else {
          stmt.a(5, value.getMood());
        }
        stmt.a(6, value.getStarred());
        stmt.a(7, value.timeAdded);
        stmt.a(8, value.timeUser);
        stmt.a(9, value.version);
        if (value.getTags() == null) {
          stmt.a(10);
        } else {
          stmt.a(10, value.getTags());
        }
        if (value.getStarredString() == null) {
          stmt.a(11);
        } else {
          stmt.a(11, value.getStarredString());
        }
      }
    };
    this.updateStarredStatement = new androidx.room.p(database) {
      @Override
      public String a() {
        final String _query = "UPDATE searchable2 SET starred_string=?, starred=? WHERE rowid=?";
        return _query;
      }
    };
    this.deleteStatement = new androidx.room.p(database) {
      @Override
      public String a() {
        final String _query = "DELETE FROM searchable2 WHERE rowid=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(RecordingItem item) {
    database.f();
    database.g();
    try {
      insertionAdapter.a(item);
      database.k();
    } finally {
      database.h();
    }
  }

  @Override
  public void updateStarred(long id, long timeStarred, String timeStr) {
    database.f();
    final androidx.f.a.f _stmt = updateStarredStatement.c();
    // Indexes follow the placeholder order: 1 is starred_string, 2 is starred, 3 is rowid.
    if (timeStr == null) {
      _stmt.a(1);
    } else {
      _stmt.a(1, timeStr);
    }
    _stmt.a(2, timeStarred);
    _stmt.a(3, id);
    database.g();
    try {
      _stmt.a();
      database.k();
    } finally {
      database.h();
      // The bound statement goes back to updateStarredStatement on success and on failure alike.
      updateStarredStatement.a(_stmt);
    }
  }

  @Override
  public void delete(long id) {
    database.f();
    final androidx.f.a.f _stmt = deleteStatement.c();
    _stmt.a(1, id);
    database.g();
    try {
      _stmt.a();
      database.k();
    } finally {
      database.h();
      deleteStatement.a(_stmt);
    }
  }

  @Override
  public androidx.paging.d.a<Integer, Recording> searchByTags(String arg) {
    // Searchable2 has no geolocation, duration, thumbnail or sync columns; the query fills them with constants.
    final String _sql = "SELECT s.rowid as id, s.name, s.recording_path, s.image_path, s.mood, s.starred, s.time_added, s.time_user, s.version, ' ' as geolocation_label, 0 as duration, NULL as thumbnail,0 as sync, 0 as sync_recording, 0 as sync_image, 0 as time_modified  FROM searchable2 s WHERE s.tags MATCH ? ORDER BY s.time_added DESC";
     // MATCH only works on a full-text table, so searchable2 must stay one for this query to run.
     final int _argsCount = 1;
    final androidx.room.l _statement = androidx.room.l.a(_sql, _argsCount);
    if (arg == null) {
      _statement.a(1);
    } else {
      _statement.a(1, arg);
    }
    return new androidx.paging.d.a<Integer, Recording>() {
      // Each call builds a new source, and all of them share the one _statement bound above.
      public androidx.room.b.a<Recording> createDataSource() {
        return new androidx.room.b.a<Recording>(database, _statement, false, "searchable2") {
          @Override
          protected List<Recording> a(Cursor cursor) {
            // Indexes are looked up by column name, so the variable names below need not match
            // what they read. For example, _cursorIndexOfTags reads geolocation_label and
            // _cursorIndexOfStarredString reads duration.
            final int _cursorIndexOfId = androidx.room.c.b.a(cursor, "id");
            final int _cursorIndexOfName = androidx.room.c.b.a(cursor, "name");
            final int _cursorIndexOfRecordingPath = androidx.room.c.b.a(cursor, "recording_path");
            final int _cursorIndexOfImagePath = androidx.room.c.b.a(cursor, "image_path");
            final int _cursorIndexOfMood = androidx.room.c.b.a(cursor, "mood");
            final int _cursorIndexOfStarred = androidx.room.c.b.a(cursor, "starred");
            final int _cursorIndexOfTimeAdded = androidx.room.c.b.a(cursor, "time_added");
            final int _cursorIndexOfTimeUser = androidx.room.c.b.a(cursor, "time_user");
            final int _cursorIndexOfVersion = androidx.room.c.b.a(cursor, "version");
            final int _cursorIndexOfTags = androidx.room.c.b.a(cursor, "geolocation_label");
            final int _cursorIndexOfStarredString = androidx.room.c.b.a(cursor, "duration");
            final int _cursorIndexOfTaggedmood = androidx.room.c.b.a(cursor, "thumbnail");
            final int _cursorIndexOfTaggedstar = androidx.room.c.b.a(cursor, "sync");
            final int _cursorIndexOfTaggedtag = androidx.room.c.b.a(cursor, "sync_recording");
            final int _cursorIndexOfTaggedtime = androidx.room.c.b.a(cursor, "sync_image");
            final int _cursorIndexOftaggedTagCount = androidx.room.c.b.a(cursor, "time_modified");
            final List<Recording> _result = new ArrayList<Recording>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Recording _item;
              _item = new Recording();
              final Integer _tmpRowid;
              if (cursor.isNull(_cursorIndexOfId)) {
                _tmpRowid = null;
              } else {
                _tmpRowid = cursor.getInt(_cursorIndexOfId);
              }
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
              // starred is stored into rotation, time_added into startTime and time_user into
              // endTime. The rowid goes into storageType above.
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

      @Override
      public androidx.paging.d<Integer, Recording> a() {
        return createDataSource();
      }
    };
  }
}
