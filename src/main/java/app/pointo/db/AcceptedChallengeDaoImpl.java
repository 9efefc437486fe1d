/*
 * Room-style data access for the accepted_challenges table, mapping each row to an Entry whose
 * label, index, timestamp, enabled and count fields hold the name, day, time_started, revealed and
 * accepted columns. Writes go through a reusable insert adapter and a shared update statement, and
 * each write runs inside its own transaction, opened and closed on the calling thread. Reads
 * either run once, closing their cursor and query before returning, or are wrapped in LiveData
 * that reruns the same bound query whenever the invalidation tracker reports a change to
 * accepted_challenges. A single row is picked out by name and day, and the tag queries count only
 * rows whose accepted value is above zero.
 */
package app.pointo.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every method binds a null name as SQL NULL, and name = NULL is never true in SQL, so such a call
 * matches no row: the update changes nothing, the count gives 0, the lookups give null and the
 * list is empty.
 */
public final class AcceptedChallengeDaoImpl implements EntryDao {
    /**
     * This database owns the transactions, the queries and the invalidation tracker that every
     * method uses.
     */
    private final RoomDatabase database;

    /**
     * Built once and reused for every insert; the bind order in bind must match the column list in
     * createQuery.
     */
    private final EntityInsertionAdapter<Entry> insertionAdapter;

    /**
     * One compiled UPDATE statement is shared across calls, and markAccepted must release each
     * copy it acquires so that the next call can reuse it.
     */
    private final SharedSQLiteStatement updateAcceptedStatement;

    public AcceptedChallengeDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Entry>(database) {
            @Override
            public String createQuery() {
                // OR FAIL makes a constraint clash throw instead of overwriting an existing row.
                return "INSERT OR FAIL INTO `accepted_challenges` (`name`,`day`,`time_started`,`revealed`,`accepted`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Entry value) {
                // Position 1 is the name column, and a null label is stored as SQL NULL rather
                // than failing the bind.
                if (value.label == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.label);
                }
                stmt.bindLong(2, value.index);
                stmt.bindLong(3, value.timestamp);
                // The enabled field goes into the revealed column and count goes into accepted;
                // the read paths map them back the same way.
                stmt.bindLong(4, value.enabled);
                stmt.bindLong(5, value.count);
            }
        };
        this.updateAcceptedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Parameter 1 is the name and parameter 2 is the day; accepted is set to 1
                // whatever it held before, so repeating the call leaves the same result.
                String _query = "UPDATE accepted_challenges SET accepted=1 where name=? AND ?=day";
                return _query;
            }
        };
    }

    @Override
    public void insert(Entry challenge) {
        // The transaction is marked successful only after the insert returns, so an insert that
        // throws, such as an OR FAIL conflict, is rolled back by endTransaction in the finally
        // block.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            insertionAdapter.insert(challenge);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void markAccepted(String name, int i) {
        this.database.assertNotSuspendingTransaction();
        // Parameters are bound before the transaction opens, and the release in the finally block
        // returns the statement even when the update throws.
        final SupportSQLiteStatement _stmt = this.updateAcceptedStatement.acquire();
        if (name == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, name);
        }
        _stmt.bindLong(2, i);
        this.database.beginTransaction();
        try {
            // Changes every matching row: for name "a" and i = 3, only rows with name "a" and day
            // 3 get accepted = 1, and finding no match is not an error.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateAcceptedStatement.release(_stmt);
        }
    }

    @Override
    public LiveData<List<Entry>> observeByTag(String tag) {
        // Only rows with accepted above zero are returned, with the oldest time_started first.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM accepted_challenges WHERE name=? AND accepted > 0 ORDER BY time_started ASC", 1);
        if (tag == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, tag);
        }
        // The query reruns each time accepted_challenges changes while the LiveData is active;
        // false means the query is not wrapped in a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"accepted_challenges"}, false, new Callable<List<Entry>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<Entry> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
                    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_started");
                    final int _cursorIndexOfRevealed = CursorUtil.getColumnIndexOrThrow(_cursor, "revealed");
                    final int _cursorIndexOfAccepted = CursorUtil.getColumnIndexOrThrow(_cursor, "accepted");
                    // Capacity is set to the row count, and an empty cursor yields an empty list
                    // rather than null.
                    final List<Entry> _result = new ArrayList<Entry>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Entry _item;
                        _item = new Entry();
                        _item.label = _cursor.getString(_cursorIndexOfLabel);
                        _item.index = _cursor.getInt(_cursorIndexOfIndex);
                        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        _item.enabled = _cursor.getInt(_cursorIndexOfRevealed);
                        _item.count = _cursor.getInt(_cursorIndexOfAccepted);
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
    public int countByTag(String tag) {
        // COUNT(*) yields one row, so the 0 fallback below only guards an empty cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM accepted_challenges WHERE name=? AND accepted > 0", 1);
        if (tag == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, tag);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            if (_cursor.moveToFirst()) {
                return _cursor.getInt(0);
            }
            return 0;
        } finally {
            _cursor.close();
            // The cursor closes before the query is released, and both happen even when reading
            // throws.
            _statement.release();
        }
    }

    @Override
    public Entry findEntry(String label, int i) {
        // This query does not filter on accepted, so it returns the row for a name and day whether
        // or not that row has been accepted.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM accepted_challenges where name=? AND ?=day", 2);
        if (label == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, label);
        }
        _statement.bindLong(2, i);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_started");
            final int _cursorIndexOfRevealed = CursorUtil.getColumnIndexOrThrow(_cursor, "revealed");
            final int _cursorIndexOfAccepted = CursorUtil.getColumnIndexOrThrow(_cursor, "accepted");
            final Entry _result;
            // Only the first matching row is read, and with no match the result is null.
            if (_cursor.moveToFirst()) {
                _result = new Entry();
                _result.label = _cursor.getString(_cursorIndexOfLabel);
                _result.index = _cursor.getInt(_cursorIndexOfIndex);
                _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _result.enabled = _cursor.getInt(_cursorIndexOfRevealed);
                _result.count = _cursor.getInt(_cursorIndexOfAccepted);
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
    public LiveData<Entry> observeEntry(String label, int i) {
        // Same lookup as findEntry but observed: the LiveData emits null while no row matches,
        // then the row once one exists.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM accepted_challenges where name=? AND ?=day", 2);
        if (label == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, label);
        }
        _statement.bindLong(2, i);
        return this.database.getInvalidationTracker().createLiveData(new String[]{"accepted_challenges"}, false, new Callable<Entry>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public Entry call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
                    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_started");
                    final int _cursorIndexOfRevealed = CursorUtil.getColumnIndexOrThrow(_cursor, "revealed");
                    final int _cursorIndexOfAccepted = CursorUtil.getColumnIndexOrThrow(_cursor, "accepted");
                    final Entry _result;
                    if (_cursor.moveToFirst()) {
                        _result = new Entry();
                        _result.label = _cursor.getString(_cursorIndexOfLabel);
                        _result.index = _cursor.getInt(_cursorIndexOfIndex);
                        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        _result.enabled = _cursor.getInt(_cursorIndexOfRevealed);
                        _result.count = _cursor.getInt(_cursorIndexOfAccepted);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }
}
