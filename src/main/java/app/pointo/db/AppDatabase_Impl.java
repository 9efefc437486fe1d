/*
 * Defines a Room database over six tables: recordings, tags, sync_status, the FTS4 virtual table
 * Searchable2, challenge_status and accepted_challenges. createOpenHelper wraps a RoomOpenHelper
 * delegate. The delegate creates and drops the tables, passes lifecycle events to registered
 * callbacks, and checks the tables on disk against the expected columns, keys and indexes.
 * createInvalidationTracker registers the same tables for change observation and routes
 * Searchable2 to its shadow content table. clearAllTables empties every table in one transaction,
 * then checkpoints and vacuums the file. Each DAO getter builds its implementation lazily with a
 * volatile field and a second null check under the lock on this.
 */
package app.pointo.db;

import androidx.room.DatabaseConfiguration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Database bound to the six tables created in createAllTables. Each getter below builds its DAO object at most
 * once per instance of this class.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Null until getRecordingDao first runs. Being volatile, a value written inside the synchronized
   * block is visible to threads that read it on the unlocked fast path.
   */
  private volatile RecordingDao recordingDao;

  private volatile TagDao tagDao;

  private volatile SyncStatusDao syncStatusDao;

  /**
   * Typed as RecordingRepository because getSearchDao returns that type, though the object stored
   * is a SearchableDaoImpl.
   */
  private volatile RecordingRepository searchDao;

  private volatile ChallengeStatusDao challengeStatusDao;

  /**
   * Typed as EntryDao to match getAcceptedChallengeDao, and holds an AcceptedChallengeDaoImpl.
   */
  private volatile EntryDao acceptedChallengeDao;

  /**
   * Builds a RoomOpenHelper around the delegate, with schema version 8 and two hash strings. It
   * then asks the configuration's factory for a SupportSQLiteOpenHelper that uses the configured
   * name and that callback.
   */
  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The hash literal inserted into room_master_table in createAllTables must stay identical to the first
    // string passed after this delegate, since both describe the same schema.
    final androidx.room.RoomOpenHelper _openCallback = new androidx.room.RoomOpenHelper(configuration, new androidx.room.RoomOpenHelper.Delegate(8) {
      // Every statement uses IF NOT EXISTS, so running this against a file that already has some
      // of the tables does not fail on those tables.
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // AUTOINCREMENT makes SQLite track the highest id ever issued, so the id of a deleted
        // recording is never handed out again. thumbnail is stored as a BLOB and may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `recordings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `recording_path` TEXT, `image_path` TEXT, `geolocation_label` TEXT, `duration` INTEGER NOT NULL, `starred` INTEGER NOT NULL, `time_added` INTEGER NOT NULL, `time_user` INTEGER NOT NULL, `thumbnail` BLOB, `version` INTEGER NOT NULL, `mood` TEXT NOT NULL, `sync` INTEGER NOT NULL, `sync_image` INTEGER NOT NULL, `sync_recording` INTEGER NOT NULL, `time_modified` INTEGER NOT NULL)");
        // Both path indexes are non-unique, so two recordings may share a path. Each index name
        // also appears in onValidateSchema.
        db.execSQL("CREATE INDEX IF NOT EXISTS `byRecordingPath` ON `recordings` (`recording_path`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `byImagePath` ON `recordings` (`image_path`)");
        // recording_id ties a tag to a recording, but no foreign key is declared, so the database
        // itself does not remove tags when their recording is deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `tags` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `recording_id` INTEGER NOT NULL, `tag_text` TEXT)");
        // seq is the AUTOINCREMENT key, while id is a separate NOT NULL column with no unique
        // constraint, so several rows may carry the same id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_status` (`seq` INTEGER PRIMARY KEY AUTOINCREMENT, `user` TEXT, `id` INTEGER NOT NULL, `recording_drive_id` TEXT, `image_drive_id` TEXT, `meta_drive_id` TEXT, `deleted` INTEGER NOT NULL, `upload_deleted` INTEGER NOT NULL)");
        // Column order matters: the index serves filters on user alone or on user plus
        // recording_drive_id, but not on recording_drive_id alone.
        db.execSQL("CREATE INDEX IF NOT EXISTS `byRecDriveId` ON `sync_status` (`user`, `recording_drive_id`)");
        // FTS4 keeps its rows in shadow tables such as Searchable2_content, which
        // createInvalidationTracker observes instead of the virtual table.
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `Searchable2` USING FTS4(`name` TEXT, `image_path` TEXT, `recording_path` TEXT, `mood` TEXT, `starred` INTEGER NOT NULL, `time_added` INTEGER NOT NULL, `time_user` INTEGER NOT NULL, `version` INTEGER NOT NULL, `tags` TEXT, `starred_string` TEXT)");
        // name alone is the key, so there is at most one status row per challenge name.
        db.execSQL("CREATE TABLE IF NOT EXISTS `challenge_status` (`name` TEXT NOT NULL, `current_level` INTEGER NOT NULL, `max_level` INTEGER NOT NULL, `time_started` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        // The key is the pair (name, day), so one name can have a row for each day, but only one
        // per day.
        db.execSQL("CREATE TABLE IF NOT EXISTS `accepted_challenges` (`name` TEXT NOT NULL, `day` INTEGER NOT NULL, `time_started` INTEGER NOT NULL, `revealed` INTEGER NOT NULL, `accepted` INTEGER NOT NULL, PRIMARY KEY(`name`, `day`))");
        // room_master_table keeps one row whose identity_hash Room compares with the hash this
        // helper was given.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 overwrites the single row instead of adding a
        // second one.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4a3c45f1d60c458b5a6e881c97a72a90')");
      }

      // Dropping Searchable2 with DROP TABLE also removes its FTS shadow tables. Each callback is
      // then told through onDestructiveMigration, not onCreate.
      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // Drops exactly the six tables that createAllTables creates and leaves room_master_table in place. The
        // registered callbacks run only after all drops.
        db.execSQL("DROP TABLE IF EXISTS `recordings`");
        db.execSQL("DROP TABLE IF EXISTS `tags`");
        db.execSQL("DROP TABLE IF EXISTS `sync_status`");
        db.execSQL("DROP TABLE IF EXISTS `Searchable2`");
        db.execSQL("DROP TABLE IF EXISTS `challenge_status`");
        db.execSQL("DROP TABLE IF EXISTS `accepted_challenges`");
        // mCallbacks is checked for null before use, since it may be unset.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          // The size is read once, and callbacks are called in list order by index.
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // RoomOpenHelper calls this once the tables for a new database exist.
      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // Same null check and loop as in dropAllTables, run over the registered callbacks.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Runs each time a connection opens, whether the database is new or old.
      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // mDatabase is assigned first so the invalidation tracker and user callbacks, which run
        // next, work on this connection.
        AppDatabase_Impl.this.mDatabase = db;
        // The tracker is set up before user onOpen callbacks run, so a callback that writes
        // already has its changes tracked.
        AppDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Runs before migration steps are applied.
      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // Removes the triggers Room uses to keep FTS tables in sync, so the migration steps run
        // without them in place.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
      }

      // For each table it builds the expected TableInfo, reads the actual one with TableInfo.read
      // and compares them. Tables are checked in a fixed order: recordings, tags, sync_status,
      // Searchable2, challenge_status, accepted_challenges. The first mismatch returns false with
      // the table, its entity class, and the Expected and Found descriptions, so later tables go
      // unchecked. Success is returned only after all six match.
      @Override
      protected androidx.room.RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // The capacity of 16 equals the number of recordings columns put below.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsRecordings = new HashMap<String, androidx.room.util.TableInfo.Column>(16);
        // These flags must mirror the CREATE statements in createAllTables. recordings.id is declared without
        // NOT NULL, so its notNull flag is false even though it is primary key position 1. tags.id
        // declares NOT NULL, so its flag is true.
        _columnsRecordings.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        // Column arguments are name, type, notNull, primary key position (0 when not in the key),
        // default value (null here, as no default is declared) and a final flag that is 1 for
        // every column.
        _columnsRecordings.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsRecordings.put("recording_path", new androidx.room.util.TableInfo.Column("recording_path", "TEXT", false, 0, null, 1));
        _columnsRecordings.put("image_path", new androidx.room.util.TableInfo.Column("image_path", "TEXT", false, 0, null, 1));
        _columnsRecordings.put("geolocation_label", new androidx.room.util.TableInfo.Column("geolocation_label", "TEXT", false, 0, null, 1));
        // true here mirrors the NOT NULL on duration. Dropping NOT NULL in the CREATE statement
        // without changing this flag makes validation fail.
        _columnsRecordings.put("duration", new androidx.room.util.TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsRecordings.put("starred", new androidx.room.util.TableInfo.Column("starred", "INTEGER", true, 0, null, 1));
        _columnsRecordings.put("time_added", new androidx.room.util.TableInfo.Column("time_added", "INTEGER", true, 0, null, 1));
        _columnsRecordings.put("time_user", new androidx.room.util.TableInfo.Column("time_user", "INTEGER", true, 0, null, 1));
        // thumbnail is the only BLOB and is nullable, matching the CREATE statement.
        _columnsRecordings.put("thumbnail", new androidx.room.util.TableInfo.Column("thumbnail", "BLOB", false, 0, null, 1));
        _columnsRecordings.put("version", new androidx.room.util.TableInfo.Column("version", "INTEGER", true, 0, null, 1));
        // mood is the only TEXT column in recordings declared NOT NULL, so its flag is true while
        // the other text columns are false.
        _columnsRecordings.put("mood", new androidx.room.util.TableInfo.Column("mood", "TEXT", true, 0, null, 1));
        _columnsRecordings.put("sync", new androidx.room.util.TableInfo.Column("sync", "INTEGER", true, 0, null, 1));
        _columnsRecordings.put("sync_image", new androidx.room.util.TableInfo.Column("sync_image", "INTEGER", true, 0, null, 1));
        _columnsRecordings.put("sync_recording", new androidx.room.util.TableInfo.Column("sync_recording", "INTEGER", true, 0, null, 1));
        _columnsRecordings.put("time_modified", new androidx.room.util.TableInfo.Column("time_modified", "INTEGER", true, 0, null, 1));
        // No foreign keys are expected, so a foreign key on the table on disk would make the
        // comparison fail.
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysRecordings = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        // Both index names and their columns must match the CREATE INDEX statements for
        // recordings. An index added in createAllTables but not here fails validation.
        final HashSet<androidx.room.util.TableInfo.Index> _indicesRecordings = new HashSet<androidx.room.util.TableInfo.Index>(2);
        // false marks the index as non-unique, matching plain CREATE INDEX.
        _indicesRecordings.add(new androidx.room.util.TableInfo.Index("byRecordingPath", false, Arrays.asList("recording_path")));
        _indicesRecordings.add(new androidx.room.util.TableInfo.Index("byImagePath", false, Arrays.asList("image_path")));
        final androidx.room.util.TableInfo _infoRecordings = new androidx.room.util.TableInfo("recordings", _columnsRecordings, _foreignKeysRecordings, _indicesRecordings);
        // Reads the live columns, keys and indexes of recordings from the open database.
        final androidx.room.util.TableInfo _existingRecordings = androidx.room.util.TableInfo.read(db, "recordings");
        if (! _infoRecordings.equals(_existingRecordings)) {
          // The message names the table and entity class, then prints the expected and found
          // descriptions one after the other for diagnosis.
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "recordings(app.pointo.db.Recording).\n"
                  + " Expected:\n" + _infoRecordings + "\n"
                  + " Found:\n" + _existingRecordings);
        }
        // Three columns are expected for tags.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsTags = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
        // Unlike recordings.id, this key column is NOT NULL in the CREATE statement, so notNull is
        // true at key position 1.
        _columnsTags.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsTags.put("recording_id", new androidx.room.util.TableInfo.Column("recording_id", "INTEGER", true, 0, null, 1));
        _columnsTags.put("tag_text", new androidx.room.util.TableInfo.Column("tag_text", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysTags = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        // tags has no index, so an index added to the file without being listed here fails
        // validation.
        final HashSet<androidx.room.util.TableInfo.Index> _indicesTags = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoTags = new androidx.room.util.TableInfo("tags", _columnsTags, _foreignKeysTags, _indicesTags);
        final androidx.room.util.TableInfo _existingTags = androidx.room.util.TableInfo.read(db, "tags");
        // The check is reached only if recordings matched.
        if (! _infoTags.equals(_existingTags)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "tags(app.pointo.db.Tag).\n"
                  + " Expected:\n" + _infoTags + "\n"
                  + " Found:\n" + _existingTags);
        }
        // Eight columns are expected for sync_status.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsSyncStatus = new HashMap<String, androidx.room.util.TableInfo.Column>(8);
        // seq is key position 1, and its notNull flag is false because the CREATE statement omits
        // NOT NULL.
        _columnsSyncStatus.put("seq", new androidx.room.util.TableInfo.Column("seq", "INTEGER", false, 1, null, 1));
        _columnsSyncStatus.put("user", new androidx.room.util.TableInfo.Column("user", "TEXT", false, 0, null, 1));
        // id is NOT NULL but has position 0, so it is not part of the key.
        _columnsSyncStatus.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 0, null, 1));
        _columnsSyncStatus.put("recording_drive_id", new androidx.room.util.TableInfo.Column("recording_drive_id", "TEXT", false, 0, null, 1));
        _columnsSyncStatus.put("image_drive_id", new androidx.room.util.TableInfo.Column("image_drive_id", "TEXT", false, 0, null, 1));
        _columnsSyncStatus.put("meta_drive_id", new androidx.room.util.TableInfo.Column("meta_drive_id", "TEXT", false, 0, null, 1));
        _columnsSyncStatus.put("deleted", new androidx.room.util.TableInfo.Column("deleted", "INTEGER", true, 0, null, 1));
        _columnsSyncStatus.put("upload_deleted", new androidx.room.util.TableInfo.Column("upload_deleted", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysSyncStatus = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesSyncStatus = new HashSet<androidx.room.util.TableInfo.Index>(1);
        // The column list order, user then recording_drive_id, must match the CREATE INDEX order
        // for the index to compare equal.
        _indicesSyncStatus.add(new androidx.room.util.TableInfo.Index("byRecDriveId", false, Arrays.asList("user", "recording_drive_id")));
        final androidx.room.util.TableInfo _infoSyncStatus = new androidx.room.util.TableInfo("sync_status", _columnsSyncStatus, _foreignKeysSyncStatus, _indicesSyncStatus);
        final androidx.room.util.TableInfo _existingSyncStatus = androidx.room.util.TableInfo.read(db, "sync_status");
        if (! _infoSyncStatus.equals(_existingSyncStatus)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "sync_status(app.pointo.db.SyncStatusItem).\n"
                  + " Expected:\n" + _infoSyncStatus + "\n"
                  + " Found:\n" + _existingSyncStatus);
        }
        // Only column names are checked for the FTS table. Types and NOT NULL are covered by
        // comparing the SQL string below.
        final HashSet<String> _columnsSearchable2 = new HashSet<String>(11);
        _columnsSearchable2.add("name");
        _columnsSearchable2.add("image_path");
        _columnsSearchable2.add("recording_path");
        _columnsSearchable2.add("mood");
        _columnsSearchable2.add("starred");
        _columnsSearchable2.add("time_added");
        _columnsSearchable2.add("time_user");
        _columnsSearchable2.add("version");
        _columnsSearchable2.add("tags");
        _columnsSearchable2.add("starred_string");
        // This SQL must be kept the same as the CREATE VIRTUAL TABLE statement in createAllTables. It is
        // compared together with the set of column names above.
        final androidx.room.util.FtsTableInfo _infoSearchable2 = new androidx.room.util.FtsTableInfo("Searchable2", _columnsSearchable2, "CREATE VIRTUAL TABLE IF NOT EXISTS `Searchable2` USING FTS4(`name` TEXT, `image_path` TEXT, `recording_path` TEXT, `mood` TEXT, `starred` INTEGER NOT NULL, `time_added` INTEGER NOT NULL, `time_user` INTEGER NOT NULL, `version` INTEGER NOT NULL, `tags` TEXT, `starred_string` TEXT)");
        // Reads the actual column names and stored creation SQL of Searchable2.
        final androidx.room.util.FtsTableInfo _existingSearchable2 = androidx.room.util.FtsTableInfo.read(db, "Searchable2");
        // A change to the name set or the SQL text makes the comparison fail.
        if (! _infoSearchable2.equals(_existingSearchable2)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "Searchable2(app.pointo.db.Searchable2).\n"
                  + " Expected:\n" + _infoSearchable2 + "\n"
                  + " Found:\n" + _existingSearchable2);
        }
        // Four columns are expected for challenge_status.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsChallengeStatus = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
        // name is TEXT NOT NULL at key position 1, the single key column.
        _columnsChallengeStatus.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", true, 1, null, 1));
        _columnsChallengeStatus.put("current_level", new androidx.room.util.TableInfo.Column("current_level", "INTEGER", true, 0, null, 1));
        _columnsChallengeStatus.put("max_level", new androidx.room.util.TableInfo.Column("max_level", "INTEGER", true, 0, null, 1));
        _columnsChallengeStatus.put("time_started", new androidx.room.util.TableInfo.Column("time_started", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysChallengeStatus = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesChallengeStatus = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoChallengeStatus = new androidx.room.util.TableInfo("challenge_status", _columnsChallengeStatus, _foreignKeysChallengeStatus, _indicesChallengeStatus);
        // Reads challenge_status as it stands on disk.
        final androidx.room.util.TableInfo _existingChallengeStatus = androidx.room.util.TableInfo.read(db, "challenge_status");
        if (! _infoChallengeStatus.equals(_existingChallengeStatus)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "challenge_status(app.pointo.db.ChallengeStatus).\n"
                  + " Expected:\n" + _infoChallengeStatus + "\n"
                  + " Found:\n" + _existingChallengeStatus);
        }
        // Five columns are expected for accepted_challenges.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsAcceptedChallenges = new HashMap<String, androidx.room.util.TableInfo.Column>(5);
        // Positions 1 and 2 encode the composite key order from PRIMARY KEY(`name`, `day`).
        // Swapping them fails validation.
        _columnsAcceptedChallenges.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", true, 1, null, 1));
        _columnsAcceptedChallenges.put("day", new androidx.room.util.TableInfo.Column("day", "INTEGER", true, 2, null, 1));
        // The remaining three columns are NOT NULL integers outside the key.
        _columnsAcceptedChallenges.put("time_started", new androidx.room.util.TableInfo.Column("time_started", "INTEGER", true, 0, null, 1));
        _columnsAcceptedChallenges.put("revealed", new androidx.room.util.TableInfo.Column("revealed", "INTEGER", true, 0, null, 1));
        _columnsAcceptedChallenges.put("accepted", new androidx.room.util.TableInfo.Column("accepted", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysAcceptedChallenges = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesAcceptedChallenges = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoAcceptedChallenges = new androidx.room.util.TableInfo("accepted_challenges", _columnsAcceptedChallenges, _foreignKeysAcceptedChallenges, _indicesAcceptedChallenges);
        final androidx.room.util.TableInfo _existingAcceptedChallenges = androidx.room.util.TableInfo.read(db, "accepted_challenges");
        // This is the last table checked before success.
        if (! _infoAcceptedChallenges.equals(_existingAcceptedChallenges)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "accepted_challenges(app.pointo.db.AcceptedChallenge).\n"
                  + " Expected:\n" + _infoAcceptedChallenges + "\n"
                  + " Found:\n" + _existingAcceptedChallenges);
        }
        // Reached only when all six tables matched, so no message is given.
        return new androidx.room.RoomOpenHelper.ValidationResult(true, null);
      }

      // onPostMigrate has an empty body, so calling it changes nothing.
      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
      }
    }, "4a3c45f1d60c458b5a6e881c97a72a90", "a05a07e90c65e0d7699cee638d85b6bd");
    // Carries the Android context, the configured database name and the RoomOpenHelper as the
    // callback that receives create, open and migrate events.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The configuration's factory chooses the SupportSQLiteOpenHelper implementation that is
    // returned.
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected androidx.room.InvalidationTracker createInvalidationTracker() {
    // SQLite does not allow triggers on virtual tables, so changes to Searchable2 are watched
    // through its shadow table Searchable2_content.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(1);
    _shadowTablesMap.put("Searchable2", "Searchable2_content");
    // No views are defined, so the view map stays empty.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Every table created in createAllTables has to be listed here. A table left out is not observed for
    // changes.
    return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "recordings","tags","sync_status","Searchable2","challenge_status","accepted_challenges");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls made on the main thread before any database work starts.
    super.assertNotMainThread();
    // The writable database is obtained outside the try block, so a failure here skips the finally
    // steps.
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes share one transaction. If any DELETE throws, setTransactionSuccessful is
      // skipped and endTransaction rolls everything back, so no table is left half cleared.
      super.beginTransaction();
      // DELETE does not reset AUTOINCREMENT. For example, if ids 1 to 50 were issued, the next
      // inserted recording gets 51, not 1.
      _db.execSQL("DELETE FROM `recordings`");
      _db.execSQL("DELETE FROM `tags`");
      _db.execSQL("DELETE FROM `sync_status`");
      // Deleting from the FTS table also empties its shadow tables.
      _db.execSQL("DELETE FROM `Searchable2`");
      _db.execSQL("DELETE FROM `challenge_status`");
      _db.execSQL("DELETE FROM `accepted_challenges`");
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction is closed on failure as well.
      super.endTransaction();
      // A full checkpoint copies WAL contents into the main file. The cursor is closed at once
      // because its result is unused.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it runs only when none is open, for example
      // when an outer transaction is still active.
      if (!_db.inTransaction()) {
        // Rebuilds the file to give back the space freed by the deletes. Being in finally, this
        // also runs after a rolled-back clear.
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RecordingDao getRecordingDao() {
    // The fast path reads the volatile field without locking once the DAO exists.
    if (recordingDao != null) {
      return recordingDao;
    } else {
      // Example: threads A and B both see null. A takes the lock and builds the DAO. B then
      // enters, finds it set by the check below, and returns A's instance.
      synchronized(this) {
        // Without this second check, a thread that waited on the lock would build and store a
        // second RecordingDaoImpl.
        if(recordingDao == null) {
          // The DAO receives this database, so it works through this instance.
          recordingDao = new RecordingDaoImpl(this);
        }
        return recordingDao;
      }
    }
  }

  /**
   * Same lazy pattern. This getter returns a TagDao built as TagDaoImpl and kept in tagDao.
   */
  @Override
  public TagDao getTagDao() {
    if (tagDao != null) {
      return tagDao;
    } else {
      synchronized(this) {
        // This second check inside the lock keeps a racing thread from replacing the first
        // TagDaoImpl.
        if(tagDao == null) {
          tagDao = new TagDaoImpl(this);
        }
        return tagDao;
      }
    }
  }

  /**
   * Same lazy pattern. Returns a SyncStatusDao built as SyncStatusDaoImpl and kept in syncStatusDao.
   */
  @Override
  public SyncStatusDao getSyncStatusDao() {
    if (syncStatusDao != null) {
      return syncStatusDao;
    } else {
      // Every getter locks the same monitor, this, so building one DAO briefly blocks threads
      // building another.
      synchronized(this) {
        if(syncStatusDao == null) {
          syncStatusDao = new SyncStatusDaoImpl(this);
        }
        return syncStatusDao;
      }
    }
  }

  /**
   * Same lazy pattern. Returns a RecordingRepository built as SearchableDaoImpl and kept in
   * searchDao.
   */
  @Override
  public RecordingRepository getSearchDao() {
    if (searchDao != null) {
      return searchDao;
    } else {
      synchronized(this) {
        // A SearchableDaoImpl is stored even though the field and return type are
        // RecordingRepository.
        if(searchDao == null) {
          searchDao = new SearchableDaoImpl(this);
        }
        return searchDao;
      }
    }
  }

  /**
   * Same lazy pattern. Returns a ChallengeStatusDao built as ChallengeStatusDaoImpl and kept in
   * challengeStatusDao.
   */
  @Override
  public ChallengeStatusDao getChallengeStatusDao() {
    if (challengeStatusDao != null) {
      return challengeStatusDao;
    } else {
      synchronized(this) {
        // Built at most once, then returned unlocked on later calls.
        if(challengeStatusDao == null) {
          challengeStatusDao = new ChallengeStatusDaoImpl(this);
        }
        return challengeStatusDao;
      }
    }
  }

  /**
   * Same lazy pattern. Returns an EntryDao built as AcceptedChallengeDaoImpl and kept in acceptedChallengeDao.
   */
  @Override
  public EntryDao getAcceptedChallengeDao() {
    if (acceptedChallengeDao != null) {
      return acceptedChallengeDao;
    } else {
      synchronized(this) {
        if(acceptedChallengeDao == null) {
          // The field type is EntryDao, while the object built is an AcceptedChallengeDaoImpl
          // bound to this database.
          acceptedChallengeDao = new AcceptedChallengeDaoImpl(this);
        }
        return acceptedChallengeDao;
      }
    }
  }
}
