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
 * Maps the savedStories table onto UserSession objects. sid goes to expiresAt, story to name,
 * cat_id to email, title to imageUrl, user_id to token and savedAt to sessionKey. Every read and
 * write below uses this mapping.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class SavedStoriesDaoImpl implements SavedStoriesDao {
  private final RoomDatabase __database;

  private final android.arch.persistence.room.EntityInsertionAdapter __insertionAdapterOfUserSession;

  private final SharedSQLiteStatement __updateAdapterOfUserSession;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SavedStoriesDaoImpl(RoomDatabase __db) {
    this.__database = __db;
    this.__insertionAdapterOfUserSession = new android.arch.persistence.room.EntityInsertionAdapter<UserSession>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound sid of 0 into NULL, so AUTOINCREMENT picks a new key. For example,
        // expiresAt 0 inserts a fresh row, while expiresAt 7 tries sid 7 and aborts if that sid
        // already exists.
        return "INSERT OR ABORT INTO `savedStories`(`sid`,`story`,`cat_id`,`title`,`user_id`,`savedAt`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserSession value) {
        // This is bound as a long, never null, which is why 0 stands for "no sid yet".
        stmt.bindLong(1, value.getExpiresAt());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEmail());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageUrl());
        }
        if (value.getToken() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getToken());
        }
        if (value.getSessionKey() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSessionKey());
        }
      }
    };
    this.__updateAdapterOfUserSession = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholders are ordered title, story, cat_id, savedAt, user_id, sid. This differs
        // from the order of the update() parameters, so the bind indices below follow the SQL, not
        // the signature.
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
        return "DELETE FROM savedstories";
      }
    };
  }

  @Override
  public long insert(UserSession date) {
    // beginTransaction() is called before the try, endTransaction() always runs in finally, and setTransactionSuccessful() runs only after the insert
    // returns. An exception therefore skips setTransactionSuccessful() but still reaches endTransaction().
    __database.beginTransaction();
    try {
      long _result = __insertionAdapterOfUserSession.insertAndReturnId(date);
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
      // savedAt goes into slot 4 and userId into slot 5, matching the WHERE user_id=? that follows
      // SET.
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
      // getColumnIndexOrThrow fails at once if the table lacks any of the six columns, instead of
      // reading from a wrong index.
      final int _cursorIndexOfExpiresAt = _cursor.getColumnIndexOrThrow("sid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("story");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("cat_id");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfSessionKey = _cursor.getColumnIndexOrThrow("savedAt");
      // Sizing the list from getCount() avoids regrowth. An empty table gives an empty list, never
      // null.
      final List<UserSession> _result = new ArrayList<UserSession>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserSession _item;
        final long _tmpExpiresAt;
        _tmpExpiresAt = _cursor.getLong(_cursorIndexOfExpiresAt);
        _item = new UserSession();
        _item.setExpiresAt(_tmpExpiresAt);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _item.setEmail(_tmpEmail);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        _item.setToken(_tmpToken);
        final String _tmpSessionKey;
        _tmpSessionKey = _cursor.getString(_cursorIndexOfSessionKey);
        _item.setSessionKey(_tmpSessionKey);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UserSession> getSidsByUser(String userId) {
    final String _sql = "SELECT sid from savedStories WHERE user_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null userId binds SQL NULL. Since user_id=NULL is never true, this returns an empty list.
    if (userId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, userId);
    }
    final Cursor _cursor = __database.query(_statement);
    try {
      final int _cursorIndexOfExpiresAt = _cursor.getColumnIndexOrThrow("sid");
      final List<UserSession> _result = new ArrayList<UserSession>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserSession _item;
        final long _tmpExpiresAt;
        _tmpExpiresAt = _cursor.getLong(_cursorIndexOfExpiresAt);
        _item = new UserSession();
        _item.setExpiresAt(_tmpExpiresAt);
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
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __database.beginTransaction();
    try {
      // sid is the only placeholder, at index 1. Deleting an absent id changes no rows and does
      // not throw.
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
    // sid is the primary key, so the list holds at most one element, and none if the id is absent.
    final String _sql = "SELECT * FROM savedStories WHERE sid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __database.query(_statement);
    try {
      final int _cursorIndexOfExpiresAt = _cursor.getColumnIndexOrThrow("sid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("story");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("cat_id");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfSessionKey = _cursor.getColumnIndexOrThrow("savedAt");
      final List<UserSession> _result = new ArrayList<UserSession>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserSession _item;
        final long _tmpExpiresAt;
        _tmpExpiresAt = _cursor.getLong(_cursorIndexOfExpiresAt);
        _item = new UserSession();
        _item.setExpiresAt(_tmpExpiresAt);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _item.setEmail(_tmpEmail);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        _item.setToken(_tmpToken);
        final String _tmpSessionKey;
        _tmpSessionKey = _cursor.getString(_cursorIndexOfSessionKey);
        _item.setSessionKey(_tmpSessionKey);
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
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __database.beginTransaction();
    try {
      // This removes every row. AUTOINCREMENT keeps its counter, so sids that were issued before
      // are not handed out again.
      _stmt.executeUpdateDelete();
      __database.setTransactionSuccessful();
    } finally {
      __database.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
