/*
 * Implements the app's Room database: it lazily builds and caches DAO instances, creates, drops
 * and validates ten tables through a RoomOpenHelper delegate, and wipes all rows on request. Room
 * calls createOpenHelper and createInvalidationTracker while setting the database up. The open
 * helper then runs the delegate's createAllTables on a fresh file, or onValidateSchema on an
 * existing one, and onOpen on every open. Each DAO getter passes this database to its DAO
 * implementation, so the DAOs share one open helper, one transaction state and one invalidation
 * tracker. The table names in clearAllTables, createInvalidationTracker, createAllTables,
 * dropAllTables and onValidateSchema must be kept in step whenever a table is added or renamed.
 */
package com.dorririo.matuan.storage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.BiblePostDao;
import unnamed.BiblePostDaoImpl;
import androidx.room.util.DBUtil;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import unnamed.MessageConverseDao;
import unnamed.MessageConverseDaoImpl;
import unnamed.MessageDao2;
import unnamed.MessageDaoImpl;
import unnamed.MessageLikeDao;
import unnamed.MessageLikeDaoImpl;
import unnamed.RecordDao;
import unnamed.RecordDaoImpl;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.TableInfo;
import unnamed.UploadTaskDao;
import unnamed.UploadTaskDaoImpl;

/**
 * Answers the DAO getters declared by AppDatabase with cached instances, and supplies the schema
 * hooks that the Room base class calls when it opens the file.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Cache for getFeedItemDao, null until the first call. It is volatile so that a thread taking
   * the unlocked fast path sees a DAO that another thread fully built and published inside the
   * lock. The same holds for the four cache fields below.
   */
  public volatile BiblePostDao _feedItemDao;

  /**
   * Cache for getTopicHistoryDao, filled on its first call.
   */
  public volatile MessageLikeDao _topicHistoryDao;

  /**
   * Cache for getMessageSessionDao, filled on its first call.
   */
  public volatile MessageDao2 _messageSessionDao;

  /**
   * Cache for getSearchHistoryDao, filled on its first call.
   */
  public volatile RecordDao _searchHistoryDao;

  /**
   * Cache for getBibleFeedDao, filled on its first call.
   */
  public volatile MessageConverseDao _bibleFeedDao;

  /**
   * Double-checked lazy creation. Once the DAO exists, the first read returns it without locking.
   * On a miss, the lock on this database is taken and the field is checked again, because another
   * thread may have created the DAO between the two checks. Without the second check, two
   * instances could be built and callers could end up holding different DAOs. The other four
   * getters follow the same pattern.
   */
  @Override
  public MessageConverseDao getBibleFeedDao() {
    if (_bibleFeedDao != null) {
      return _bibleFeedDao;
    } else {
      synchronized(this) {
        if(_bibleFeedDao == null) {
          // The DAO keeps a reference to this database, so every query it runs goes through the
          // shared open helper.
          _bibleFeedDao = new MessageConverseDaoImpl(this);
        }
        return _bibleFeedDao;
      }
    }
  }

  /**
   * Same pattern as getBibleFeedDao, caching a BiblePostDaoImpl in _feedItemDao.
   */
  @Override
  public BiblePostDao getFeedItemDao() {
    if (_feedItemDao != null) {
      return _feedItemDao;
    } else {
      synchronized(this) {
        if(_feedItemDao == null) {
          _feedItemDao = new BiblePostDaoImpl(this);
        }
        return _feedItemDao;
      }
    }
  }

  /**
   * Same pattern, caching a MessageDaoImpl in _messageSessionDao.
   */
  @Override
  public MessageDao2 getMessageSessionDao() {
    if (_messageSessionDao != null) {
      return _messageSessionDao;
    } else {
      synchronized(this) {
        if(_messageSessionDao == null) {
          _messageSessionDao = new MessageDaoImpl(this);
        }
        return _messageSessionDao;
      }
    }
  }

  /**
   * Same pattern, caching a RecordDaoImpl in _searchHistoryDao.
   */
  @Override
  public RecordDao getSearchHistoryDao() {
    if (_searchHistoryDao != null) {
      return _searchHistoryDao;
    } else {
      synchronized(this) {
        if(_searchHistoryDao == null) {
          _searchHistoryDao = new RecordDaoImpl(this);
        }
        return _searchHistoryDao;
      }
    }
  }

  /**
   * Same pattern, caching a MessageLikeDaoImpl in _topicHistoryDao.
   */
  @Override
  public MessageLikeDao getTopicHistoryDao() {
    if (_topicHistoryDao != null) {
      return _topicHistoryDao;
    } else {
      synchronized(this) {
        if(_topicHistoryDao == null) {
          _topicHistoryDao = new MessageLikeDaoImpl(this);
        }
        return _topicHistoryDao;
      }
    }
  }

  /**
   * Deletes every row from all ten tables in one transaction, then compacts the file. The tables
   * themselves are kept, so the schema and the stored identity hash stay valid and only data is
   * lost.
   */
  @Override
  public void clearAllTables() {
    // Fails fast when called on the main thread, since the deletes and VACUUM below do blocking
    // disk I/O.
    super.assertNotMainThread();
    // Fetching the writable database before the transaction opens the file first, creating or
    // migrating it if it is not open yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The base-class beginTransaction is used rather than _db.beginTransaction so Room's
      // invalidation tracker is synced before the writes and observers hear about the change when
      // the transaction ends.
      super.beginTransaction();
      // All ten DELETEs share the transaction. If one throws, setTransactionSuccessful is skipped
      // and endTransaction rolls back the rows already deleted, so the tables are never left
      // half-cleared.
      _db.execSQL("DELETE FROM `UploadTask`");
      _db.execSQL("DELETE FROM `Feed`");
      _db.execSQL("DELETE FROM `TopicHistory`");
      _db.execSQL("DELETE FROM `MessageReview`");
      _db.execSQL("DELETE FROM `MessageLike`");
      _db.execSQL("DELETE FROM `SearchHistory`");
      _db.execSQL("DELETE FROM `MessageConverse`");
      _db.execSQL("DELETE FROM `BiblePost`");
      _db.execSQL("DELETE FROM `messageFollow`");
      _db.execSQL("DELETE FROM `MsgSession`");
      // Marks the transaction for commit; this line is reached only when every DELETE above
      // succeeded.
      super.setTransactionSuccessful();
    } finally {
      // Runs on both success and failure, so the transaction is always closed before the
      // maintenance steps below.
      super.endTransaction();
      // Forces a full write-ahead-log checkpoint so the deletions reach the main file before
      // VACUUM rebuilds it. The returned cursor is closed at once because only the side effect
      // matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction. If the caller already held an outer
      // transaction, endTransaction above closed only the inner one, so compaction is skipped
      // instead of throwing.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Tells Room which tables observers can watch. The two empty maps mean there are no shadow
   * tables and no views to translate into base tables.
   */
  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These ten names must match the CREATE TABLE statements, spelling included. A table left out
    // here would change without notifying its observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "UploadTask","Feed","TopicHistory","MessageReview","MessageLike","SearchHistory","MessageConverse","BiblePost","messageFollow","MsgSession");
  }

  /**
   * Builds the SupportSQLiteOpenHelper that Room uses for every connection, wiring in the delegate
   * that owns schema creation, validation and the open callbacks.
   */
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 8 is the schema version handed to RoomOpenHelper. A file stored at another version goes
    // through migration handling before it is validated. The first string after the delegate
    // equals the identity hash that createAllTables writes into room_master_table, and the second
    // is a fallback hash. RoomOpenHelper compares these with what the file stores when it opens.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only when the file is new or after dropAllTables; IF NOT EXISTS stops it failing on
        // a table that already exists. UploadTask is keyed by md5, so a second row with the same
        // md5 conflicts with the first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UploadTask` (`md5` TEXT NOT NULL, `uploadId` INTEGER NOT NULL, `media` INTEGER NOT NULL, `mimeType` TEXT, `path` TEXT, `key` TEXT, `thumb_url` TEXT, `block_index` INTEGER NOT NULL, `bsize` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `rotate` INTEGER NOT NULL, `expireTime` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`md5`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Feed` (`pid` TEXT NOT NULL, `ctype` INTEGER NOT NULL, `content` TEXT NOT NULL, `position` INTEGER NOT NULL, `owner` INTEGER NOT NULL, PRIMARY KEY(`pid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TopicHistory` (`tid` INTEGER NOT NULL, `classify` INTEGER NOT NULL, `topic` TEXT NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`tid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MessageReview` (`id` TEXT NOT NULL, `owner` INTEGER NOT NULL, `type` INTEGER NOT NULL, `subType` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `haveRead` INTEGER NOT NULL, `member` TEXT NOT NULL, `reply` TEXT, `post` TEXT, `review` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MessageLike` (`id` TEXT NOT NULL, `owner` INTEGER NOT NULL, `type` INTEGER NOT NULL, `subType` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `haveRead` INTEGER NOT NULL, `member` TEXT NOT NULL, `post` TEXT, `review` TEXT, `attlike` TEXT, PRIMARY KEY(`id`))");
        // cid has no NOT NULL because, as INTEGER PRIMARY KEY AUTOINCREMENT, it is the rowid.
        // Inserting null makes SQLite assign the next id, and ids are not reused after deletes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SearchHistory` (`cid` INTEGER PRIMARY KEY AUTOINCREMENT, `content` TEXT NOT NULL, `updateTime` INTEGER NOT NULL)");
        // The unique index lets each search text appear only once. A repeated insert conflicts,
        // and the outcome then depends on the DAO's conflict strategy.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_SearchHistory_content` ON `SearchHistory` (`content`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MessageConverse` (`id` TEXT NOT NULL, `owner` INTEGER NOT NULL, `type` INTEGER NOT NULL, `subType` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `member` TEXT NOT NULL, `txt` TEXT, `click_type` TEXT, `click_res` TEXT, `link_desc` TEXT, `haveRead` INTEGER NOT NULL, `table_bind` TEXT NOT NULL, `from_id` INTEGER NOT NULL, `unreadCount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Allows at most one MessageConverse row per table_bind value, independent of the id
        // primary key.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_MessageConverse_table_bind` ON `MessageConverse` (`table_bind`)");
        // BiblePost uses an autoincrement rowid id like SearchHistory, and its bindId gets its own
        // unique index next. The column order is backtick-quoted because ORDER is an SQL keyword.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BiblePost` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `pid` INTEGER NOT NULL, `owner` INTEGER NOT NULL, `content` TEXT, `order` INTEGER NOT NULL, `bindId` TEXT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_BiblePost_bindId` ON `BiblePost` (`bindId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `messageFollow` (`id` TEXT NOT NULL, `owner` INTEGER NOT NULL, `type` INTEGER NOT NULL, `subType` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `haveRead` INTEGER NOT NULL, `member` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MsgSession` (`id` TEXT NOT NULL, `owner` INTEGER NOT NULL, `target_id` INTEGER NOT NULL, `session_type` INTEGER NOT NULL, `session_id` INTEGER NOT NULL, `msg_id` INTEGER NOT NULL, `local_id` INTEGER NOT NULL, `time` INTEGER NOT NULL, `session` TEXT NOT NULL, `unread_count` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Room's bookkeeping table. The row written next stores the identity hash that later opens
        // check to detect a schema change made without a version bump.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a794e58e7aa4587485b3923f12c75f26')");
      }

      // Used for destructive migration: it drops all ten tables so createAllTables can rebuild
      // them empty. room_master_table is not dropped here.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `UploadTask`");
        _db.execSQL("DROP TABLE IF EXISTS `Feed`");
        _db.execSQL("DROP TABLE IF EXISTS `TopicHistory`");
        _db.execSQL("DROP TABLE IF EXISTS `MessageReview`");
        _db.execSQL("DROP TABLE IF EXISTS `MessageLike`");
        _db.execSQL("DROP TABLE IF EXISTS `SearchHistory`");
        _db.execSQL("DROP TABLE IF EXISTS `MessageConverse`");
        _db.execSQL("DROP TABLE IF EXISTS `BiblePost`");
        _db.execSQL("DROP TABLE IF EXISTS `messageFollow`");
        _db.execSQL("DROP TABLE IF EXISTS `MsgSession`");
        // Registered callbacks are told after the drop so they can react to the lost data.
        // mCallbacks is null when none were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called after createAllTables on a brand-new file; it only forwards to the registered
      // callbacks.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Called on every open, after creation or migration and validation have finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before the tracker is initialised because the tracker and later
        // base-class operations use mDatabase.
        mDatabase = _db;
        // Prepares the invalidation tracker on this connection so that writes made through the
        // DAOs can be detected and reported to observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Registered callbacks run last, when the database is fully usable.
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // This schema needs no preparation before migrations run.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's full-text-search sync triggers after a migration. createAllTables
        // declares no full-text tables, so none are recreated.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares each expected table with what TableInfo.read finds in the file, in a fixed order,
      // and returns at the first mismatch. RoomOpenHelper then fails the open with the message
      // built here. Example: if an existing file's SearchHistory lacks
      // index_SearchHistory_content, the five tables before it pass and SearchHistory fails. The
      // message shows its Expected and Found descriptions, and MessageConverse and the later
      // tables are never read.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // The map's initial capacity is the column count, 14.
        final HashMap<String, TableInfo.Column> _columnsUploadTask = new HashMap<String, TableInfo.Column>(14);
        // The Column arguments are name, SQL type, not-null flag, primary-key position (1 for the
        // key column, 0 otherwise), default value (none here), and the source of the definition.
        _columnsUploadTask.put("md5", new TableInfo.Column("md5", "TEXT", true, 1, null, 1));
        _columnsUploadTask.put("uploadId", new TableInfo.Column("uploadId", "INTEGER", true, 0, null, 1));
        _columnsUploadTask.put("media", new TableInfo.Column("media", "INTEGER", true, 0, null, 1));
        _columnsUploadTask.put("mimeType", new TableInfo.Column("mimeType", "TEXT", false, 0, null, 1));
        _columnsUploadTask.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
        _columnsUploadTask.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, 1));
        _columnsUploadTask.put("thumb_url", new TableInfo.Column("thumb_url", "TEXT", false, 0, null, 1));
        _columnsUploadTask.put("block_index", new TableInfo.Column("block_index", "INTEGER", true, 0, null, 1));
        _columnsUploadTask.put("bsize", new TableInfo.Column("bsize", "INTEGER", true, 0, null, 1));
        _columnsUploadTask.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, 1));
        _columnsUploadTask.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, 1));
        _columnsUploadTask.put("rotate", new TableInfo.Column("rotate", "INTEGER", true, 0, null, 1));
        _columnsUploadTask.put("expireTime", new TableInfo.Column("expireTime", "INTEGER", true, 0, null, 1));
        _columnsUploadTask.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUploadTask = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUploadTask = new HashSet<TableInfo.Index>(0);
        // UploadTask expects no foreign keys and no indices, matching its CREATE statement.
        final TableInfo _infoUploadTask = new TableInfo("UploadTask", _columnsUploadTask, _foreignKeysUploadTask, _indicesUploadTask);
        // Reads the live table's columns, foreign keys and indices from the open file so they can
        // be compared by value.
        final TableInfo _existingUploadTask = TableInfo.read(_db, "UploadTask");
        if (! _infoUploadTask.equals(_existingUploadTask)) {
          // The text names the table, then the expected and found descriptions, so a failed open
          // shows exactly which columns or indices differ.
          return new RoomOpenHelper.ValidationResult(false, "UploadTask(com.dorririo.matuan.storage.sqlite.UploadTask).\n"
                  + " Expected:\n" + _infoUploadTask + "\n"
                  + " Found:\n" + _existingUploadTask);
        }
        final HashMap<String, TableInfo.Column> _columnsFeed = new HashMap<String, TableInfo.Column>(5);
        _columnsFeed.put("pid", new TableInfo.Column("pid", "TEXT", true, 1, null, 1));
        _columnsFeed.put("ctype", new TableInfo.Column("ctype", "INTEGER", true, 0, null, 1));
        _columnsFeed.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, 1));
        _columnsFeed.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
        _columnsFeed.put("owner", new TableInfo.Column("owner", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeed = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeed = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeed = new TableInfo("Feed", _columnsFeed, _foreignKeysFeed, _indicesFeed);
        final TableInfo _existingFeed = TableInfo.read(_db, "Feed");
        if (! _infoFeed.equals(_existingFeed)) {
          return new RoomOpenHelper.ValidationResult(false, "Feed(com.dorririo.matuan.storage.sqlite.Feed).\n"
                  + " Expected:\n" + _infoFeed + "\n"
                  + " Found:\n" + _existingFeed);
        }
        final HashMap<String, TableInfo.Column> _columnsTopicHistory = new HashMap<String, TableInfo.Column>(4);
        _columnsTopicHistory.put("tid", new TableInfo.Column("tid", "INTEGER", true, 1, null, 1));
        _columnsTopicHistory.put("classify", new TableInfo.Column("classify", "INTEGER", true, 0, null, 1));
        _columnsTopicHistory.put("topic", new TableInfo.Column("topic", "TEXT", true, 0, null, 1));
        _columnsTopicHistory.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTopicHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTopicHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTopicHistory = new TableInfo("TopicHistory", _columnsTopicHistory, _foreignKeysTopicHistory, _indicesTopicHistory);
        final TableInfo _existingTopicHistory = TableInfo.read(_db, "TopicHistory");
        if (! _infoTopicHistory.equals(_existingTopicHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "TopicHistory(com.dorririo.matuan.storage.sqlite.TopicHistory).\n"
                  + " Expected:\n" + _infoTopicHistory + "\n"
                  + " Found:\n" + _existingTopicHistory);
        }
        final HashMap<String, TableInfo.Column> _columnsMessageReview = new HashMap<String, TableInfo.Column>(10);
        _columnsMessageReview.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsMessageReview.put("owner", new TableInfo.Column("owner", "INTEGER", true, 0, null, 1));
        _columnsMessageReview.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsMessageReview.put("subType", new TableInfo.Column("subType", "INTEGER", true, 0, null, 1));
        _columnsMessageReview.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
        _columnsMessageReview.put("haveRead", new TableInfo.Column("haveRead", "INTEGER", true, 0, null, 1));
        _columnsMessageReview.put("member", new TableInfo.Column("member", "TEXT", true, 0, null, 1));
        _columnsMessageReview.put("reply", new TableInfo.Column("reply", "TEXT", false, 0, null, 1));
        _columnsMessageReview.put("post", new TableInfo.Column("post", "TEXT", false, 0, null, 1));
        _columnsMessageReview.put("review", new TableInfo.Column("review", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageReview = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageReview = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageReview = new TableInfo("MessageReview", _columnsMessageReview, _foreignKeysMessageReview, _indicesMessageReview);
        final TableInfo _existingMessageReview = TableInfo.read(_db, "MessageReview");
        if (! _infoMessageReview.equals(_existingMessageReview)) {
          return new RoomOpenHelper.ValidationResult(false, "MessageReview(com.dorririo.matuan.storage.sqlite.MessageReview).\n"
                  + " Expected:\n" + _infoMessageReview + "\n"
                  + " Found:\n" + _existingMessageReview);
        }
        final HashMap<String, TableInfo.Column> _columnsMessageLike = new HashMap<String, TableInfo.Column>(10);
        _columnsMessageLike.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsMessageLike.put("owner", new TableInfo.Column("owner", "INTEGER", true, 0, null, 1));
        _columnsMessageLike.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsMessageLike.put("subType", new TableInfo.Column("subType", "INTEGER", true, 0, null, 1));
        _columnsMessageLike.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
        _columnsMessageLike.put("haveRead", new TableInfo.Column("haveRead", "INTEGER", true, 0, null, 1));
        _columnsMessageLike.put("member", new TableInfo.Column("member", "TEXT", true, 0, null, 1));
        _columnsMessageLike.put("post", new TableInfo.Column("post", "TEXT", false, 0, null, 1));
        _columnsMessageLike.put("review", new TableInfo.Column("review", "TEXT", false, 0, null, 1));
        _columnsMessageLike.put("attlike", new TableInfo.Column("attlike", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageLike = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageLike = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageLike = new TableInfo("MessageLike", _columnsMessageLike, _foreignKeysMessageLike, _indicesMessageLike);
        final TableInfo _existingMessageLike = TableInfo.read(_db, "MessageLike");
        if (! _infoMessageLike.equals(_existingMessageLike)) {
          return new RoomOpenHelper.ValidationResult(false, "MessageLike(com.dorririo.matuan.storage.sqlite.MessageLike).\n"
                  + " Expected:\n" + _infoMessageLike + "\n"
                  + " Found:\n" + _existingMessageLike);
        }
        final HashMap<String, TableInfo.Column> _columnsSearchHistory = new HashMap<String, TableInfo.Column>(3);
        // cid is expected to be nullable with primary-key position 1, matching the CREATE
        // statement that omits NOT NULL. Marking it not-null here alone would make every existing
        // file fail validation.
        _columnsSearchHistory.put("cid", new TableInfo.Column("cid", "INTEGER", false, 1, null, 1));
        _columnsSearchHistory.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, 1));
        _columnsSearchHistory.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchHistory = new HashSet<TableInfo.Index>(1);
        // The unique flag and column list must match the CREATE UNIQUE INDEX statement in
        // createAllTables.
        _indicesSearchHistory.add(new TableInfo.Index("index_SearchHistory_content", true, Arrays.asList("content")));
        final TableInfo _infoSearchHistory = new TableInfo("SearchHistory", _columnsSearchHistory, _foreignKeysSearchHistory, _indicesSearchHistory);
        final TableInfo _existingSearchHistory = TableInfo.read(_db, "SearchHistory");
        if (! _infoSearchHistory.equals(_existingSearchHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "SearchHistory(com.dorririo.matuan.storage.sqlite.SearchHistory).\n"
                  + " Expected:\n" + _infoSearchHistory + "\n"
                  + " Found:\n" + _existingSearchHistory);
        }
        final HashMap<String, TableInfo.Column> _columnsMessageConverse = new HashMap<String, TableInfo.Column>(14);
        _columnsMessageConverse.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsMessageConverse.put("owner", new TableInfo.Column("owner", "INTEGER", true, 0, null, 1));
        _columnsMessageConverse.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsMessageConverse.put("subType", new TableInfo.Column("subType", "INTEGER", true, 0, null, 1));
        _columnsMessageConverse.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
        _columnsMessageConverse.put("member", new TableInfo.Column("member", "TEXT", true, 0, null, 1));
        _columnsMessageConverse.put("txt", new TableInfo.Column("txt", "TEXT", false, 0, null, 1));
        _columnsMessageConverse.put("click_type", new TableInfo.Column("click_type", "TEXT", false, 0, null, 1));
        _columnsMessageConverse.put("click_res", new TableInfo.Column("click_res", "TEXT", false, 0, null, 1));
        _columnsMessageConverse.put("link_desc", new TableInfo.Column("link_desc", "TEXT", false, 0, null, 1));
        _columnsMessageConverse.put("haveRead", new TableInfo.Column("haveRead", "INTEGER", true, 0, null, 1));
        _columnsMessageConverse.put("table_bind", new TableInfo.Column("table_bind", "TEXT", true, 0, null, 1));
        _columnsMessageConverse.put("from_id", new TableInfo.Column("from_id", "INTEGER", true, 0, null, 1));
        _columnsMessageConverse.put("unreadCount", new TableInfo.Column("unreadCount", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageConverse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageConverse = new HashSet<TableInfo.Index>(1);
        // Mirrors the unique table_bind index created in createAllTables.
        _indicesMessageConverse.add(new TableInfo.Index("index_MessageConverse_table_bind", true, Arrays.asList("table_bind")));
        final TableInfo _infoMessageConverse = new TableInfo("MessageConverse", _columnsMessageConverse, _foreignKeysMessageConverse, _indicesMessageConverse);
        final TableInfo _existingMessageConverse = TableInfo.read(_db, "MessageConverse");
        if (! _infoMessageConverse.equals(_existingMessageConverse)) {
          return new RoomOpenHelper.ValidationResult(false, "MessageConverse(com.dorririo.matuan.storage.sqlite.MessageConverse).\n"
                  + " Expected:\n" + _infoMessageConverse + "\n"
                  + " Found:\n" + _existingMessageConverse);
        }
        final HashMap<String, TableInfo.Column> _columnsBiblePost = new HashMap<String, TableInfo.Column>(6);
        // Same nullable rowid key as SearchHistory's cid.
        _columnsBiblePost.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsBiblePost.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0, null, 1));
        _columnsBiblePost.put("owner", new TableInfo.Column("owner", "INTEGER", true, 0, null, 1));
        _columnsBiblePost.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, 1));
        _columnsBiblePost.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        _columnsBiblePost.put("bindId", new TableInfo.Column("bindId", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBiblePost = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBiblePost = new HashSet<TableInfo.Index>(1);
        // Mirrors the unique bindId index created in createAllTables.
        _indicesBiblePost.add(new TableInfo.Index("index_BiblePost_bindId", true, Arrays.asList("bindId")));
        final TableInfo _infoBiblePost = new TableInfo("BiblePost", _columnsBiblePost, _foreignKeysBiblePost, _indicesBiblePost);
        final TableInfo _existingBiblePost = TableInfo.read(_db, "BiblePost");
        if (! _infoBiblePost.equals(_existingBiblePost)) {
          return new RoomOpenHelper.ValidationResult(false, "BiblePost(com.dorririo.matuan.storage.sqlite.BiblePost).\n"
                  + " Expected:\n" + _infoBiblePost + "\n"
                  + " Found:\n" + _existingBiblePost);
        }
        final HashMap<String, TableInfo.Column> _columnsMessageFollow = new HashMap<String, TableInfo.Column>(7);
        _columnsMessageFollow.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsMessageFollow.put("owner", new TableInfo.Column("owner", "INTEGER", true, 0, null, 1));
        _columnsMessageFollow.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsMessageFollow.put("subType", new TableInfo.Column("subType", "INTEGER", true, 0, null, 1));
        _columnsMessageFollow.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
        _columnsMessageFollow.put("haveRead", new TableInfo.Column("haveRead", "INTEGER", true, 0, null, 1));
        _columnsMessageFollow.put("member", new TableInfo.Column("member", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageFollow = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageFollow = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageFollow = new TableInfo("messageFollow", _columnsMessageFollow, _foreignKeysMessageFollow, _indicesMessageFollow);
        // Looks the table up with the same spelling used in createAllTables and dropAllTables.
        final TableInfo _existingMessageFollow = TableInfo.read(_db, "messageFollow");
        if (! _infoMessageFollow.equals(_existingMessageFollow)) {
          return new RoomOpenHelper.ValidationResult(false, "messageFollow(com.dorririo.matuan.storage.sqlite.MessageFollow).\n"
                  + " Expected:\n" + _infoMessageFollow + "\n"
                  + " Found:\n" + _existingMessageFollow);
        }
        final HashMap<String, TableInfo.Column> _columnsMsgSession = new HashMap<String, TableInfo.Column>(10);
        _columnsMsgSession.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsMsgSession.put("owner", new TableInfo.Column("owner", "INTEGER", true, 0, null, 1));
        _columnsMsgSession.put("target_id", new TableInfo.Column("target_id", "INTEGER", true, 0, null, 1));
        _columnsMsgSession.put("session_type", new TableInfo.Column("session_type", "INTEGER", true, 0, null, 1));
        _columnsMsgSession.put("session_id", new TableInfo.Column("session_id", "INTEGER", true, 0, null, 1));
        _columnsMsgSession.put("msg_id", new TableInfo.Column("msg_id", "INTEGER", true, 0, null, 1));
        _columnsMsgSession.put("local_id", new TableInfo.Column("local_id", "INTEGER", true, 0, null, 1));
        _columnsMsgSession.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        _columnsMsgSession.put("session", new TableInfo.Column("session", "TEXT", true, 0, null, 1));
        _columnsMsgSession.put("unread_count", new TableInfo.Column("unread_count", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMsgSession = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMsgSession = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMsgSession = new TableInfo("MsgSession", _columnsMsgSession, _foreignKeysMsgSession, _indicesMsgSession);
        final TableInfo _existingMsgSession = TableInfo.read(_db, "MsgSession");
        if (! _infoMsgSession.equals(_existingMsgSession)) {
          return new RoomOpenHelper.ValidationResult(false, "MsgSession(com.dorririo.matuan.storage.sqlite.MsgSession).\n"
                  + " Expected:\n" + _infoMsgSession + "\n"
                  + " Found:\n" + _existingMsgSession);
        }
        // All ten tables matched, so the open proceeds to onOpen.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a794e58e7aa4587485b3923f12c75f26", "26373152ae218af6e9013859063c7cc3");
    // The file name comes from the Room configuration, and the callback is the RoomOpenHelper that
    // drives the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory picks the concrete SQLite helper, so this class does not depend on
    // which implementation backs the connection.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Maps each DAO interface to the type converter classes its implementation needs, so Room can
   * check that every required converter was supplied when the database was built.
   */
  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each list comes from the static method on the matching implementation class, so adding a
    // converter to a DAO needs no change here.
    _typeConvertersMap.put(BiblePostDao.class, BiblePostDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UploadTaskDao.class, UploadTaskDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MessageLikeDao.class, MessageLikeDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MessageDao2.class, MessageDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(RecordDao.class, RecordDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MessageConverseDao.class, MessageConverseDaoImpl.getRequiredConverters());
    // A new map is built on every call, so a caller that changes it does not affect later calls.
    return _typeConvertersMap;
  }
}
