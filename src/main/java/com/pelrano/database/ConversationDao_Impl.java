/*
 * Implements ConversationDao on a RoomDatabase by binding model fields and method arguments to
 * prepared SQLite statements. Each write runs in a transaction that is marked successful only
 * after its statement completes, so an exception makes endTransaction roll the change back. The
 * fixed delete and last-message update statements are SharedSQLiteStatement objects, acquired and
 * released on every call. Reads take a pooled RoomSQLiteQuery and release it after closing the
 * cursor. getAllConversations instead hands its query to the invalidation tracker, which reruns it
 * whenever the conversation table changes.
 */
package com.pelrano.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelrano.chat.repository.ConversationModel;
import com.pelrano.chat.repository.MessageModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class ConversationDao_Impl implements ConversationDao {
  /**
   * Shared by every adapter and statement below, so all of them take part in the same
   * transactions.
   */
  private final RoomDatabase db;

  private final EntityInsertionAdapter<ConversationModel> __insertionAdapterOfConversationModel;

  private final EntityDeletionOrUpdateAdapter<ConversationModel> __deletionAdapterOfConversationModel;

  private final EntityDeletionOrUpdateAdapter<ConversationModel> __updateAdapterOfConversationModel;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLastMessageIdForConversation;

  public ConversationDao_Impl(RoomDatabase __db) {
    this.db = __db;
    // Parameters bind in column order: 1 conversation_id, 2 fk_profile_id, 3 last_message_id. Null
    // fields bind SQL NULL because bindString does not accept null.
    this.__insertionAdapterOfConversationModel = new EntityInsertionAdapter<ConversationModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `conversation`(`conversation_id`,`fk_profile_id`,`last_message_id`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConversationModel value) {
        if (value.getConversation_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getConversation_id());
        }
        if (value.getFk_profile_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFk_profile_id());
        }
        if (value.getLast_message_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLast_message_id());
        }
      }
    };
    // Only the key is bound, so the other fields of the passed model have no effect on which row
    // is removed.
    this.__deletionAdapterOfConversationModel = new EntityDeletionOrUpdateAdapter<ConversationModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `conversation` WHERE `conversation_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConversationModel value) {
        if (value.getConversation_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getConversation_id());
        }
      }
    };
    // The key is bound twice, as the new value in parameter 1 and in the WHERE clause in parameter
    // 4. The row found by the model's id has all three columns overwritten, and under ABORT a
    // constraint failure throws.
    this.__updateAdapterOfConversationModel = new EntityDeletionOrUpdateAdapter<ConversationModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `conversation` SET `conversation_id` = ?,`fk_profile_id` = ?,`last_message_id` = ? WHERE `conversation_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConversationModel value) {
        if (value.getConversation_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getConversation_id());
        }
        if (value.getFk_profile_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFk_profile_id());
        }
        if (value.getLast_message_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLast_message_id());
        }
        if (value.getConversation_id() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getConversation_id());
        }
      }
    };
    // One compiled statement reused across calls; acquire hands it out and release returns it, so
    // callers must bind fresh arguments each time.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from conversation where conversation_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastMessageIdForConversation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update conversation set last_message_id = ? where conversation_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long[] insert(final ConversationModel... conversations) {
    // Checks that this blocking call is not made inside a suspending Room transaction before
    // opening its own.
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Inserts in array order and returns ids aligned by index. For example, inserting two models
      // where the second key already exists gives the new row id followed by -1.
      final long[] _result = this.__insertionAdapterOfConversationModel.insertAndReturnIdsArray(conversations);
      this.db.setTransactionSuccessful();
      return _result;
    } finally {
      // Commits only if setTransactionSuccessful was reached; if the insert threw, the whole batch
      // is rolled back.
      this.db.endTransaction();
    }
  }

  @Override
  public void delete(final ConversationModel model) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // The count of deleted rows returned by handle is discarded; a model with no matching row is
      // not an error.
      this.__deletionAdapterOfConversationModel.handle(model);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void update(final ConversationModel... conversations) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Updates every element inside the one transaction, so either all updates are kept or none
      // are.
      this.__updateAdapterOfConversationModel.handleMultiple(conversations);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void delete(final String conversation_id) {
    this.db.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction opens, and the statement is released only in
    // finally after endTransaction.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    if (conversation_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, conversation_id);
    }
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      // Released even when execution throws, so the shared statement can be acquired again.
      this.__preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void updateLastMessageIdForConversation(final String conversation_id,
      final String new_last_message_id) {
    this.db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateLastMessageIdForConversation.acquire();
    int _argIndex = 1;
    // Binding order follows the SQL text: the new last_message_id is parameter 1 and the
    // conversation id is parameter 2.
    if (new_last_message_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, new_last_message_id);
    }
    _argIndex = 2;
    if (conversation_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, conversation_id);
    }
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      this.__preparedStmtOfUpdateLastMessageIdForConversation.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ConversationModel>> getAllConversations() {
    final String _sql = "select * from conversation c";
    // No parameters; the same statement serves every rerun for the life of the LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The tracker watches the "conversation" table and reruns the callable on each change while
    // the LiveData is active; false means the query does not run inside a transaction.
    return db.getInvalidationTracker().createLiveData(new String[]{"conversation"}, false, new Callable<List<ConversationModel>>() {
      @Override
      public List<ConversationModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false);
        try {
          // Column indexes are looked up by name on every run and throw if a column is missing, so
          // column order in the table does not matter.
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversation_id");
          final int _cursorIndexOfFkProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_profile_id");
          final int _cursorIndexOfLastMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message_id");
          // Pre-sized to the row count; an empty table yields an empty list, not null.
          final List<ConversationModel> _result = new ArrayList<ConversationModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ConversationModel _item;
            final String _tmpConversation_id;
            _tmpConversation_id = _cursor.getString(_cursorIndexOfConversationId);
            final String _tmpFk_profile_id;
            _tmpFk_profile_id = _cursor.getString(_cursorIndexOfFkProfileId);
            final String _tmpLast_message_id;
            _tmpLast_message_id = _cursor.getString(_cursorIndexOfLastMessageId);
            _item = new ConversationModel(_tmpConversation_id,_tmpFk_profile_id,_tmpLast_message_id);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement is released only when the callable is finalized, because every
      // invalidation reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public ConversationModel getConversation(final String conversation_id) {
    final String _sql = "select * from conversation c where c.conversation_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (conversation_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversation_id);
    }
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false);
    try {
      final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversation_id");
      final int _cursorIndexOfFkProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_profile_id");
      final int _cursorIndexOfLastMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message_id");
      final ConversationModel _result;
      // Only the first row is read; no match returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpConversation_id;
        _tmpConversation_id = _cursor.getString(_cursorIndexOfConversationId);
        final String _tmpFk_profile_id;
        _tmpFk_profile_id = _cursor.getString(_cursorIndexOfFkProfileId);
        final String _tmpLast_message_id;
        _tmpLast_message_id = _cursor.getString(_cursorIndexOfLastMessageId);
        _result = new ConversationModel(_tmpConversation_id,_tmpFk_profile_id,_tmpLast_message_id);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Closes the cursor before returning the statement to the pool, including when reading
      // throws.
      _statement.release();
    }
  }

  @Override
  public MessageModel getLastMessageFromConversation(final String conversation_id) {
    // Selects all columns of both tables, so values are read by column name and the conversation
    // columns are ignored.
    final String _sql = "select * from conversation c join message m on c.last_message_id = m.message_id where c.conversation_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (conversation_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversation_id);
    }
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false);
    try {
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfFkConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_conversation_id");
      final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
      final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_id");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final MessageModel _result;
      if(_cursor.moveToFirst()) {
        final String _tmpMessage_id;
        _tmpMessage_id = _cursor.getString(_cursorIndexOfMessageId);
        final String _tmpFk_conversation_id;
        _tmpFk_conversation_id = _cursor.getString(_cursorIndexOfFkConversationId);
        final String _tmpSender_id;
        _tmpSender_id = _cursor.getString(_cursorIndexOfSenderId);
        final String _tmpReceiver_id;
        _tmpReceiver_id = _cursor.getString(_cursorIndexOfReceiverId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        // timestamp is read as text and passed to MessageModel as a String.
        final String _tmpTimestamp;
        _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
        _result = new MessageModel(_tmpMessage_id,_tmpFk_conversation_id,_tmpSender_id,_tmpReceiver_id,_tmpContent,_tmpTimestamp);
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
  public String getConversationIdForProfile(final String profile_id) {
    final String _sql = "select conversation_id from conversation c where c.fk_profile_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (profile_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, profile_id);
    }
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        // Index 0 is the only selected column, conversation_id; no matching row returns null.
        _result = _cursor.getString(0);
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
