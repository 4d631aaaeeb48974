/*
 * Builds the savedStories SQLite schema through Room's open helper and hands out one shared
 * SavedStoriesDaoImpl. createOpenHelper wraps a RoomOpenHelper delegate whose methods create, drop
 * and check the table and pass open and create events on to registered callbacks. The factory from
 * the configuration then builds the real helper around that delegate. clearAllTables empties the
 * table in a transaction, then checkpoints and vacuums the file. The DAO is made on the first call
 * to savedStoriesDao() and reused after that.
 */
package com.oblevia.database;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;

import com.oblevia.database.dao.SavedStoriesDao;
import com.oblevia.database.dao.SavedStoriesDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class DBInitializer_Impl extends DBInitializer {
  /**
   * Volatile so that a DAO stored inside the synchronized block is seen by threads reading this
   * field on the unlocked fast path in savedStoriesDao().
   */
  private volatile SavedStoriesDao _savedStoriesDao;

  @Override
  protected android.arch.persistence.db.SupportSQLiteOpenHelper createOpenHelper(android.arch.persistence.room.DatabaseConfiguration configuration) {
    // The delegate is created with version 3 and paired with the identity hash given as the last
    // argument of this constructor call. RoomOpenHelper calls its methods when the database file
    // is created, opened or has to be checked.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void dropAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // Only savedStories is removed here; the room_master_table made in createAllTables is left
        // in place.
        _db.execSQL("DROP TABLE IF EXISTS `savedStories`");
      }

      @Override
      public void createAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // The CREATE TABLE, the three indices and the checks in validateMigration() must all list the same columns
        // and types, or the check in validateMigration() throws on the next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `savedStories` (`sid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `story` TEXT, `cat_id` TEXT, `title` TEXT, `user_id` TEXT, `savedAt` TEXT)");
        _db.execSQL("CREATE  INDEX `index_savedStories_cat_id` ON `savedStories` (`cat_id`)");
        _db.execSQL("CREATE  INDEX `index_savedStories_title` ON `savedStories` (`title`)");
        _db.execSQL("CREATE  INDEX `index_savedStories_user_id` ON `savedStories` (`user_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here is the same string passed to RoomOpenHelper at the end of
        // createOpenHelper, and RoomOpenHelper compares the stored value with that one when the
        // file is opened again, so both must change together.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9a7491607f71c2fbf82a3c9f49f0f3f9\")");
      }

      @Override
      public void onOpen(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is set up and before any callback runs,
        // so both already see the open database.
        DBInitializer_Impl.this.mDatabase = _db;
        DBInitializer_Impl.this.internalInitInvalidationTracker(_db);
        // mCallbacks is null when no callback was registered; otherwise each callback gets onOpen
        // in list order.
        if (DBInitializer_Impl.this.mCallbacks != null) {
          final int _size = DBInitializer_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            RoomDatabase.Callback _callback = DBInitializer_Impl.this.mCallbacks.get(_i);
            _callback.onOpen(_db);
          }
        }
      }

      @Override
      protected void onCreate(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // Same null check as in onOpen; callbacks hear about creation only here, when
        // RoomOpenHelper reports a newly made database.
        if (DBInitializer_Impl.this.mCallbacks != null) {
          final int _size = DBInitializer_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            RoomDatabase.Callback _callback = DBInitializer_Impl.this.mCallbacks.get(_i);
            _callback.onCreate(_db);
          }
        }
      }

      // Checks that the existing savedStories table matches the expected schema
      @Override
      protected void validateMigration(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsSavedStories = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(6);
        // Column arguments are name, declared type, not-null flag and primary-key position: sid is
        // the only not-null column and the first key column, while the other five use 0 to show
        // they are not part of the key.
        _columnsSavedStories.put("sid", new android.arch.persistence.room.util.TableInfo.Column("sid", "INTEGER", true, 1));
        _columnsSavedStories.put("story", new android.arch.persistence.room.util.TableInfo.Column("story", "TEXT", false, 0));
        _columnsSavedStories.put("cat_id", new android.arch.persistence.room.util.TableInfo.Column("cat_id", "TEXT", false, 0));
        _columnsSavedStories.put("title", new android.arch.persistence.room.util.TableInfo.Column("title", "TEXT", false, 0));
        _columnsSavedStories.put("user_id", new android.arch.persistence.room.util.TableInfo.Column("user_id", "TEXT", false, 0));
        _columnsSavedStories.put("savedAt", new android.arch.persistence.room.util.TableInfo.Column("savedAt", "TEXT", false, 0));
        // No foreign keys are expected, so a stored table that has any would fail the comparison
        // below.
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysSavedStories = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesSavedStories = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(3);
        // Each expected index is non-unique and covers one column, matching the three CREATE INDEX
        // statements in createAllTables.
        _indicesSavedStories.add(new android.arch.persistence.room.util.TableInfo.Index("index_savedStories_cat_id", false, Arrays.asList("cat_id")));
        _indicesSavedStories.add(new android.arch.persistence.room.util.TableInfo.Index("index_savedStories_title", false, Arrays.asList("title")));
        _indicesSavedStories.add(new android.arch.persistence.room.util.TableInfo.Index("index_savedStories_user_id", false, Arrays.asList("user_id")));
        final android.arch.persistence.room.util.TableInfo _infoSavedStories = new android.arch.persistence.room.util.TableInfo("savedStories", _columnsSavedStories, _foreignKeysSavedStories, _indicesSavedStories);
        // TableInfo.read inspects the table actually stored in the file; equals then compares its
        // columns, foreign keys and indices with the expected ones.
        final android.arch.persistence.room.util.TableInfo _existingSavedStories = android.arch.persistence.room.util.TableInfo.read(_db, "savedStories");
        if (! _infoSavedStories.equals(_existingSavedStories)) {
          throw new IllegalStateException("Migration didn't properly handle savedStories(com.oblevia.database.tables.SavedStories).\n"
                  + " Expected:\n" + _infoSavedStories + "\n"
                  + " Found:\n" + _existingSavedStories);
        }
      }
    }, "9a7491607f71c2fbf82a3c9f49f0f3f9");
    final android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The RoomOpenHelper is attached through this configuration, so the helper built by the
    // factory calls into it when the database is created or opened.
    final android.arch.persistence.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected android.arch.persistence.room.InvalidationTracker createInvalidationTracker() {
    // Only savedStories is named, so it is the only table this instance passes to InvalidationTracker.
    return new android.arch.persistence.room.InvalidationTracker(this, "savedStories");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    // The delete, checkpoint and VACUUM all run on the writable database from the open helper.
    final android.arch.persistence.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `savedStories`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs only after the transaction has ended; its cursor is closed at once
      // because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot run VACUUM inside a transaction, so it is skipped when an outer transaction
      // is still open, for example when clearAllTables is called between another beginTransaction
      // and endTransaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SavedStoriesDao savedStoriesDao() {
    // Fast path with no lock once the DAO exists.
    if (_savedStoriesDao != null) {
      return _savedStoriesDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so two threads that both saw null create only one
        // SavedStoriesDaoImpl.
        if(_savedStoriesDao == null) {
          _savedStoriesDao = new SavedStoriesDaoImpl(this);
        }
        return _savedStoriesDao;
      }
    }
  }
}
