/*
 * Stores and reads rows of the profile table and joins them with conversation rows, all through
 * one shared RoomDatabase. Three statement adapters built in the constructor bind a ProfileModel's
 * profile_id, id and name to INSERT, DELETE and UPDATE statements, and each write method runs its
 * adapter inside its own transaction. Reads either return LiveData, whose Callable re-runs the
 * bound query after any write to the observed tables, or, in getProfileById, query once on the
 * caller's thread. Cursors are closed after every run, while statements are released in finally
 * for the one-shot read and in finalize for the observable ones.
 */
package com.pelrano.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelrano.chat.repository.ProfileModel;
import com.pelrano.chat.repository.UserProfileModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class ProfileDao_Impl implements ProfileDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ProfileModel> __insertionAdapterOfProfileModel;

  private final EntityDeletionOrUpdateAdapter<ProfileModel> __deletionAdapterOfProfileModel;

  private final EntityDeletionOrUpdateAdapter<ProfileModel> __updateAdapterOfProfileModel;

  public ProfileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProfileModel = new EntityInsertionAdapter<ProfileModel>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE leaves an existing conflicting profile untouched and reports -1 for it in the
        // id array that insert returns, instead of throwing.
        return "INSERT OR IGNORE INTO `profile`(`profile_id`,`id`,`name`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProfileModel value) {
        // Parameter indices 1 to 3 follow the column list order profile_id, id, name; null fields
        // bind SQL NULL.
        if (value.getProfile_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProfile_id());
        }
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
      }
    };
    this.__deletionAdapterOfProfileModel = new EntityDeletionOrUpdateAdapter<ProfileModel>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on profile_id alone, so the id and name of the passed model play no
        // part.
        return "DELETE FROM `profile` WHERE `profile_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProfileModel value) {
        if (value.getProfile_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProfile_id());
        }
      }
    };
    this.__updateAdapterOfProfileModel = new EntityDeletionOrUpdateAdapter<ProfileModel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT throws on a constraint conflict, which skips setTransactionSuccessful in update
        // and rolls back that call.
        return "UPDATE OR ABORT `profile` SET `profile_id` = ?,`id` = ?,`name` = ? WHERE `profile_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProfileModel value) {
        if (value.getProfile_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProfile_id());
        }
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        // Parameter 4 repeats profile_id for the WHERE clause, so the row is found by the same key
        // that is written back and profile_id stays unchanged.
        if (value.getProfile_id() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getProfile_id());
        }
      }
    };
  }

  @Override
  public long[] insert(final ProfileModel... profiles) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All profiles in the varargs go in under one transaction; an exception skips
      // setTransactionSuccessful, so endTransaction in finally rolls back every insert of this
      // call.
      long[] _result = __insertionAdapterOfProfileModel.insertAndReturnIdsArray(profiles);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ProfileModel profile) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected row count is dropped, so deleting an absent profile does nothing and raises
      // no error.
      __deletionAdapterOfProfileModel.handle(profile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ProfileModel... profiles) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE once per model; models matching no row change nothing.
      __updateAdapterOfProfileModel.handleMultiple(profiles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<ProfileModel>> getAllProfiles() {
    final String _sql = "select * from profile";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only the profile table is observed, so any write to it re-runs call() and emits a fresh
    // list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"profile"}, false, new Callable<List<ProfileModel>>() {
      @Override
      public List<ProfileModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          // Sized from the row count so the list doesn't regrow while filling.
          final List<ProfileModel> _result = new ArrayList<ProfileModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ProfileModel _item;
            final String _tmpProfile_id;
            _tmpProfile_id = _cursor.getString(_cursorIndexOfProfileId);
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item = new ProfileModel(_tmpProfile_id,_tmpId,_tmpName);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement stays bound for later refreshes until
          // finalize releases it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<ProfileModel> getProfile(String profile_id) {
    final String _sql = "select * from profile where profile_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (profile_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, profile_id);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"profile"}, false, new Callable<ProfileModel>() {
      @Override
      public ProfileModel call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final ProfileModel _result;
          // Only the first row is read, even if several match.
          if(_cursor.moveToFirst()) {
            final String _tmpProfile_id;
            _tmpProfile_id = _cursor.getString(_cursorIndexOfProfileId);
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result = new ProfileModel(_tmpProfile_id,_tmpId,_tmpName);
          } else {
            // Emits null when nothing matches, which includes a null profile_id, since NULL = NULL
            // is never true in SQL.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public ProfileModel getProfileById(String id) {
    final String _sql = "select * from profile where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Runs on the calling thread, unlike the LiveData reads.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final ProfileModel _result;
      // If several profiles share this id, only the first row the cursor returns is used.
      if(_cursor.moveToFirst()) {
        final String _tmpProfile_id;
        _tmpProfile_id = _cursor.getString(_cursorIndexOfProfileId);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result = new ProfileModel(_tmpProfile_id,_tmpId,_tmpName);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Used for a single query, so the statement is released right after its cursor closes.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<UserProfileModel>> getProfilesInAlphabeticOrder() {
    // Pairs each conversation with the profile its fk_profile_id points to, sorted by profile name
    // ascending; the inner join drops conversations whose profile row is missing.
    final String _sql = "select * from conversation c join profile p on (c.fk_profile_id = p.profile_id) order by p.name asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Both tables are observed, so writing either conversation or profile rows refreshes the list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"conversation","profile"}, false, new Callable<List<UserProfileModel>>() {
      @Override
      public List<UserProfileModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversation_id");
          final int _cursorIndexOfProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final List<UserProfileModel> _result = new ArrayList<UserProfileModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UserProfileModel _item;
            // Filled through setters from four looked-up columns only; any other columns the join
            // returns are not mapped.
            _item = new UserProfileModel();
            final String _tmpConversation_id;
            _tmpConversation_id = _cursor.getString(_cursorIndexOfConversationId);
            _item.setConversation_id(_tmpConversation_id);
            final String _tmpProfile_id;
            _tmpProfile_id = _cursor.getString(_cursorIndexOfProfileId);
            _item.setProfile_id(_tmpProfile_id);
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
