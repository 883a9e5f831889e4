package unnamed;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.dorririo.matuan.ui.publish.draft.entity.DraftPost;
import java.lang.Class;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import kotlin.coroutines.Continuation;

/**
 * DraftDao over the Draft table of DraftDB; data is stored as DraftPost JSON.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DraftDao_Impl implements DraftDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Draft> __insertionAdapterOfDraft;

  private final EntityDeletionOrUpdateAdapter<Draft> __updateAdapterOfDraft;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDraftContent;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDraft;

  public DraftDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDraft = new EntityInsertionAdapter<Draft>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `Draft` (`id`,`owner`,`status`,`error`,`createTime`,`updateTime`,`errorMessage`,`data`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final Draft entity) {
        __bindDraft(statement, entity);
      }
    };
    this.__updateAdapterOfDraft = new EntityDeletionOrUpdateAdapter<Draft>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `Draft` SET `id` = ?,`owner` = ?,`status` = ?,`error` = ?,`createTime` = ?,`updateTime` = ?,`errorMessage` = ?,`data` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final Draft entity) {
        __bindDraft(statement, entity);
        statement.bindLong(9, entity.getId());
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE Draft SET status = ? WHERE id = ?";
      }
    };
    this.__preparedStmtOfUpdateDraftContent = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE Draft SET data = ? WHERE id = ?";
      }
    };
    this.__preparedStmtOfDeleteDraft = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM Draft WHERE id = ?";
      }
    };
  }

  private static void __bindDraft(final SupportSQLiteStatement statement, final Draft entity) {
    statement.bindLong(1, entity.getId());
    statement.bindLong(2, entity.getOwner());
    statement.bindLong(3, entity.getStatus());
    statement.bindLong(4, entity.getError());
    statement.bindLong(5, entity.getCreateTime());
    statement.bindLong(6, entity.getUpdateTime());
    if (entity.getErrorMessage() == null) {
      statement.bindNull(7);
    } else {
      statement.bindString(7, entity.getErrorMessage());
    }
    statement.bindString(8, EntityJsonConverter.INSTANCE.draftPostToJson(entity.getData()));
  }

  @Override
  public void insertDraft(final Draft draft) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDraft.insert(draft);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateDraft(final Draft draft) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDraft.handle(draft);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateStatus(final long id, final int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  @Override
  public void updateDraftContent(final long id, final DraftPost draftPost) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDraftContent.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, EntityJsonConverter.INSTANCE.draftPostToJson(draftPost));
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateDraftContent.release(_stmt);
    }
  }

  @Override
  public void deleteDraft(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDraft.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteDraft.release(_stmt);
    }
  }

  @Override
  public List<Draft> getDrafts() {
    final String _sql = "SELECT * FROM Draft WHERE status != 0 ORDER BY createTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryDrafts(_statement);
  }

  /**
   * Runs the query at once on the calling thread and returns the list without suspending;
   * DraftService calls it on DraftDB's own dispatcher.
   */
  @Override
  public Object loadDrafts(final Continuation<? super List<Draft>> $completion) {
    final String _sql = "SELECT * FROM Draft WHERE status != 0 ORDER BY createTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryDrafts(_statement);
  }

  @Override
  public Draft getLatestDraft() {
    final String _sql = "SELECT * FROM Draft WHERE status = 0 ORDER BY updateTime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final List<Draft> _result = __queryDrafts(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public Draft getDraftOfType(final long id, final int type) {
    final String _sql = "SELECT * FROM Draft WHERE id = ? AND status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    final List<Draft> _result = __queryDrafts(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public Draft getDraft(final long id) {
    final String _sql = "SELECT * FROM Draft WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final List<Draft> _result = __queryDrafts(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  private List<Draft> __queryDrafts(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final List<Draft> _result = new ArrayList<Draft>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpErrorMessage;
        if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
          _tmpErrorMessage = null;
        } else {
          _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
        }
        final DraftPost _tmpData = EntityJsonConverter.INSTANCE.parseDraftPost(_cursor.getString(_cursorIndexOfData));
        _result.add(new Draft(_cursor.getLong(_cursorIndexOfId), _cursor.getLong(_cursorIndexOfOwner),
            _cursor.getInt(_cursorIndexOfStatus), _cursor.getInt(_cursorIndexOfError),
            _cursor.getLong(_cursorIndexOfCreateTime), _cursor.getLong(_cursorIndexOfUpdateTime),
            _tmpErrorMessage, _tmpData));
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
