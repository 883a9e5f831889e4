package unnamed;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.dorririo.matuan.api.entity.Post;
import java.lang.Class;
import java.lang.Long;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MessageConverseDao over the BiblePost table of AppDatabase.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageConverseDaoImpl implements MessageConverseDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BibleFeedEntity> __insertionAdapterOfBibleFeedEntity;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByBind;

  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  public MessageConverseDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBibleFeedEntity = new EntityInsertionAdapter<BibleFeedEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `BiblePost` (`id`,`pid`,`owner`,`content`,`order`,`bindId`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BibleFeedEntity entity) {
        if (entity.getTid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getTid());
        }
        statement.bindLong(2, entity.getGid());
        statement.bindLong(3, entity.getMid());
        final String _tmp = EntityJsonConverter.INSTANCE.postToJson(entity.getPost());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
        statement.bindLong(5, entity.getOrder());
        statement.bindString(6, entity.getKey());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM BiblePost WHERE pid = ?";
      }
    };
    this.__preparedStmtOfDeleteByBind = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM BiblePost WHERE bindId = ? AND owner = ?";
      }
    };
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE BiblePost SET content = ? WHERE pid = ?";
      }
    };
  }

  @Override
  public void insertAll(final List<BibleFeedEntity> bibles) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBibleFeedEntity.insert(bibles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertFlag(final BibleFeedEntity record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBibleFeedEntity.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final long pid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, pid);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteByBind(final String bindId, final long owner) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByBind.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, bindId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, owner);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByBind.release(_stmt);
    }
  }

  @Override
  public void update(final long pid, final Post post) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    int _argIndex = 1;
    final String _tmp = EntityJsonConverter.INSTANCE.postToJson(post);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, pid);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  @Override
  public List<BibleFeedEntity> bibleFeeds(final int from, final int pageNum) {
    final String _sql = "SELECT * FROM BiblePost ORDER BY `order` DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pageNum);
    _argIndex = 2;
    _statement.bindLong(_argIndex, from);
    return __queryBiblePosts(_statement);
  }

  @Override
  public List<BibleFeedEntity> minOrderList(final int limit) {
    final String _sql = "SELECT * FROM BiblePost ORDER BY `order` ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    return __queryBiblePosts(_statement);
  }

  @Override
  public int getCount() {
    return __queryInt("SELECT COUNT(*) FROM BiblePost");
  }

  @Override
  public int maxOrder() {
    return __queryInt("SELECT IFNULL(MAX(`order`), 0) FROM BiblePost");
  }

  @Override
  public int minOrder() {
    return __queryInt("SELECT IFNULL(MIN(`order`), 0) FROM BiblePost");
  }

  private int __queryInt(final String _sql) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private List<BibleFeedEntity> __queryBiblePosts(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTid = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfPost = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "bindId");
      final List<BibleFeedEntity> _result = new ArrayList<BibleFeedEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Long _tmpTid;
        if (_cursor.isNull(_cursorIndexOfTid)) {
          _tmpTid = null;
        } else {
          _tmpTid = _cursor.getLong(_cursorIndexOfTid);
        }
        final long _tmpGid = _cursor.getLong(_cursorIndexOfGid);
        final long _tmpMid = _cursor.getLong(_cursorIndexOfMid);
        final Post _tmpPost;
        if (_cursor.isNull(_cursorIndexOfPost)) {
          _tmpPost = null;
        } else {
          _tmpPost = EntityJsonConverter.INSTANCE.parsePost(_cursor.getString(_cursorIndexOfPost));
        }
        final int _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        final String _tmpKey = _cursor.getString(_cursorIndexOfKey);
        _result.add(new BibleFeedEntity(_tmpTid, _tmpGid, _tmpMid, _tmpPost, _tmpOrder, _tmpKey));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
