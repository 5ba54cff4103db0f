/*
 * The RoomDatabase behind Database: creates and checks the profile, conversation and message
 * tables (with the conversation indices and its foreign key to profile), stores the schema's
 * identity hash, turns foreign keys on at every open, tracks the three tables for LiveData, and
 * creates each DAO once, on first use.
 */
package com.pelrano.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room.databaseBuilder in Database.getInstance instantiates this class, because Room looks up the
 * subclass named after the database with an _Impl suffix. Each DAO getter creates one DAO bound to
 * this database and caches it, so every DAO shares its connection and invalidation tracker.
 */
@SuppressWarnings("unchecked")
public final class Database_Impl extends Database {
  /**
   * Null until profileDao() is first called. It is volatile so a DAO stored under the lock by one
   * thread is seen by another thread's unlocked first read.
   */
  private volatile ProfileDao _profileDao;

  /**
   * Cached by conversationDao(), with the same volatile rule as _profileDao.
   */
  private volatile ConversationDao _conversationDao;

  /**
   * Cached by messageDao(), with the same volatile rule as _profileDao.
   */
  private volatile MessageDao _messageDao;

  /**
   * Cached by conversationWithLastMessage(), with the same volatile rule as _profileDao.
   */
  private volatile ConversationListElementDao _conversationListElementDao;

  /**
   * Builds the helper but does not open the file. The delegate's callbacks run later, when a
   * connection is first requested.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version and has to match version = 1 on Database. RoomOpenHelper
    // compares it with the version stored in the file to choose between creating, migrating or
    // just opening.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // profile_id is the only required column and the primary key; id and name may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `profile` (`profile_id` TEXT NOT NULL, `id` TEXT, `name` TEXT, PRIMARY KEY(`profile_id`))");
        // ON DELETE CASCADE removes a profile's conversations along with it. A conversation whose
        // fk_profile_id is NULL is not checked against profile, as SQL foreign keys skip NULL
        // values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `conversation` (`conversation_id` TEXT NOT NULL, `fk_profile_id` TEXT, `last_message_id` TEXT, PRIMARY KEY(`conversation_id`), FOREIGN KEY(`fk_profile_id`) REFERENCES `profile`(`profile_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Index names and columns must stay identical to the TableInfo.Index entries in
        // onValidateSchema, or opening the file fails validation.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_conversation_conversation_id` ON `conversation` (`conversation_id`)");
        // Lets the cascade from profile, and lookups by profile, find conversations without
        // scanning the table.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_conversation_fk_profile_id` ON `conversation` (`fk_profile_id`)");
        // fk_conversation_id has no foreign key, so deleting a conversation leaves its messages in
        // place. The validation below also expects no foreign key on this table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `message` (`message_id` TEXT NOT NULL, `fk_conversation_id` TEXT, `sender_id` TEXT, `receiver_id` TEXT, `content` TEXT, `timestamp` TEXT, PRIMARY KEY(`message_id`))");
        // Room's bookkeeping table; it is not one of the entity tables and dropAllTables leaves it
        // alone.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // OR REPLACE on the fixed id 42 keeps exactly one row, so running this again overwrites
        // the hash instead of adding a second one. The value must equal the identity hash passed
        // to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8596383140f70eecddc302307a83053c')");
      }

      // Used for destructive migrations: it drops the three entity tables and then lets each
      // registered callback react to the loss of data.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `profile`");
        _db.execSQL("DROP TABLE IF EXISTS `conversation`");
        _db.execSQL("DROP TABLE IF EXISTS `message`");
        // mCallbacks holds the callbacks given to the database builder and may be null when none
        // were added, hence the check.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs only when the file is first created, after createAllTables, and only forwards to the
      // builder's callbacks.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration step, so setup that must hold for each
      // connection belongs here.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored first so that the invalidation tracker and the callbacks below work on this
        // connection.
        mDatabase = _db;
        // SQLite leaves foreign keys off by default, so the CASCADE from profile to conversation
        // works only because this runs on every open.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the tracker's change-tracking table on this connection. Without it, writes to
        // profile, conversation or message would not refresh LiveData queries.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes full-text-search sync triggers before a migration; this schema declares no FTS
      // tables.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty because no step has to be rebuilt after a migration of this schema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Tables are checked in the order profile, conversation, message, and the first mismatch
      // returns at once. For example, a message table lacking the timestamp column reports only
      // the message table, even if other tables also differ.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Compares each table as found on disk with what the entities declare; a difference fails
        // the open with both descriptions.
        final HashMap<String, TableInfo.Column> _columnsProfile = new HashMap<String, TableInfo.Column>(3);
        // The arguments are column name, type affinity, not-null flag, position in the primary key
        // (1 for the first key column, 0 for none), default value (none) and where the description
        // came from.
        _columnsProfile.put("profile_id", new TableInfo.Column("profile_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProfile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProfile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProfile = new TableInfo("profile", _columnsProfile, _foreignKeysProfile, _indicesProfile);
        // Reads the table's columns, foreign keys and indices as they are stored in the open file.
        final TableInfo _existingProfile = TableInfo.read(_db, "profile");
        // Equality covers the table name, its columns, its foreign keys and its indices, so any
        // change to the DDL above must be repeated here.
        if (! _infoProfile.equals(_existingProfile)) {
          return new RoomOpenHelper.ValidationResult(false, "profile(com.pelrano.chat.repository.ProfileModel).\n"
                  + " Expected:\n" + _infoProfile + "\n"
                  + " Found:\n" + _existingProfile);
        }
        final HashMap<String, TableInfo.Column> _columnsConversation = new HashMap<String, TableInfo.Column>(3);
        _columnsConversation.put("conversation_id", new TableInfo.Column("conversation_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversation.put("fk_profile_id", new TableInfo.Column("fk_profile_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversation.put("last_message_id", new TableInfo.Column("last_message_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConversation = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the referenced table, the on-delete action, the on-update action, the
        // local columns and the referenced columns. CASCADE and NO ACTION therefore match the
        // CREATE TABLE statement.
        _foreignKeysConversation.add(new TableInfo.ForeignKey("profile", "CASCADE", "NO ACTION",Arrays.asList("fk_profile_id"), Arrays.asList("profile_id")));
        final HashSet<TableInfo.Index> _indicesConversation = new HashSet<TableInfo.Index>(2);
        // The false means the index is not unique, which matches the plain CREATE INDEX
        // statements.
        _indicesConversation.add(new TableInfo.Index("index_conversation_conversation_id", false, Arrays.asList("conversation_id")));
        _indicesConversation.add(new TableInfo.Index("index_conversation_fk_profile_id", false, Arrays.asList("fk_profile_id")));
        final TableInfo _infoConversation = new TableInfo("conversation", _columnsConversation, _foreignKeysConversation, _indicesConversation);
        final TableInfo _existingConversation = TableInfo.read(_db, "conversation");
        if (! _infoConversation.equals(_existingConversation)) {
          return new RoomOpenHelper.ValidationResult(false, "conversation(com.pelrano.chat.repository.ConversationModel).\n"
                  + " Expected:\n" + _infoConversation + "\n"
                  + " Found:\n" + _existingConversation);
        }
        // The map is sized for the six columns the message table declares.
        final HashMap<String, TableInfo.Column> _columnsMessage = new HashMap<String, TableInfo.Column>(6);
        _columnsMessage.put("message_id", new TableInfo.Column("message_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("fk_conversation_id", new TableInfo.Column("fk_conversation_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("sender_id", new TableInfo.Column("sender_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("receiver_id", new TableInfo.Column("receiver_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("timestamp", new TableInfo.Column("timestamp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // An empty set, so a foreign key added to the message DDL without being added here fails
        // validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessage = new TableInfo("message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
        final TableInfo _existingMessage = TableInfo.read(_db, "message");
        if (! _infoMessage.equals(_existingMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "message(com.pelrano.chat.repository.MessageModel).\n"
                  + " Expected:\n" + _infoMessage + "\n"
                  + " Found:\n" + _existingMessage);
        }
        // Reached only when all three tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    // The identity hash of the current schema and the legacy hash; a database file carrying another
    // hash at the same version fails to open.
    }, "8596383140f70eecddc302307a83053c", "b0d6ffe64d45a1d11a23fc42728b5085");
    // configuration.name is the file name given to the builder in Database.getInstance.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Whichever factory the builder configured creates the helper; Database.getInstance sets none,
    // so Room's default framework SQLite factory applies.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Only the three entity tables are tracked. There are no FTS shadow tables or views, so both
   * maps stay empty.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "profile","conversation","message");
  }

  /**
   * Empties all three tables in a single transaction. assertNotMainThread lets main-thread calls
   * through here, because Database enables allowMainThreadQueries.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // On newer platforms, foreign-key checks are deferred to commit inside the transaction. Older
    // ones turn foreign keys off around it, so deleting profile rows before conversation rows
    // cannot fail halfway.
    boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Must run after beginTransaction, because SQLite resets defer_foreign_keys when each
        // transaction ends.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      _db.execSQL("DELETE FROM `profile`");
      _db.execSQL("DELETE FROM `conversation`");
      _db.execSQL("DELETE FROM `message`");
      super.setTransactionSuccessful();
    } finally {
      // If a delete threw, setTransactionSuccessful was never reached, so ending the transaction
      // rolls back all three deletes.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        // Turns foreign keys back on even after a failure, so later connections still get the
        // cascade.
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Copies the write-ahead log into the main file first, so the VACUUM that follows can shrink
      // it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller opened one around
      // this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ProfileDao profileDao() {
    // Double-checked on the volatile field, so each DAO is created once even under concurrent
    // first calls.
    if (_profileDao != null) {
      // The common path after the first call takes no lock.
      return _profileDao;
    } else {
      synchronized(this) {
        if(_profileDao == null) {
          _profileDao = new ProfileDao_Impl(this);
        }
        return _profileDao;
      }
    }
  }

  /**
   * Same lazy, locked, single creation as profileDao().
   */
  @Override
  public ConversationDao conversationDao() {
    if (_conversationDao != null) {
      return _conversationDao;
    } else {
      synchronized(this) {
        if(_conversationDao == null) {
          _conversationDao = new ConversationDao_Impl(this);
        }
        return _conversationDao;
      }
    }
  }

  /**
   * Same lazy, locked, single creation as profileDao().
   */
  @Override
  public MessageDao messageDao() {
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDao_Impl(this);
        }
        return _messageDao;
      }
    }
  }

  /**
   * Despite its name, this returns the ConversationListElementDao, created lazily once like the
   * other DAOs.
   */
  @Override
  public ConversationListElementDao conversationWithLastMessage() {
    if (_conversationListElementDao != null) {
      return _conversationListElementDao;
    } else {
      synchronized(this) {
        if(_conversationListElementDao == null) {
          _conversationListElementDao = new ConversationListElementDao_Impl(this);
        }
        return _conversationListElementDao;
      }
    }
  }
}
