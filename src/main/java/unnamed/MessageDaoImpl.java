package unnamed;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.dorririo.matuan.api.entity.AttLike;
import com.dorririo.matuan.api.entity.Member;
import com.dorririo.matuan.api.entity.Post;
import com.dorririo.matuan.api.entity.Review;
import com.dorririo.matuan.ui.message.entity.MessageSession;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * MessageDao2 over the message tables of AppDatabase: MessageConverse, MsgSession, MessageReview,
 * messageFollow and MessageLike.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDaoImpl implements MessageDao2 {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChatRecord> __insertionAdapterOfChatRecord;

  private final EntityInsertionAdapter<MsgSession> __insertionAdapterOfMsgSession;

  private final EntityInsertionAdapter<MessageReview> __insertionAdapterOfMessageReview;

  private final EntityInsertionAdapter<MessageFollow> __insertionAdapterOfMessageFollow;

  private final EntityInsertionAdapter<LikeSession> __insertionAdapterOfLikeSession;

  private final SharedSQLiteStatement __preparedStmtOfUpdateConverseRead;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSession;

  private final SharedSQLiteStatement __preparedStmtOfDeleteReview;

  private final SharedSQLiteStatement __preparedStmtOfUpdateReviewRead;

  private final SharedSQLiteStatement __preparedStmtOfUpdateReviewReadState;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFollow;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFollowReadState;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLike;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLikeRead;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLikeReadState;

  public MessageDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatRecord = new EntityInsertionAdapter<ChatRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `MessageConverse` (`id`,`owner`,`type`,`subType`,`createTime`,`member`,`txt`,`click_type`,`click_res`,`link_desc`,`haveRead`,`table_bind`,`from_id`,`unreadCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ChatRecord entity) {
        __bind(statement, new Object[] {entity.getId(), entity.getOwner(), entity.getType(),
            entity.getSubType(), entity.getCreateTime(),
            EntityJsonConverter.INSTANCE.memberToJson(entity.getMember()), entity.getContent(),
            entity.getClickType(), entity.getClickRes(), entity.getLinkDesc(), entity.getHaveRead(),
            entity.getBindId(), entity.getFromUser(), entity.getUnreadCount()});
      }
    };
    this.__insertionAdapterOfMsgSession = new EntityInsertionAdapter<MsgSession>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `MsgSession` (`id`,`owner`,`target_id`,`session_type`,`session_id`,`msg_id`,`local_id`,`time`,`session`,`unread_count`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MsgSession entity) {
        __bind(statement, new Object[] {entity.getId(), entity.getOwner(), entity.getTargetId(),
            entity.getSessionType(), entity.getSessionId(), entity.getMsgId(), entity.getLocal_id(),
            entity.getTime(), EntityJsonConverter.INSTANCE.messageSessionToJson(entity.getSession()),
            entity.getUnreadCount()});
      }
    };
    this.__insertionAdapterOfMessageReview = new EntityInsertionAdapter<MessageReview>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `MessageReview` (`id`,`owner`,`type`,`subType`,`createTime`,`haveRead`,`member`,`reply`,`post`,`review`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MessageReview entity) {
        __bind(statement, new Object[] {entity.getId(), entity.getOwner(), entity.getType(),
            entity.getSubType(), entity.getCreateTime(), entity.getHaveRead(),
            EntityJsonConverter.INSTANCE.memberToJson(entity.getMember()),
            EntityJsonConverter.INSTANCE.reviewToJson(entity.getReply()),
            EntityJsonConverter.INSTANCE.postToJson(entity.getPost()),
            EntityJsonConverter.INSTANCE.reviewToJson(entity.getReview())});
      }
    };
    this.__insertionAdapterOfMessageFollow = new EntityInsertionAdapter<MessageFollow>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `messageFollow` (`id`,`owner`,`type`,`subType`,`createTime`,`haveRead`,`member`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MessageFollow entity) {
        __bind(statement, new Object[] {entity.getId(), entity.getOwner(), entity.getType(),
            entity.getSubType(), entity.getCreateTime(), entity.getHaveRead(),
            EntityJsonConverter.INSTANCE.memberToJson(entity.getMember())});
      }
    };
    this.__insertionAdapterOfLikeSession = new EntityInsertionAdapter<LikeSession>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `MessageLike` (`id`,`owner`,`type`,`subType`,`createTime`,`haveRead`,`member`,`post`,`review`,`attlike`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LikeSession entity) {
        __bind(statement, new Object[] {entity.getId(), entity.getOwner(), entity.getType(),
            entity.getSubtype(), entity.getTime(), entity.getReadState(),
            EntityJsonConverter.INSTANCE.memberToJson(entity.getMember()),
            EntityJsonConverter.INSTANCE.postToJson(entity.getPost()),
            EntityJsonConverter.INSTANCE.reviewToJson(entity.getReview()),
            EntityJsonConverter.INSTANCE.attLikeToJson(entity.getAttLike())});
      }
    };
    this.__preparedStmtOfUpdateConverseRead = __statement(__db, "UPDATE MessageConverse SET haveRead = ?, unreadCount = ? WHERE id = ?");
    this.__preparedStmtOfDeleteSession = __statement(__db, "DELETE FROM MsgSession WHERE id = ?");
    this.__preparedStmtOfDeleteReview = __statement(__db, "DELETE FROM MessageReview WHERE id = ? AND owner = ?");
    this.__preparedStmtOfUpdateReviewRead = __statement(__db, "UPDATE MessageReview SET haveRead = ? WHERE id = ?");
    this.__preparedStmtOfUpdateReviewReadState = __statement(__db, "UPDATE MessageReview SET haveRead = 1 WHERE owner = ? AND type = ?");
    this.__preparedStmtOfDeleteFollow = __statement(__db, "DELETE FROM messageFollow WHERE id = ? AND owner = ?");
    this.__preparedStmtOfUpdateFollowReadState = __statement(__db, "UPDATE messageFollow SET haveRead = 1 WHERE owner = ? AND type = ?");
    this.__preparedStmtOfDeleteLike = __statement(__db, "DELETE FROM MessageLike WHERE id = ? AND owner = ?");
    this.__preparedStmtOfUpdateLikeRead = __statement(__db, "UPDATE MessageLike SET haveRead = ? WHERE id = ?");
    this.__preparedStmtOfUpdateLikeReadState = __statement(__db, "UPDATE MessageLike SET haveRead = ? WHERE owner = ? AND (subType = 20) = ?");
  }

  private static SharedSQLiteStatement __statement(final RoomDatabase __db, final String _sql) {
    return new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return _sql;
      }
    };
  }

  /**
   * Binds _args in order: null as NULL, String as TEXT, Boolean as 1/0 and other numbers as
   * INTEGER.
   */
  private static void __bind(final SupportSQLiteProgram _program, final Object[] _args) {
    for (int _i = 0; _i < _args.length; _i++) {
      final Object _arg = _args[_i];
      if (_arg == null) {
        _program.bindNull(_i + 1);
      } else if (_arg instanceof String) {
        _program.bindString(_i + 1, (String) _arg);
      } else if (_arg instanceof Boolean) {
        _program.bindLong(_i + 1, ((Boolean) _arg) ? 1 : 0);
      } else {
        _program.bindLong(_i + 1, ((Number) _arg).longValue());
      }
    }
  }

  private <T> void __insert(final EntityInsertionAdapter<T> _adapter, final Iterable<? extends T> _entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _adapter.insert(_entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  private int __update(final SharedSQLiteStatement _holder, final Object... _args) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = _holder.acquire();
    __bind(_stmt, _args);
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      _holder.release(_stmt);
    }
  }

  private <T> List<T> __query(final String _sql, final Function<Cursor, T> _converter,
      final Object... _args) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _args.length);
    __bind(_statement, _args);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<T> _result = new ArrayList<T>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(_converter.apply(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private long __queryLong(final String _sql, final Object... _args) {
    final List<Long> _result = __query(_sql, _cursor -> _cursor.getLong(0), _args);
    return _result.isEmpty() ? 0L : _result.get(0);
  }

  private static String __string(final Cursor _cursor, final String _column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, _column);
    return _cursor.isNull(_index) ? null : _cursor.getString(_index);
  }

  private static long __long(final Cursor _cursor, final String _column) {
    return _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, _column));
  }

  private static int __int(final Cursor _cursor, final String _column) {
    return _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, _column));
  }

  private static Member __member(final Cursor _cursor) {
    return EntityJsonConverter.INSTANCE.parseMember(__string(_cursor, "member"));
  }

  private static Post __post(final Cursor _cursor) {
    final String _tmp = __string(_cursor, "post");
    return _tmp == null ? null : EntityJsonConverter.INSTANCE.parsePost(_tmp);
  }

  private static Review __review(final Cursor _cursor, final String _column) {
    final String _tmp = __string(_cursor, _column);
    return _tmp == null ? null : EntityJsonConverter.INSTANCE.parseReview(_tmp);
  }

  private static ChatRecord __entityCursorConverter_unnamedChatRecord(final Cursor _cursor) {
    return new ChatRecord(__string(_cursor, "id"), __long(_cursor, "owner"), __int(_cursor, "type"),
        __int(_cursor, "subType"), __long(_cursor, "createTime"), __member(_cursor),
        __string(_cursor, "txt"), __string(_cursor, "click_type"), __string(_cursor, "click_res"),
        __string(_cursor, "link_desc"), __int(_cursor, "haveRead"), __string(_cursor, "table_bind"),
        __long(_cursor, "from_id"), __int(_cursor, "unreadCount"));
  }

  private static MsgSession __entityCursorConverter_unnamedMsgSession(final Cursor _cursor) {
    final MessageSession _tmpSession = EntityJsonConverter.INSTANCE.parseMessageSession(__string(_cursor, "session"));
    return new MsgSession(__string(_cursor, "id"), __long(_cursor, "owner"),
        __long(_cursor, "target_id"), __int(_cursor, "session_type"), __long(_cursor, "session_id"),
        __long(_cursor, "msg_id"), __long(_cursor, "local_id"), __long(_cursor, "time"),
        _tmpSession, __int(_cursor, "unread_count"));
  }

  private static MessageReview __entityCursorConverter_unnamedMessageReview(final Cursor _cursor) {
    return new MessageReview(__string(_cursor, "id"), __long(_cursor, "owner"),
        __int(_cursor, "type"), __int(_cursor, "subType"), __long(_cursor, "createTime"),
        __int(_cursor, "haveRead"), __member(_cursor), __review(_cursor, "reply"), __post(_cursor),
        __review(_cursor, "review"));
  }

  private static MessageFollow __entityCursorConverter_unnamedMessageFollow(final Cursor _cursor) {
    return new MessageFollow(__string(_cursor, "id"), __long(_cursor, "owner"),
        __int(_cursor, "type"), __int(_cursor, "subType"), __long(_cursor, "createTime"),
        __int(_cursor, "haveRead"), __member(_cursor));
  }

  private static LikeSession __entityCursorConverter_unnamedLikeSession(final Cursor _cursor) {
    final AttLike _tmpAttLike = EntityJsonConverter.INSTANCE.parseAttLike(__string(_cursor, "attlike"));
    return new LikeSession(__string(_cursor, "id"), __long(_cursor, "owner"),
        __int(_cursor, "type"), __int(_cursor, "subType"), __long(_cursor, "createTime"),
        __int(_cursor, "haveRead"), __member(_cursor), __post(_cursor), __review(_cursor, "review"),
        _tmpAttLike);
  }

  @Override
  public ChatRecord getConverseByBind(final String bindId) {
    final List<ChatRecord> _result = __query("SELECT * FROM MessageConverse WHERE table_bind = ?",
        MessageDaoImpl::__entityCursorConverter_unnamedChatRecord, bindId);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public void insertConverse(final ChatRecord record) {
    __insert(__insertionAdapterOfChatRecord, Collections.singletonList(record));
  }

  @Override
  public long getUnreadConverseCount(final long owner) {
    return __queryLong("SELECT COUNT(*) FROM MessageConverse WHERE owner = ? AND haveRead = 0", owner);
  }

  @Override
  public List<ChatRecord> queryConverse(final long lastId, final long owner) {
    return __query("SELECT * FROM MessageConverse WHERE owner = ? AND (? <= 0 OR createTime < ?) ORDER BY createTime DESC LIMIT 20",
        MessageDaoImpl::__entityCursorConverter_unnamedChatRecord, owner, lastId, lastId);
  }

  @Override
  public List<ChatRecord> queryConverseRange(final long owner, final long start, final long end) {
    return __query("SELECT * FROM MessageConverse WHERE owner = ? AND createTime >= ? AND createTime <= ? ORDER BY createTime DESC",
        MessageDaoImpl::__entityCursorConverter_unnamedChatRecord, owner, start, end);
  }

  @Override
  public void updateConverseRead(final String id, final int haveRead, final int unreadCount) {
    __update(__preparedStmtOfUpdateConverseRead, haveRead, unreadCount, id);
  }

  @Override
  public void insertSession(final MsgSession session) {
    __insert(__insertionAdapterOfMsgSession, Collections.singletonList(session));
  }

  @Override
  public void insertSessions(final List<MsgSession> sessions) {
    __insert(__insertionAdapterOfMsgSession, sessions);
  }

  @Override
  public MsgSession getTargetSession(final long targetId, final long owner) {
    final List<MsgSession> _result = __query("SELECT * FROM MsgSession WHERE owner = ? AND target_id = ?",
        MessageDaoImpl::__entityCursorConverter_unnamedMsgSession, owner, targetId);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<MsgSession> queryChatSession(final long time, final long owner) {
    return __query("SELECT * FROM MsgSession WHERE owner = ? AND time <= ? ORDER BY time DESC LIMIT 20",
        MessageDaoImpl::__entityCursorConverter_unnamedMsgSession, owner, time);
  }

  @Override
  public List<MsgSession> queryChatSessionFrom(final int offset, final long owner) {
    return __query("SELECT * FROM MsgSession WHERE owner = ? ORDER BY time DESC LIMIT 20 OFFSET ?",
        MessageDaoImpl::__entityCursorConverter_unnamedMsgSession, owner, offset);
  }

  @Override
  public List<MsgSession> queryChatSessionUnread() {
    return __query("SELECT * FROM MsgSession WHERE unread_count > 0",
        MessageDaoImpl::__entityCursorConverter_unnamedMsgSession);
  }

  @Override
  public long queryMaxChatSession(final long owner) {
    return __queryLong("SELECT IFNULL(MAX(msg_id), 0) FROM MsgSession WHERE owner = ?", owner);
  }

  @Override
  public int deleteSession(final String id) {
    return __update(__preparedStmtOfDeleteSession, id);
  }

  @Override
  public void insertReview(final MessageReview review) {
    __insert(__insertionAdapterOfMessageReview, Collections.singletonList(review));
  }

  @Override
  public List<MessageReview> getReviews(final long lastId, final long owner) {
    return __query("SELECT * FROM MessageReview WHERE owner = ? AND (? <= 0 OR createTime < ?) ORDER BY createTime DESC LIMIT 20",
        MessageDaoImpl::__entityCursorConverter_unnamedMessageReview, owner, lastId, lastId);
  }

  @Override
  public List<MessageReview> getReviewRange(final long owner, final long start, final long end) {
    return __query("SELECT * FROM MessageReview WHERE owner = ? AND createTime >= ? AND createTime <= ? ORDER BY createTime DESC",
        MessageDaoImpl::__entityCursorConverter_unnamedMessageReview, owner, start, end);
  }

  @Override
  public int deleteReview(final String id, final long owner) {
    return __update(__preparedStmtOfDeleteReview, id, owner);
  }

  @Override
  public void updateReviewRead(final String id, final int haveRead) {
    __update(__preparedStmtOfUpdateReviewRead, haveRead, id);
  }

  @Override
  public void updateReviewReadState(final int type, final long owner) {
    __update(__preparedStmtOfUpdateReviewReadState, owner, type);
  }

  @Override
  public long getReviewUnreadCount(final long owner) {
    return __queryLong("SELECT COUNT(*) FROM MessageReview WHERE owner = ? AND haveRead = 0", owner);
  }

  @Override
  public void insertFollow(final MessageFollow follow) {
    __insert(__insertionAdapterOfMessageFollow, Collections.singletonList(follow));
  }

  @Override
  public List<MessageFollow> getFollows(final long lastId, final long owner) {
    return __query("SELECT * FROM messageFollow WHERE owner = ? AND (? <= 0 OR createTime < ?) ORDER BY createTime DESC LIMIT 20",
        MessageDaoImpl::__entityCursorConverter_unnamedMessageFollow, owner, lastId, lastId);
  }

  @Override
  public int deleteFollow(final String id, final long owner) {
    return __update(__preparedStmtOfDeleteFollow, id, owner);
  }

  @Override
  public void updateFollowReadState(final int type, final long owner) {
    __update(__preparedStmtOfUpdateFollowReadState, owner, type);
  }

  @Override
  public long getFollowUnreadCount(final long owner) {
    return __queryLong("SELECT COUNT(*) FROM messageFollow WHERE owner = ? AND haveRead = 0", owner);
  }

  @Override
  public void insertLike(final LikeSession like) {
    __insert(__insertionAdapterOfLikeSession, Collections.singletonList(like));
  }

  @Override
  public List<LikeSession> getLikes(final long lastId, final long owner, final boolean att) {
    return __query("SELECT * FROM MessageLike WHERE owner = ? AND (subType = 20) = ? AND (? <= 0 OR createTime < ?) ORDER BY createTime DESC LIMIT 20",
        MessageDaoImpl::__entityCursorConverter_unnamedLikeSession, owner, att, lastId, lastId);
  }

  @Override
  public int deleteLike(final String id, final long owner) {
    return __update(__preparedStmtOfDeleteLike, id, owner);
  }

  @Override
  public void updateLikeRead(final String id, final int haveRead) {
    __update(__preparedStmtOfUpdateLikeRead, haveRead, id);
  }

  @Override
  public void updateLikeReadState(final int haveRead, final long owner, final boolean att) {
    __update(__preparedStmtOfUpdateLikeReadState, haveRead, owner, att);
  }

  @Override
  public long getLikeUnreadCount(final long owner, final boolean att) {
    return __queryLong("SELECT COUNT(*) FROM MessageLike WHERE owner = ? AND haveRead = 0 AND (subType = 20) = ?", owner, att);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
