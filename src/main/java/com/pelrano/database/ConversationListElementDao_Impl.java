/*
 * Implements ConversationListElementDao on a RoomDatabase. The conversation query runs inside a
 * transaction: its rows are read once to collect the profile and last-message keys, each relation
 * is then fetched with one IN query per key batch into an ArrayMap, and a second pass over the
 * rows builds every ConversationListElementModel with its two lists. The LiveData is rerun when
 * the conversation, profile or message table changes.
 */
package com.pelrano.database;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.pelrano.chat.repository.ConversationListElementModel;
import com.pelrano.chat.repository.ConversationModel;
import com.pelrano.chat.repository.MessageModel;
import com.pelrano.chat.repository.ProfileModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class ConversationListElementDao_Impl implements ConversationListElementDao {
  private final RoomDatabase __db;

  public ConversationListElementDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public LiveData<List<ConversationListElementModel>> getConversation(final int limit) {
    final String _sql = "select c.conversation_id,c.fk_profile_id,c.last_message_id from conversation c left JOIN message m on m.message_id = c.last_message_id order by m.timestamp desc limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    // All three tables are observed, since the relations read profile and message rows; true runs
    // each refresh inside a transaction so the rows and their relations are read consistently.
    return __db.getInvalidationTracker().createLiveData(new String[]{"profile","message","conversation"}, true, new Callable<List<ConversationListElementModel>>() {
      @Override
      public List<ConversationListElementModel> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true);
          try {
            final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversation_id");
            final int _cursorIndexOfFkProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_profile_id");
            final int _cursorIndexOfLastMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message_id");
            final ArrayMap<String, ArrayList<ProfileModel>> _collectionUserProfile = new ArrayMap<String, ArrayList<ProfileModel>>();
            final ArrayMap<String, ArrayList<MessageModel>> _collectionLastMessage = new ArrayMap<String, ArrayList<MessageModel>>();
            // First pass: one empty list per distinct non-null key; rows sharing a key share the
            // list.
            while (_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfFkProfileId)) {
                final String _tmpKey = _cursor.getString(_cursorIndexOfFkProfileId);
                ArrayList<ProfileModel> _tmpUserProfileCollection = _collectionUserProfile.get(_tmpKey);
                if (_tmpUserProfileCollection == null) {
                  _tmpUserProfileCollection = new ArrayList<ProfileModel>();
                  _collectionUserProfile.put(_tmpKey, _tmpUserProfileCollection);
                }
              }
              if (!_cursor.isNull(_cursorIndexOfLastMessageId)) {
                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfLastMessageId);
                ArrayList<MessageModel> _tmpLastMessageCollection = _collectionLastMessage.get(_tmpKey_1);
                if (_tmpLastMessageCollection == null) {
                  _tmpLastMessageCollection = new ArrayList<MessageModel>();
                  _collectionLastMessage.put(_tmpKey_1, _tmpLastMessageCollection);
                }
              }
            }
            // Rewinds for the second pass after both relations are filled.
            _cursor.moveToPosition(-1);
            __fetchRelationshipprofileAscomPelranoChatRepositoryProfileModel(_collectionUserProfile);
            __fetchRelationshipmessageAscomPelranoChatRepositoryMessageModel(_collectionLastMessage);
            final List<ConversationListElementModel> _result = new ArrayList<ConversationListElementModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final ConversationListElementModel _item;
              final ConversationModel _tmpConversation;
              if (! (_cursor.isNull(_cursorIndexOfConversationId) && _cursor.isNull(_cursorIndexOfFkProfileId) && _cursor.isNull(_cursorIndexOfLastMessageId))) {
                final String _tmpConversation_id;
                _tmpConversation_id = _cursor.getString(_cursorIndexOfConversationId);
                final String _tmpFk_profile_id;
                _tmpFk_profile_id = _cursor.getString(_cursorIndexOfFkProfileId);
                final String _tmpLast_message_id;
                _tmpLast_message_id = _cursor.getString(_cursorIndexOfLastMessageId);
                _tmpConversation = new ConversationModel(_tmpConversation_id,_tmpFk_profile_id,_tmpLast_message_id);
              }  else  {
                _tmpConversation = null;
              }
              ArrayList<ProfileModel> _tmpUserProfileCollection_1 = null;
              if (!_cursor.isNull(_cursorIndexOfFkProfileId)) {
                final String _tmpKey_2 = _cursor.getString(_cursorIndexOfFkProfileId);
                _tmpUserProfileCollection_1 = _collectionUserProfile.get(_tmpKey_2);
              }
              // A null key or a key with no matching row gives an empty list, never null.
              if (_tmpUserProfileCollection_1 == null) {
                _tmpUserProfileCollection_1 = new ArrayList<ProfileModel>();
              }
              ArrayList<MessageModel> _tmpLastMessageCollection_1 = null;
              if (!_cursor.isNull(_cursorIndexOfLastMessageId)) {
                final String _tmpKey_3 = _cursor.getString(_cursorIndexOfLastMessageId);
                _tmpLastMessageCollection_1 = _collectionLastMessage.get(_tmpKey_3);
              }
              if (_tmpLastMessageCollection_1 == null) {
                _tmpLastMessageCollection_1 = new ArrayList<MessageModel>();
              }
              _item = new ConversationListElementModel(_tmpConversation);
              _item.setUserProfile(_tmpUserProfileCollection_1);
              _item.setLastMessage(_tmpLastMessageCollection_1);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  private void __fetchRelationshipprofileAscomPelranoChatRepositoryProfileModel(final ArrayMap<String, ArrayList<ProfileModel>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // check if the size is too big, if so divide;
    // More keys than SQLite accepts as parameters are split into batches, each fetched by a
    // recursive call.
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      ArrayMap<String, ArrayList<ProfileModel>> _tmpInnerMap = new ArrayMap<String, ArrayList<ProfileModel>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipprofileAscomPelranoChatRepositoryProfileModel(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<ProfileModel>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipprofileAscomPelranoChatRepositoryProfileModel(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `profile_id`,`id`,`name` FROM `profile` WHERE `profile_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "profile_id");
      // Rows are matched back to their lists by the key column; a row whose key was not asked for
      // is skipped.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfProfileId = CursorUtil.getColumnIndex(_cursor, "profile_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final String _tmpKey = _cursor.getString(_itemKeyIndex);
          ArrayList<ProfileModel> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final ProfileModel _item_1;
            final String _tmpProfile_id;
            if (_cursorIndexOfProfileId == -1) {
              _tmpProfile_id = null;
            } else {
              _tmpProfile_id = _cursor.getString(_cursorIndexOfProfileId);
            }
            final String _tmpId;
            if (_cursorIndexOfId == -1) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpName;
            if (_cursorIndexOfName == -1) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item_1 = new ProfileModel(_tmpProfile_id,_tmpId,_tmpName);
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  private void __fetchRelationshipmessageAscomPelranoChatRepositoryMessageModel(final ArrayMap<String, ArrayList<MessageModel>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // check if the size is too big, if so divide;
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      ArrayMap<String, ArrayList<MessageModel>> _tmpInnerMap = new ArrayMap<String, ArrayList<MessageModel>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipmessageAscomPelranoChatRepositoryMessageModel(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<MessageModel>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipmessageAscomPelranoChatRepositoryMessageModel(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `message_id`,`fk_conversation_id`,`sender_id`,`receiver_id`,`content`,`timestamp` FROM `message` WHERE `message_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "message_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndex(_cursor, "message_id");
      final int _cursorIndexOfFkConversationId = CursorUtil.getColumnIndex(_cursor, "fk_conversation_id");
      final int _cursorIndexOfSenderId = CursorUtil.getColumnIndex(_cursor, "sender_id");
      final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndex(_cursor, "receiver_id");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndex(_cursor, "content");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndex(_cursor, "timestamp");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final String _tmpKey = _cursor.getString(_itemKeyIndex);
          ArrayList<MessageModel> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final MessageModel _item_1;
            final String _tmpMessage_id;
            if (_cursorIndexOfMessageId == -1) {
              _tmpMessage_id = null;
            } else {
              _tmpMessage_id = _cursor.getString(_cursorIndexOfMessageId);
            }
            final String _tmpFk_conversation_id;
            if (_cursorIndexOfFkConversationId == -1) {
              _tmpFk_conversation_id = null;
            } else {
              _tmpFk_conversation_id = _cursor.getString(_cursorIndexOfFkConversationId);
            }
            final String _tmpSender_id;
            if (_cursorIndexOfSenderId == -1) {
              _tmpSender_id = null;
            } else {
              _tmpSender_id = _cursor.getString(_cursorIndexOfSenderId);
            }
            final String _tmpReceiver_id;
            if (_cursorIndexOfReceiverId == -1) {
              _tmpReceiver_id = null;
            } else {
              _tmpReceiver_id = _cursor.getString(_cursorIndexOfReceiverId);
            }
            final String _tmpContent;
            if (_cursorIndexOfContent == -1) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final String _tmpTimestamp;
            if (_cursorIndexOfTimestamp == -1) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
            }
            _item_1 = new MessageModel(_tmpMessage_id,_tmpFk_conversation_id,_tmpSender_id,_tmpReceiver_id,_tmpContent,_tmpTimestamp);
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
