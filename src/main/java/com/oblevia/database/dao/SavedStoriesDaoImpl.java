/*
 * Reads and writes rows of savedStories on the database given to the constructor. The constructor
 * prepares one insertion adapter and three shared statements. Each write acquires its statement,
 * binds arguments by position, runs it inside a database transaction and releases it in finally.
 * Each read acquires a RoomSQLiteQuery, turns every cursor row into a new UserSession, then closes
 * the cursor and releases the query in finally. insert returns the new row id, update the count of
 * changed rows, and the queries return lists that are empty rather than null when nothing matches.
 */
package com.oblevia.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.oblevia.database.session.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the savedStories table onto UserSession objects, each column to the field of its name
 * (cat_id to catId, user_id to authorId). Every read and write below uses this mapping.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class SavedStoriesDaoImpl implements SavedStoriesDao {
  // Database that all statements and queries run against; its beginTransaction,
  // setTransactionSuccessful and endTransaction wrap every write.
  private final RoomDatabase __database;

  // Holds the INSERT text and binds one UserSession to it; used only by insert().
  private final android.arch.persistence.room.EntityInsertionAdapter __insertionAdapterOfUserSession;

  // Reusable UPDATE statement, acquired and released in update().
  private final SharedSQLiteStatement __updateAdapterOfUserSession;

  // Reusable single-row DELETE keyed by sid, acquired and released in delete().
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Reusable DELETE with no condition, acquired and released in deleteAll().
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // The statement holders are built once here, so every call reuses the same SQL text instead of
  // rebuilding it.
  public SavedStoriesDaoImpl(RoomDatabase __db) {
    this.__database = __db;
    this.__insertionAdapterOfUserSession = new android.arch.persistence.room.EntityInsertionAdapter<UserSession>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound sid of 0 into NULL, so AUTOINCREMENT picks a new key. For example,
        // sid 0 inserts a fresh row, while sid 7 is inserted as given and aborts if that sid
        // already exists.
        return "INSERT OR ABORT INTO `savedStories`(`sid`,`story`,`cat_id`,`title`,`user_id`,`savedAt`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserSession value) {
        // getSid() returns a primitive long and is bound with no null check; placeholders 1 to 6
        // must follow the column order listed in createQuery.
        stmt.bindLong(1, value.getSid());
        // Each String field is bound as NULL when absent, because Android's bindString rejects a
        // null value.
        if (value.getStory() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStory());
        }
        if (value.getCatId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCatId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        // The UserSession authorId field is stored in the user_id column.
        if (value.getAuthorId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAuthorId());
        }
        if (value.getSavedAt() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSavedAt());
        }
      }
    };
    this.__updateAdapterOfUserSession = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholder order here (title, story, cat_id, savedAt, user_id, sid) differs from
        // the parameter order of update(), which is why update() binds userId fifth and id sixth.
        return "UPDATE savedStories SET title=?,story=?,cat_id=?,savedAt=? WHERE user_id=? AND sid=?";
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM savedStories WHERE sid=?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row is removed; SQLite matches the table name regardless of
        // case.
        return "DELETE FROM savedstories";
      }
    };
  }

  @Override
  public long insert(UserSession savedStory) {
    // beginTransaction() is called before the try, endTransaction() always runs in finally, and setTransactionSuccessful() runs only after the insert
    // returns. An exception therefore skips setTransactionSuccessful() but still reaches endTransaction().
    __database.beginTransaction();
    try {
      // insertAndReturnId gives the rowid of the new row, which for this table is its sid; for a
      // bound sid of 0 that is the key chosen by AUTOINCREMENT, and a duplicate sid throws out of
      // this call, so the transaction ends without being marked successful.
      long _result = __insertionAdapterOfUserSession.insertAndReturnId(savedStory);
      __database.setTransactionSuccessful();
      return _result;
    } finally {
      __database.endTransaction();
    }
  }

  @Override
  public long update(String title, String story, String catId, String userId, String savedAt,
      long id) {
    // The statement is taken before beginTransaction() and handed back with release(_stmt) in finally, so it is
    // returned even when binding or execution throws.
    final SupportSQLiteStatement _stmt = __updateAdapterOfUserSession.acquire();
    __database.beginTransaction();
    try {
      // Both user_id and sid must match for a row to change. For example, update("T", "S", "c2",
      // "u1", "t", 7) returns 1 if row 7 has user_id "u1", and 0 if it belongs to another user or
      // does not exist; a null userId binds NULL, which never compares equal, so it also returns
      // 0.
      if (title == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, title);
      }
      if (story == null) {
        _stmt.bindNull(2);
      } else {
        _stmt.bindString(2, story);
      }
      if (catId == null) {
        _stmt.bindNull(3);
      } else {
        _stmt.bindString(3, catId);
      }
      if (savedAt == null) {
        _stmt.bindNull(4);
      } else {
        _stmt.bindString(4, savedAt);
      }
      if (userId == null) {
        _stmt.bindNull(5);
      } else {
        _stmt.bindString(5, userId);
      }
      _stmt.bindLong(6, id);
      // The value of executeUpdateDelete() is returned unchanged as the update's result.
      final long _result = _stmt.executeUpdateDelete();
      __database.setTransactionSuccessful();
      return _result;
    } finally {
      __database.endTransaction();
      // Released only after endTransaction, so the statement is free for the next caller whether
      // the update succeeded or threw.
      __updateAdapterOfUserSession.release(_stmt);
    }
  }

  @Override
  public List<UserSession> getAll() {
    final String _sql = "SELECT * FROM savedStories";
    // The query has no arguments, so the count is 0. release() in finally is called once the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __database.query(_statement);
    try {
      // Column positions are looked up once before the loop; getColumnIndexOrThrow throws if the
      // result set lacks a column.
      final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
      final int _cursorIndexOfStory = _cursor.getColumnIndexOrThrow("story");
      final int _cursorIndexOfCatId = _cursor.getColumnIndexOrThrow("cat_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfAuthorId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfSavedAt = _cursor.getColumnIndexOrThrow("savedAt");
      // The list is sized from the row count, and an empty table yields an empty list.
      final List<UserSession> _result = new ArrayList<UserSession>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserSession _item;
        final long _tmpSid;
        // sid is read with getLong, while getString returns null for a NULL column, which is
        // passed unchanged to each setter.
        _tmpSid = _cursor.getLong(_cursorIndexOfSid);
        _item = new UserSession();
        _item.setSid(_tmpSid);
        final String _tmpStory;
        _tmpStory = _cursor.getString(_cursorIndexOfStory);
        _item.setStory(_tmpStory);
        final String _tmpCatId;
        _tmpCatId = _cursor.getString(_cursorIndexOfCatId);
        _item.setCatId(_tmpCatId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpAuthorId;
        _tmpAuthorId = _cursor.getString(_cursorIndexOfAuthorId);
        _item.setAuthorId(_tmpAuthorId);
        final String _tmpSavedAt;
        _tmpSavedAt = _cursor.getString(_cursorIndexOfSavedAt);
        _item.setSavedAt(_tmpSavedAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, on both normal return and exception.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UserSession> getSidsByUser(String userId) {
    final String _sql = "SELECT sid from savedStories WHERE user_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // In SQL, user_id = NULL is never true, so a null userId returns an empty list rather than
    // rows whose user_id is NULL.
    if (userId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, userId);
    }
    final Cursor _cursor = __database.query(_statement);
    try {
      // Only the sid column is selected, so it is the only index looked up and the only setter
      // called.
      final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
      final List<UserSession> _result = new ArrayList<UserSession>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserSession _item;
        final long _tmpSid;
        _tmpSid = _cursor.getLong(_cursorIndexOfSid);
        _item = new UserSession();
        _item.setSid(_tmpSid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete(long id) {
    // The count from executeUpdateDelete is ignored, so an id with no matching row deletes nothing
    // and raises no error.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __database.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __database.setTransactionSuccessful();
    } finally {
      __database.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<UserSession> getById(long id) {
    // sid is the primary key, so the returned list holds zero or one item.
    final String _sql = "SELECT * FROM savedStories WHERE sid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __database.query(_statement);
    try {
      final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
      final int _cursorIndexOfStory = _cursor.getColumnIndexOrThrow("story");
      final int _cursorIndexOfCatId = _cursor.getColumnIndexOrThrow("cat_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfAuthorId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfSavedAt = _cursor.getColumnIndexOrThrow("savedAt");
      final List<UserSession> _result = new ArrayList<UserSession>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserSession _item;
        final long _tmpSid;
        _tmpSid = _cursor.getLong(_cursorIndexOfSid);
        _item = new UserSession();
        _item.setSid(_tmpSid);
        final String _tmpStory;
        _tmpStory = _cursor.getString(_cursorIndexOfStory);
        _item.setStory(_tmpStory);
        final String _tmpCatId;
        _tmpCatId = _cursor.getString(_cursorIndexOfCatId);
        _item.setCatId(_tmpCatId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpAuthorId;
        _tmpAuthorId = _cursor.getString(_cursorIndexOfAuthorId);
        _item.setAuthorId(_tmpAuthorId);
        final String _tmpSavedAt;
        _tmpSavedAt = _cursor.getString(_cursorIndexOfSavedAt);
        _item.setSavedAt(_tmpSavedAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    // Unlike clearAllTables in DBInitializer_Impl, this delete is not followed by a checkpoint or
    // VACUUM.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __database.setTransactionSuccessful();
    } finally {
      __database.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
