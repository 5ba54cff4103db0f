/*
 * Stores, changes and reads chat message rows in the message table through one shared
 * RoomDatabase. The constructor builds three statement adapters that each map a MessageModel's
 * string fields onto SQL parameters, and insert, delete and update each hand their arguments to
 * one adapter inside a single transaction per call. The two list queries return LiveData whose
 * Callable re-runs the bound SELECT whenever the message table changes, turning every cursor row
 * back into a MessageModel. getLastMessageTimestampFrom instead queries once on the calling
 * thread. Each acquired RoomSQLiteQuery is released in finally for the one-shot read and in
 * finalize for the LiveData reads, because those re-use the same bound statement on every refresh.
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

import com.pelrano.chat.repository.MessageModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class MessageDao_Impl implements MessageDao {
  /**
   * Shared by every method for transactions, cursor queries and the invalidation tracker that
   * drives LiveData refreshes.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MessageModel> __insertionAdapterOfMessageModel;

  private final EntityDeletionOrUpdateAdapter<MessageModel> __deletionAdapterOfMessageModel;

  private final EntityDeletionOrUpdateAdapter<MessageModel> __updateAdapterOfMessageModel;

  public MessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessageModel = new EntityInsertionAdapter<MessageModel>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a message whose row would break a unique or primary key constraint
        // instead of failing the whole batch, and such a row gets -1 in the id array that insert
        // returns.
        return "INSERT OR IGNORE INTO `message`(`message_id`,`fk_conversation_id`,`sender_id`,`receiver_id`,`content`,`timestamp`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageModel value) {
        // Parameters 1 to 6 follow the column order in the INSERT text, so reordering the columns
        // there means reordering these blocks too; a null field binds SQL NULL rather than
        // throwing.
        if (value.getMessage_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMessage_id());
        }
        if (value.getFk_conversation_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFk_conversation_id());
        }
        if (value.getSender_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSender_id());
        }
        if (value.getReceiver_id() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getReceiver_id());
        }
        if (value.getContent() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getContent());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTimestamp());
        }
      }
    };
    this.__deletionAdapterOfMessageModel = new EntityDeletionOrUpdateAdapter<MessageModel>(__db) {
      @Override
      public String createQuery() {
        // Only message_id identifies the row and the other fields of the model are ignored; a null
        // id binds NULL, which never equals anything in SQL, so nothing is deleted.
        return "DELETE FROM `message` WHERE `message_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageModel value) {
        if (value.getMessage_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMessage_id());
        }
      }
    };
    this.__updateAdapterOfMessageModel = new EntityDeletionOrUpdateAdapter<MessageModel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw, which skips setTransactionSuccessful in
        // update so the whole call rolls back.
        return "UPDATE OR ABORT `message` SET `message_id` = ?,`fk_conversation_id` = ?,`sender_id` = ?,`receiver_id` = ?,`content` = ?,`timestamp` = ? WHERE `message_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageModel value) {
        if (value.getMessage_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMessage_id());
        }
        if (value.getFk_conversation_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFk_conversation_id());
        }
        if (value.getSender_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSender_id());
        }
        if (value.getReceiver_id() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getReceiver_id());
        }
        if (value.getContent() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getContent());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTimestamp());
        }
        // Parameter 7 fills the WHERE clause with the same message_id written by parameter 1, so
        // the row is found by its current id and the id itself never changes through this
        // statement.
        if (value.getMessage_id() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMessage_id());
        }
      }
    };
  }

  @Override
  public long[] insert(final MessageModel... messages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every message in the varargs array goes in under one transaction, and the array returned
      // holds one row id per message in argument order; if any insert throws,
      // setTransactionSuccessful is skipped and endTransaction in finally rolls back all of them.
      long[] _result = __insertionAdapterOfMessageModel.insertAndReturnIdsArray(messages);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MessageModel model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row count from handle is dropped, so deleting a message that isn't stored is silent.
      __deletionAdapterOfMessageModel.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final MessageModel... models) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds and runs the UPDATE once per model; a model whose message_id matches no row changes
      // nothing and raises no error.
      __updateAdapterOfMessageModel.handleMultiple(models);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<MessageModel>> getLastMessagesFromConversation(String conversation_id,
      long timestamp, int number) {
    // Returns the newest rows up to and including the given timestamp, newest first, capped at
    // number rows; for example number = 20 yields at most the 20 latest matching messages of that
    // conversation.
    final String _sql = "select * from message where fk_conversation_id = ? and timestamp <= ? order by timestamp desc limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (conversation_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversation_id);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, timestamp);
    _argIndex = 3;
    _statement.bindLong(_argIndex, number);
    // The table name array makes the invalidation tracker re-run call() after any write to
    // message, so observers get fresh lists without calling again; false means the query is not
    // wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"message"}, false, new Callable<List<MessageModel>>() {
      @Override
      public List<MessageModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
          final int _cursorIndexOfFkConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_conversation_id");
          final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
          final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_id");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          // Sized from the row count so the list doesn't regrow while rows are added.
          final List<MessageModel> _result = new ArrayList<MessageModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MessageModel _item;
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
            final String _tmpTimestamp;
            _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
            _item = new MessageModel(_tmpMessage_id,_tmpFk_conversation_id,_tmpSender_id,_tmpReceiver_id,_tmpContent,_tmpTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement stays bound for later refreshes and
          // is released in finalize below.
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
  public LiveData<List<MessageModel>> receivedMessagesAfter(long timestamp, String conversationId) {
    // There is no LIMIT here and the bound is inclusive from below, so every message of the
    // conversation at or after timestamp comes back, newest first.
    final String _sql = "select * from message where fk_conversation_id = ? and timestamp >= ? order by timestamp desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      // Binding follows the SQL order, not the parameter list: conversationId is argument 1 and
      // timestamp argument 2.
      _statement.bindString(_argIndex, conversationId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, timestamp);
    return __db.getInvalidationTracker().createLiveData(new String[]{"message"}, false, new Callable<List<MessageModel>>() {
      @Override
      public List<MessageModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
          final int _cursorIndexOfFkConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_conversation_id");
          final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
          final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_id");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final List<MessageModel> _result = new ArrayList<MessageModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MessageModel _item;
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
            final String _tmpTimestamp;
            _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
            _item = new MessageModel(_tmpMessage_id,_tmpFk_conversation_id,_tmpSender_id,_tmpReceiver_id,_tmpContent,_tmpTimestamp);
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

  @Override
  public long getLastMessageTimestampFrom(String conversation_id) {
    // Follows the conversation's last_message_id to its message row and reads that row's
    // timestamp; a missing conversation or a dangling last_message_id leaves the join empty.
    final String _sql = "select m.timestamp from message m join conversation c on (m.message_id = c.last_message_id) where c.conversation_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (conversation_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversation_id);
    }
    // Runs synchronously on the caller's thread, unlike the LiveData queries above.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        // No matching row yields 0, so a caller can't tell a missing conversation from a stored
        // timestamp of 0.
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      // This statement serves a single query, so it is released as soon as its cursor is closed.
      _statement.release();
    }
  }
}
