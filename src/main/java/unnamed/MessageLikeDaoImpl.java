package unnamed;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.dorririo.matuan.api.entity.Topic;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MessageLikeDao over the TopicHistory table of AppDatabase.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageLikeDaoImpl implements MessageLikeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TopicHistory> __insertionAdapterOfTopicHistory;

  public MessageLikeDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTopicHistory = new EntityInsertionAdapter<TopicHistory>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `TopicHistory` (`tid`,`classify`,`topic`,`updateTime`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TopicHistory entity) {
        statement.bindLong(1, entity.getTid());
        statement.bindLong(2, entity.getClassify());
        final String _tmp = EntityJsonConverter.INSTANCE.topicToJson(entity.getTopic());
        statement.bindString(3, _tmp);
        statement.bindLong(4, entity.getTime());
      }
    };
  }

  @Override
  public void insert(final TopicHistory topic) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTopicHistory.insert(topic);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TopicHistory> history(final long time) {
    final String _sql = "SELECT * FROM TopicHistory WHERE ? < 0 OR updateTime < ? ORDER BY updateTime DESC LIMIT 20";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, time);
    _argIndex = 2;
    _statement.bindLong(_argIndex, time);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTid = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
      final int _cursorIndexOfClassify = CursorUtil.getColumnIndexOrThrow(_cursor, "classify");
      final int _cursorIndexOfTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "topic");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final List<TopicHistory> _result = new ArrayList<TopicHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _tmpTid = _cursor.getLong(_cursorIndexOfTid);
        final long _tmpClassify = _cursor.getLong(_cursorIndexOfClassify);
        final Topic _tmpTopic = EntityJsonConverter.INSTANCE.parseTopic(_cursor.getString(_cursorIndexOfTopic));
        final long _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _result.add(new TopicHistory(_tmpTid, _tmpClassify, _tmpTopic, _tmpTime));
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
