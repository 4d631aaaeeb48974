package com.oblevia.database;

import android.a.c.b.e;
import android.a.c.b.g;

import com.oblevia.database.dao.SavedStoriesDao;
import com.oblevia.database.dao.SavedStoriesDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Declares the savedStories table, checks it on open and hands out one shared SavedStoriesDao per
 * instance.
 */
public class DBInitializer_Impl extends DBInitializer {
  /**
   * This is volatile so the unlocked null check in savedStoriesDao sees a fully built instance.
   */
  private volatile SavedStoriesDao _savedStoriesDao;

  @Override
  protected android.a.c.a.c_2 b(android.a.c.b.a_2 configuration) {
    // The number 3 passed here and the hash string passed at the end of this constructor describe
    // this schema. The same hash is written into room_master_table below, so the two strings must
    // stay identical.
    final g _openCallback = new g(configuration, new g.a_2(3) {
      @Override
      public void a(android.a.c.a.b_2 _db) {
        // This drops savedStories and every stored row with it.
        _db.c("DROP TABLE IF EXISTS `savedStories`");
      }

      @Override
      public void b(android.a.c.a.b_2 _db) {
        // The CREATE TABLE, the three indices and the checks in e() must all list the same columns
        // and types, or the check in e() throws on the next open.
        _db.c("CREATE TABLE IF NOT EXISTS `savedStories` (`sid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `story` TEXT, `cat_id` TEXT, `title` TEXT, `user_id` TEXT, `savedAt` TEXT)");
        _db.c("CREATE  INDEX `index_savedStories_cat_id` ON `savedStories` (`cat_id`)");
        _db.c("CREATE  INDEX `index_savedStories_title` ON `savedStories` (`title`)");
        _db.c("CREATE  INDEX `index_savedStories_user_id` ON `savedStories` (`user_id`)");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds one identity hash. INSERT OR REPLACE keeps it a single row even when this
        // runs on a table that already exists.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9a7491607f71c2fbf82a3c9f49f0f3f9\")");
      }

      @Override
      public void c(android.a.c.a.b_2 _db) {
        // The field is assigned before the call and the listener loop that follow, so they see the
        // open database.
        DBInitializer_Impl.this.a = _db;
        DBInitializer_Impl.this.a(_db);
        // The list may be null when no listeners were registered, and the loop is then skipped.
        if (DBInitializer_Impl.this.b != null) {
          final int _size = DBInitializer_Impl.this.b.size();
          for (int _i = 0; _i < _size; _i++) {
            e.b_2 _callback = DBInitializer_Impl.this.b.get(_i);
            _callback.b(_db);
          }
        }
      }

      @Override
      protected void d(android.a.c.a.b_2 _db) {
        if (DBInitializer_Impl.this.b != null) {
          final int _size = DBInitializer_Impl.this.b.size();
          for (int _i = 0; _i < _size; _i++) {
            e.b_2 _callback = DBInitializer_Impl.this.b.get(_i);
            _callback.a(_db);
          }
        }
      }

      // Checks that the existing savedStories table matches the expected schema
      @Override
      protected void e(android.a.c.a.b_2 _db) {
        // The capacity of 6 matches the six columns. Only sid is marked true, with position 1,
        // matching the INTEGER PRIMARY KEY NOT NULL in the CREATE statement.
        final HashMap<String, android.a.c.b.b.a_2.a_3> _columnsSavedStories = new HashMap<String, android.a.c.b.b.a_2.a_3>(6);
        _columnsSavedStories.put("sid", new android.a.c.b.b.a_2.a_3("sid", "INTEGER", true, 1));
        _columnsSavedStories.put("story", new android.a.c.b.b.a_2.a_3("story", "TEXT", false, 0));
        _columnsSavedStories.put("cat_id", new android.a.c.b.b.a_2.a_3("cat_id", "TEXT", false, 0));
        _columnsSavedStories.put("title", new android.a.c.b.b.a_2.a_3("title", "TEXT", false, 0));
        _columnsSavedStories.put("user_id", new android.a.c.b.b.a_2.a_3("user_id", "TEXT", false, 0));
        _columnsSavedStories.put("savedAt", new android.a.c.b.b.a_2.a_3("savedAt", "TEXT", false, 0));
        // There are no foreign keys, so an empty set is compared.
        final HashSet<android.a.c.b.b.a_2.b_2> _foreignKeysSavedStories = new HashSet<android.a.c.b.b.a_2.b_2>(0);
        final HashSet<android.a.c.b.b.a_2.d> _indicesSavedStories = new HashSet<android.a.c.b.b.a_2.d>(3);
        _indicesSavedStories.add(new android.a.c.b.b.a_2.d("index_savedStories_cat_id", false, Arrays.asList("cat_id")));
        _indicesSavedStories.add(new android.a.c.b.b.a_2.d("index_savedStories_title", false, Arrays.asList("title")));
        _indicesSavedStories.add(new android.a.c.b.b.a_2.d("index_savedStories_user_id", false, Arrays.asList("user_id")));
        final android.a.c.b.b.a_2 _infoSavedStories = new android.a.c.b.b.a_2("savedStories", _columnsSavedStories, _foreignKeysSavedStories, _indicesSavedStories);
        final android.a.c.b.b.a_2 _existingSavedStories = android.a.c.b.b.a_2.a(_db, "savedStories");
        // Any difference in columns, types, nullability, key position or indices throws. Opening
        // stops here rather than running on a table of the wrong shape.
        if (! _infoSavedStories.equals(_existingSavedStories)) {
          throw new IllegalStateException("Migration didn't properly handle savedStories(com.oblevia.database.tables.SavedStories).\n"
                  + " Expected:\n" + _infoSavedStories + "\n"
                  + " Found:\n" + _existingSavedStories);
        }
      }
    }, "9a7491607f71c2fbf82a3c9f49f0f3f9");
    final android.a.c.a.c_2.b_2 _sqliteConfig = android.a.c.a.c_2.b_2.a(configuration.b)
        .a(configuration.c)
        .a(_openCallback)
        .a();
    final android.a.c.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected android.a.c.b.c_2 c() {
    // Only savedStories is named, so it is the only table this instance passes to c_2.
    return new android.a.c.b.c_2(this, "savedStories");
  }

  @Override
  public SavedStoriesDao savedStoriesDao() {
    // The unlocked check lets later calls skip the lock. The second check inside the lock stops
    // two threads from each building a DAO.
    if (_savedStoriesDao != null) {
      return _savedStoriesDao;
    } else {
      synchronized(this) {
        if(_savedStoriesDao == null) {
          _savedStoriesDao = new SavedStoriesDaoImpl(this);
        }
        return _savedStoriesDao;
      }
    }
  }
}
