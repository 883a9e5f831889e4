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
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * BiblePostDao over the Feed table of AppDatabase.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BiblePostDaoImpl implements BiblePostDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FeedItem> __insertionAdapterOfFeedItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteHomeFeeds;

  public BiblePostDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFeedItem = new EntityInsertionAdapter<FeedItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `Feed` (`pid`,`ctype`,`content`,`position`,`owner`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FeedItem entity) {
        statement.bindString(1, entity.getPid());
        statement.bindLong(2, entity.getPostType());
        final String _tmp = EntityJsonConverter.INSTANCE.postToJson(entity.getPost());
        statement.bindString(3, _tmp);
        statement.bindLong(4, entity.getBatch());
        statement.bindLong(5, entity.getMemMidId());
      }
    };
    this.__preparedStmtOfDeleteHomeFeeds = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM Feed WHERE ctype = 0";
      }
    };
  }

  @Override
  public void insertAttentionFeeds(final List<FeedItem> feeds, final long mid) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      for (FeedItem _feed : feeds) {
        __insertionAdapterOfFeedItem.insert(new FeedItem(_feed.getPid(), _feed.getPostType(), _feed.getPost(), _feed.getBatch(), mid));
      }
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertFeeds(final List<FeedItem> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFeedItem.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replaceFeeds(final List<FeedItem> feeds) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHomeFeeds.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __insertionAdapterOfFeedItem.insert(feeds);
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteHomeFeeds.release(_stmt);
    }
  }

  @Override
  public List<FeedItem> getAttentionFeeds(final long mid) {
    final String _sql = "SELECT * FROM Feed WHERE owner = ? AND ctype = 1 ORDER BY position";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mid);
    return __queryFeeds(_statement);
  }

  @Override
  public List<FeedItem> allFeeds() {
    final String _sql = "SELECT * FROM Feed WHERE ctype = 0 ORDER BY position";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryFeeds(_statement);
  }

  private List<FeedItem> __queryFeeds(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfPostType = CursorUtil.getColumnIndexOrThrow(_cursor, "ctype");
      final int _cursorIndexOfPost = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfBatch = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfMemMidId = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final List<FeedItem> _result = new ArrayList<FeedItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpPid = _cursor.getString(_cursorIndexOfPid);
        final int _tmpPostType = _cursor.getInt(_cursorIndexOfPostType);
        final Post _tmpPost = EntityJsonConverter.INSTANCE.parsePost(_cursor.getString(_cursorIndexOfPost));
        final int _tmpBatch = _cursor.getInt(_cursorIndexOfBatch);
        final long _tmpMemMidId = _cursor.getLong(_cursorIndexOfMemMidId);
        _result.add(new FeedItem(_tmpPid, _tmpPostType, _tmpPost, _tmpBatch, _tmpMemMidId));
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
