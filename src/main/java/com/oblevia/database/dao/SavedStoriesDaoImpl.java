package com.oblevia.database.dao;

import android.a.c.a.f;
import android.a.c.b.e;
import android.a.c.b.h;
import android.a.c.b.i;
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
  private final e __database;

  private final android.a.c.b.b_2 __insertionAdapterOfUserSession;

  private final i __updateAdapterOfUserSession;

  private final i __preparedStmtOfDelete;

  private final i __preparedStmtOfDeleteAll;

  public SavedStoriesDaoImpl(e __db) {
    this.__database = __db;
    this.__insertionAdapterOfUserSession = new android.a.c.b.b_2<UserSession>(__db) {
      @Override
      public String a() {
        // nullif turns a bound sid of 0 into NULL, so AUTOINCREMENT picks a new key. For example,
        // expiresAt 0 inserts a fresh row, while expiresAt 7 tries sid 7 and aborts if that sid
        // already exists.
        return "INSERT OR ABORT INTO `savedStories`(`sid`,`story`,`cat_id`,`title`,`user_id`,`savedAt`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void a(f stmt, UserSession value) {
        // This is bound as a long, never null, which is why 0 stands for "no sid yet".
        stmt.a(1, value.getExpiresAt());
        if (value.getName() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getName());
        }
        if (value.getEmail() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getEmail());
        }
        if (value.getImageUrl() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.getImageUrl());
        }
        if (value.getToken() == null) {
          stmt.a(5);
        } else {
          stmt.a(5, value.getToken());
        }
        if (value.getSessionKey() == null) {
          stmt.a(6);
        } else {
          stmt.a(6, value.getSessionKey());
        }
      }
    };
    this.__updateAdapterOfUserSession = new i(__db) {
      @Override
      public String a() {
        // The placeholders are ordered title, story, cat_id, savedAt, user_id, sid. This differs
        // from the order of the update() parameters, so the bind indices below follow the SQL, not
        // the signature.
        return "UPDATE savedStories SET title=?,story=?,cat_id=?,savedAt=? WHERE user_id=? AND sid=?";
      }
    };
    this.__preparedStmtOfDelete = new i(__db) {
      @Override
      public String a() {
        return "DELETE FROM savedStories WHERE sid=?";
      }
    };
    this.__preparedStmtOfDeleteAll = new i(__db) {
      @Override
      public String a() {
        return "DELETE FROM savedstories";
      }
    };
  }

  @Override
  public long insert(UserSession date) {
    // f() is called before the try, g() always runs in finally, and h() runs only after the insert
    // returns. An exception therefore skips h() but still reaches g().
    __database.f();
    try {
      long _result = __insertionAdapterOfUserSession.a(date);
      __database.h();
      return _result;
    } finally {
      __database.g();
    }
  }

  @Override
  public long update(String title, String story, String catId, String userId, String savedAt,
      long id) {
    // The statement is taken before f() and handed back with a(_stmt) in finally, so it is
    // returned even when binding or execution throws.
    final f _stmt = __updateAdapterOfUserSession.c();
    __database.f();
    try {
      if (title == null) {
        _stmt.a(1);
      } else {
        _stmt.a(1, title);
      }
      if (story == null) {
        _stmt.a(2);
      } else {
        _stmt.a(2, story);
      }
      if (catId == null) {
        _stmt.a(3);
      } else {
        _stmt.a(3, catId);
      }
      // savedAt goes into slot 4 and userId into slot 5, matching the WHERE user_id=? that follows
      // SET.
      if (savedAt == null) {
        _stmt.a(4);
      } else {
        _stmt.a(4, savedAt);
      }
      if (userId == null) {
        _stmt.a(5);
      } else {
        _stmt.a(5, userId);
      }
      _stmt.a(6, id);
      // The value of a() is returned unchanged as the update's result.
      final long _result = _stmt.a();
      __database.h();
      return _result;
    } finally {
      __database.g();
      __updateAdapterOfUserSession.a(_stmt);
    }
  }

  @Override
  public List<UserSession> getAll() {
    final String _sql = "SELECT * FROM savedStories";
    // The query has no arguments, so the count is 0. b() in finally is called once the cursor is
    // closed.
    final h _statement = h.a(_sql, 0);
    final Cursor _cursor = __database.a(_statement);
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
      _statement.b();
    }
  }

  @Override
  public List<UserSession> getSidsByUser(String userId) {
    final String _sql = "SELECT sid from savedStories WHERE user_id=?";
    final h _statement = h.a(_sql, 1);
    // A null userId binds SQL NULL. Since user_id=NULL is never true, this returns an empty list.
    if (userId == null) {
      _statement.a(1);
    } else {
      _statement.a(1, userId);
    }
    final Cursor _cursor = __database.a(_statement);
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
      _statement.b();
    }
  }

  @Override
  public void delete(long id) {
    final f _stmt = __preparedStmtOfDelete.c();
    __database.f();
    try {
      // sid is the only placeholder, at index 1. Deleting an absent id changes no rows and does
      // not throw.
      int _argIndex = 1;
      _stmt.a(_argIndex, id);
      _stmt.a();
      __database.h();
    } finally {
      __database.g();
      __preparedStmtOfDelete.a(_stmt);
    }
  }

  @Override
  public List<UserSession> getById(long id) {
    // sid is the primary key, so the list holds at most one element, and none if the id is absent.
    final String _sql = "SELECT * FROM savedStories WHERE sid=?";
    final h _statement = h.a(_sql, 1);
    int _argIndex = 1;
    _statement.a(_argIndex, id);
    final Cursor _cursor = __database.a(_statement);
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
      _statement.b();
    }
  }

  @Override
  public void deleteAll() {
    final f _stmt = __preparedStmtOfDeleteAll.c();
    __database.f();
    try {
      // This removes every row. AUTOINCREMENT keeps its counter, so sids that were issued before
      // are not handed out again.
      _stmt.a();
      __database.h();
    } finally {
      __database.g();
      __preparedStmtOfDeleteAll.a(_stmt);
    }
  }
}
