/*
 * Reads and writes the challenge_status table, mapping each row to a ChallengeStatus through its
 * name, current_level, max_level and time_started columns. Inserts and updates run through
 * adapters built once in the constructor, and each is wrapped in its own transaction on the
 * calling thread. Reads come either as one-shot queries that close their cursor and release their
 * query before returning, or as LiveData that reruns the full-table query whenever the
 * invalidation tracker sees challenge_status change. Rows are identified by name, which both the
 * update and findByName use to match.
 */
package app.pointo.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ChallengeStatusDaoImpl implements ChallengeStatusDao {
    private final RoomDatabase database;

    /**
     * Reused for every insert; bind positions 1 to 4 follow the column order of its INSERT.
     */
    private final EntityInsertionAdapter<ChallengeStatus> insertionAdapter;

    /**
     * Reused for every update; its statement picks the row to change by name.
     */
    private final EntityDeletionOrUpdateAdapter<ChallengeStatus> updateAdapter;

    public ChallengeStatusDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ChallengeStatus>(database) {
            @Override
            public String createQuery() {
                // OR FAIL turns any constraint clash into an exception instead of overwriting the
                // existing row.
                return "INSERT OR FAIL INTO `challenge_status` (`name`,`current_level`,`max_level`,`time_started`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ChallengeStatus value) {
                if (value.name == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.name);
                }
                stmt.bindLong(2, value.currentLevel);
                stmt.bindLong(3, value.maxLevel);
                stmt.bindLong(4, value.timeStarted);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ChallengeStatus>(database) {

            @Override
            public String createQuery() {
                // The WHERE name is bound from the same field as the SET name, so an update can
                // change the levels and start time but never renames a row, and a ChallengeStatus
                // whose name matches no row updates nothing.
                return "UPDATE OR ABORT `challenge_status` SET `name` = ?,`current_level` = ?,`max_level` = ?,`time_started` = ? WHERE `name` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ChallengeStatus value) {
                if (value.name == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.name);
                }
                stmt.bindLong(2, value.currentLevel);
                stmt.bindLong(3, value.maxLevel);
                stmt.bindLong(4, value.timeStarted);
                // Position 5 fills the WHERE clause; a null name becomes NULL there, and name =
                // NULL matches no row.
                if (value.name == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.name);
                }
            }
        };
    }

    @Override
    public void insert(ChallengeStatus userData) {
        this.database.assertNotSuspendingTransaction();
        // Only a completed insert marks the transaction successful; if the insert throws,
        // endTransaction rolls it back.
        this.database.beginTransaction();
        try {
            insertionAdapter.insert(userData);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(ChallengeStatus userData) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The affected-row count returned by handle is not used, so updating a missing row is
            // silent.
            updateAdapter.handle(userData);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public LiveData<List<ChallengeStatus>> observeAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM challenge_status", 0);
        // The parameterless full-table query reruns each time challenge_status changes while the
        // LiveData is active. Because every rerun reuses the statement, it is released only when
        // this callable is garbage-collected.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"challenge_status"}, false, new Callable<List<ChallengeStatus>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<ChallengeStatus> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfCurrentLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "current_level");
                    final int _cursorIndexOfMaxLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "max_level");
                    final int _cursorIndexOfTimeStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "time_started");
                    // Sized to the row count, so an empty table gives an empty list.
                    final List<ChallengeStatus> _result = new ArrayList<ChallengeStatus>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final ChallengeStatus _item;
                        _item = new ChallengeStatus();
                        _item.name = _cursor.getString(_cursorIndexOfName);
                        _item.currentLevel = _cursor.getInt(_cursorIndexOfCurrentLevel);
                        _item.maxLevel = _cursor.getInt(_cursorIndexOfMaxLevel);
                        _item.timeStarted = _cursor.getLong(_cursorIndexOfTimeStarted);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public List<ChallengeStatus> getAll() {
        // Uses the same mapping as observeAll but reads once on the calling thread and releases
        // the query in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM challenge_status", 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfCurrentLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "current_level");
            final int _cursorIndexOfMaxLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "max_level");
            final int _cursorIndexOfTimeStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "time_started");
            final List<ChallengeStatus> _result = new ArrayList<ChallengeStatus>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChallengeStatus _item;
                _item = new ChallengeStatus();
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.currentLevel = _cursor.getInt(_cursorIndexOfCurrentLevel);
                _item.maxLevel = _cursor.getInt(_cursorIndexOfMaxLevel);
                _item.timeStarted = _cursor.getLong(_cursorIndexOfTimeStarted);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ChallengeStatus findByName(String name) {
        // "? = name" matches the same rows as "name = ?", and a null name matches none, giving
        // null.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM challenge_status WHERE ? = name", 1);
        if (name == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, name);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfCurrentLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "current_level");
            final int _cursorIndexOfMaxLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "max_level");
            final int _cursorIndexOfTimeStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "time_started");
            final ChallengeStatus _result;
            // Only the first row is read; when none matches, the method returns null, so callers
            // must check the result before using it.
            if (_cursor.moveToFirst()) {
                _result = new ChallengeStatus();
                _result.name = _cursor.getString(_cursorIndexOfName);
                _result.currentLevel = _cursor.getInt(_cursorIndexOfCurrentLevel);
                _result.maxLevel = _cursor.getInt(_cursorIndexOfMaxLevel);
                _result.timeStarted = _cursor.getLong(_cursorIndexOfTimeStarted);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
