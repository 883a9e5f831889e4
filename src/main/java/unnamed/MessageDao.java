/*
 * Keeps one-to-one chat data in SQLite, with one table per owner and peer pair: tables named by
 * messageTableName hold ChatMessage rows keyed by an integer msgid, and tables named by
 * chatTableName hold ChatRecord rows keyed by a text msgid. Writers create the table on first use
 * inside a transaction, try an update keyed on msgid and insert only when no row matched. Readers
 * first check that the table exists, then query either the 30 newest messages or every record in
 * time order. They map each cursor row to an entity, decoding the content blob as UTF-8. Methods
 * that take no user ids read the current user's id from AccountHolder, and every method that
 * touches the database, except the two create methods, gets its handle from DatabaseManager.
 */
package unnamed;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE;
import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.dorririo.matuan.api.entity.Member;
import com.dorririo.matuan.ui.message.entity.ChatMessage;
import com.dorririo.matuan.ui.message.entity.MessageSession;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MessageDao {
    /**
     * Content is encoded with this charset on every write and decoded with it on every read, so
     * stored text only round-trips while both sides use the same one.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Creates the record table and an index named tableName plus "_index" on msgid. Both
     * statements use IF NOT EXISTS, so calling this again for an existing table does nothing. Here
     * msgid is text and the primary key, so a record id such as "abc" is stored as given. The name
     * is pasted straight into the SQL, so it has to be a plain identifier such as the output of
     * chatTableName.
     */
    public static void createChatTable(SQLiteDatabase database, String tableName) {
        // A null name becomes the text "null" here, so the length() call below cannot throw.
        tableName = String.valueOf(tableName);
        // The capacity is only a sizing hint: the name length plus room for the fixed text. The
        // builder still grows if more is appended.
        StringBuilder sql = new StringBuilder(tableName.length() + 264);
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(tableName);
        sql.append(" (msgid text,fromuser integer(64),touser integer(64),content blob,extra_data blob,time integer(64),click_type text,click_res text,link_desc text,PRIMARY KEY (msgid));");
        database.execSQL(sql.toString());
        sql = new StringBuilder();
        sql.append("CREATE INDEX IF NOT EXISTS ");
        sql.append(tableName);
        sql.append("_index ON ");
        sql.append(tableName);
        sql.append("(msgid);");
        database.execSQL(sql.toString());
    }

    /**
     * Same pattern as createChatTable, but msgid is an integer key and the table adds mtype,
     * unsup, and status and delete_status columns that default to 0. getMaxMsgId filters on
     * status=0, so rows written without a status count toward its result.
     */
    public static void createMessageTable(SQLiteDatabase database, String tableName) {
        tableName = String.valueOf(tableName);
        StringBuilder sql = new StringBuilder(tableName.length() + 362);
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(tableName);
        sql.append(" (msgid integer(64),fromuser integer(64),touser integer(64),content blob,mtype integer,time integer(64),unsup text,status integer DEFAULT 0,delete_status integer DEFAULT 0,PRIMARY KEY (msgid));");
        database.execSQL(sql.toString());
        sql = new StringBuilder();
        sql.append("CREATE INDEX IF NOT EXISTS ");
        sql.append(tableName);
        sql.append("_index ON ");
        sql.append(tableName);
        sql.append("(msgid);");
        database.execSQL(sql.toString());
    }

    /**
     * Drops the current user's message table for the session's target, and only when that table
     * exists. The drop runs inside its own transaction.
     */
    public static void dropMessageTable(MsgSession session) {
        SQLiteDatabase db = DatabaseManager.getDatabase();
        String tableName = messageTableName(AccountHolder.getUserId(), session.getTargetId());
        if (DbUtil.tableExist(db, tableName)) {
            db.beginTransaction();

            try {
                // The statement has no IF EXISTS, so the tableExist check above is what keeps a
                // missing table from reaching this point.
                StringBuilder sql = new StringBuilder("drop table ");
                sql.append(tableName);
                db.execSQL(sql.toString());
                // Reached only when the drop did not throw; endTransaction below runs either way.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // a failed drop is ignored
                ;
            } finally {
                db.endTransaction();
            }

        }
    }

    /**
     * Builds the name with no separator after the prefix: ownerId 12 and peerId 34 give
     * "message12_34". Every message read and write goes through this, so swapping the two ids
     * would point at a different table.
     */
    public static String messageTableName(long ownerId, long peerId) {
        StringBuilder name = new StringBuilder("message");
        name.append(ownerId);
        name.append("_");
        name.append(peerId);
        name = new StringBuilder(name.toString());
        return String.valueOf(name);
    }

    /**
     * Same as messageTableName but with the "chat_" prefix: ownerId 12 and peerId 34 give
     * "chat_12_34". saveChatRecord and loadChatRecords both build the name here, so records
     * written by one are found by the other.
     */
    public static String chatTableName(long ownerId, long peerId) {
        StringBuilder name = new StringBuilder("chat_");
        name.append(ownerId);
        name.append("_");
        name.append(peerId);
        name = new StringBuilder(name.toString());
        return String.valueOf(name);
    }

    /**
     * Returns the largest msgid among rows whose status is 0, read from the current user's table
     * for the session target. It returns 0 when the table doesn't exist, the cursor is null or the
     * query yields no row.
     */
    public static long getMaxMsgId(MsgSession session) {
        SQLiteDatabase db = DatabaseManager.getDatabase();
        String tableName = messageTableName(AccountHolder.getUserId(), session.getTargetId());
        if (DatabaseManager.tableExists(tableName)) {
            StringBuilder builder = new StringBuilder("select max(msgid) from ");
            builder.append(tableName);
            builder.append(" where status=0 ;");
            String sql = String.valueOf(builder);
            // Prefixes the SQL with the thread name in the debug log, so the log shows which
            // thread ran the query.
            builder = new StringBuilder();
            builder.append(Thread.currentThread().getName());
            builder.append(" ");
            builder.append(sql);
            Logger.d(String.valueOf(builder));
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // The return happens inside try, so the finally block still closes the
                        // cursor before the value reaches the caller.
                        return cursor.getLong(0);
                    }
                } finally {
                    // The cursor is closed only when it is still open, so a second close is never
                    // issued.
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }

        return 0L;
    }

    /**
     * Loads up to 30 of the newest messages from the current user's table for
     * session.getOtherMid() and returns them oldest first. Every message is tagged with the
     * session's other member, id and type. The list comes back empty when the table is missing or
     * has no rows.
     */
    public static List<ChatMessage> loadSessionMessages(MessageSession session) {
        LinkedList<ChatMessage> list = new LinkedList<ChatMessage>();
        SQLiteDatabase db = DatabaseManager.getDatabase();
        String tableName = messageTableName(AccountHolder.getUserId(), session.getOtherMid());
        if (DbUtil.tableExist(db, tableName)) {
            StringBuilder sqlBuilder = new StringBuilder("select max(msgid) from ");
            sqlBuilder.append(tableName);
            db.rawQuery(String.valueOf(sqlBuilder), null).close();
            // Because the selection below is empty, the builder adds no WHERE clause. The time
            // desc order together with the limit of 30 then picks the 30 newest rows of the whole
            // table.
            SupportSQLiteQueryBuilder queryBuilder = SupportSQLiteQueryBuilder.builder(tableName);
            queryBuilder.columns(new String[]{"msgid", "fromuser", "touser", "content", "mtype", "time", "unsup", "status"});
            queryBuilder.selection("", null);
            queryBuilder.orderBy("time desc");
            queryBuilder.limit(String.valueOf(30));
            String sql = queryBuilder.create().getSql();
            Logger.i("SQL", sql);
            Cursor cursor = db.rawQuery(sql, null);
            // Column indexes are looked up once, before the loop, and every row is then read by
            // index. The names match the columns list given to the builder.
            int colIdIndex = cursor.getColumnIndex("msgid");
            int colFromUserIndex = cursor.getColumnIndex("fromuser");
            int colToUserIndex = cursor.getColumnIndex("touser");
            int colContentIndex = cursor.getColumnIndex("content");
            int colMtypeIndex = cursor.getColumnIndex("mtype");
            int colMsgTimeIndex = cursor.getColumnIndex("time");
            int colUnsupIndex = cursor.getColumnIndex("unsup");
            int colStatusIndex = cursor.getColumnIndex("status");
            if (cursor != null && cursor.getCount() > 0) {
                // Starting at the count and decrementing before each move visits the last row
                // first. With 3 rows the positions are 2, 1, 0, then -1; moveToPosition(-1)
                // returns false and the loop ends, so the list is built oldest first.
                int position = cursor.getCount();
                // Starting from 0 makes the first message's gap equal to its own time. For any
                // real timestamp larger than the interval, the first message therefore gets its
                // ackId set.
                long lastMessageTime = 0L;

                // rows come newest first, so walk backwards to list them oldest first
                while(position >= 0) {
                    --position;
                    if (cursor.moveToPosition(position)) {
                        byte[] contentData = cursor.getBlob(colContentIndex);
                        ChatMessage chatMessage = new ChatMessage();
                        chatMessage.setMsgId(cursor.getLong(colIdIndex));
                        chatMessage.setFromUser(cursor.getLong(colFromUserIndex));
                        chatMessage.setToUser(cursor.getLong(colToUserIndex));
                        chatMessage.setMtype(cursor.getInt(colMtypeIndex));
                        chatMessage.setTargetMember(session.getOther());
                        chatMessage.setTime(cursor.getLong(colMsgTimeIndex));
                        chatMessage.setStatus(cursor.getInt(colStatusIndex));
                        // A null or zero-length blob leaves content as the empty string instead of
                        // decoding nothing.
                        String content = "";
                        if (contentData != null && contentData.length > 0) {
                            content = new String(contentData, UTF_8);
                        }

                        chatMessage.getMtype();
                        chatMessage.setContent(content);
                        // Compares each message with the one added just before it. With an
                        // interval of 300 and times 1000, 1100 and 1500, the gaps are 1000, 100
                        // and 400, so the first and third messages get ackId set to their time and
                        // the second keeps its default.
                        long timeDiff = Math.abs(chatMessage.getTime() - lastMessageTime);
                        long showTimeInterval = ChatMessage.Companion.getShowTimeInterval();
                        if (timeDiff > showTimeInterval) {
                            chatMessage.setAckId(chatMessage.getTime());
                        }

                        lastMessageTime = chatMessage.getTime();
                        chatMessage.setSessionId(session.getSessionId());
                        chatMessage.setSessionType(session.getSessionType());
                        // localId is taken from the row's time, so two messages with the same time
                        // get the same localId.
                        chatMessage.setLocalId(chatMessage.getTime());
                        // parseImage runs after content and the other fields are set, so it sees
                        // the fully filled message.
                        ChatMessage.Companion.parseImage(chatMessage);
                        Logger.d("MessageDB", chatMessage);
                        list.add(chatMessage);
                    }
                }

                // The cursor is closed before returning. The empty-result path below closes it
                // too.
                cursor.close();
                return list;
            }
            cursor.close();
        } else {
            StringBuilder message = new StringBuilder("No ");
            message.append(tableName);
            message.append(" table ");
            Logger.i("tag", message.toString());
        }

        return list;
    }

    /**
     * Pages back through history. From the table of beforeMessage's target member, it takes the 30
     * newest rows whose time is strictly less than beforeMessage's time, and returns them oldest
     * first. Rows with exactly the same time as beforeMessage are left out. Each message gets its
     * target member from msgSession.getSession().getOther(), not from beforeMessage.
     */
    public static List<ChatMessage> loadMessagesBefore(MsgSession msgSession, ChatMessage beforeMessage) {
        LinkedList<ChatMessage> list = new LinkedList<ChatMessage>();
        SQLiteDatabase db = DatabaseManager.getDatabase();
        String tableName = messageTableName(AccountHolder.getUserId(), beforeMessage.getTargetMember().getId());
        if (DbUtil.tableExist(db, tableName)) {
            StringBuilder sqlBuilder = new StringBuilder("select max(msgid) from ");
            sqlBuilder.append(tableName);
            db.rawQuery(String.valueOf(sqlBuilder), null).close();
            SupportSQLiteQueryBuilder queryBuilder = SupportSQLiteQueryBuilder.builder(tableName);
            queryBuilder.columns(new String[]{"msgid", "fromuser", "touser", "content", "mtype", "time", "unsup", "status"});
            // The time is written into the WHERE text as a number, with no bind arguments: a time
            // of 1700 gives "time<1700".
            StringBuilder whereBuilder = new StringBuilder("time<");
            whereBuilder.append(beforeMessage.getTime());
            queryBuilder.selection(whereBuilder.toString(), null);
            queryBuilder.orderBy("time desc");
            queryBuilder.limit(String.valueOf(30));
            String sql = queryBuilder.create().getSql();
            Logger.i("SQL", sql);
            Cursor cursor = db.rawQuery(sql, null);
            int colIdIndex = cursor.getColumnIndex("msgid");
            int colFromUserIndex = cursor.getColumnIndex("fromuser");
            int colToUserIndex = cursor.getColumnIndex("touser");
            int colContentIndex = cursor.getColumnIndex("content");
            int colMtypeIndex = cursor.getColumnIndex("mtype");
            int colMsgTimeIndex = cursor.getColumnIndex("time");
            int colUnsupIndex = cursor.getColumnIndex("unsup");
            int colStatusIndex = cursor.getColumnIndex("status");
            if (cursor != null && cursor.getCount() > 0) {
                long lastMessageTime = 0L;
                // Same backward walk as loadSessionMessages: the last cursor row is the oldest of
                // the page, so it is added first.
                int position = cursor.getCount();

                // rows come newest first, so walk backwards to list them oldest first
                while(position >= 0) {
                    --position;
                    if (cursor.moveToPosition(position)) {
                        byte[] contentData = cursor.getBlob(colContentIndex);
                        ChatMessage chatMessage = new ChatMessage();
                        chatMessage.setMsgId(cursor.getLong(colIdIndex));
                        chatMessage.setFromUser(cursor.getLong(colFromUserIndex));
                        chatMessage.setToUser(cursor.getLong(colToUserIndex));
                        chatMessage.setMtype(cursor.getInt(colMtypeIndex));
                        chatMessage.setTargetMember(msgSession.getSession().getOther());
                        chatMessage.setTime(cursor.getLong(colMsgTimeIndex));
                        chatMessage.setStatus(cursor.getInt(colStatusIndex));
                        String content = "";
                        if (contentData != null && contentData.length > 0) {
                            content = new String(contentData, UTF_8);
                        }

                        chatMessage.getMtype();
                        chatMessage.setContent(content);
                        // With lastMessageTime starting at 0, the first message of each page gets
                        // its ackId set whatever the gap to the previous page was.
                        long timeDiff = Math.abs(chatMessage.getTime() - lastMessageTime);
                        long showTimeInterval = ChatMessage.Companion.getShowTimeInterval();
                        if (timeDiff > showTimeInterval) {
                            chatMessage.setAckId(chatMessage.getTime());
                        }

                        lastMessageTime = chatMessage.getTime();
                        chatMessage.setSessionId(msgSession.getSessionId());
                        chatMessage.setSessionType(msgSession.getSessionType());
                        chatMessage.setLocalId(chatMessage.getTime());
                        ChatMessage.Companion.parseImage(chatMessage);
                        Logger.d("MessageDB", chatMessage);
                        list.add(chatMessage);
                    }
                }

                cursor.close();
                return list;
            }
            cursor.close();
        } else {
            StringBuilder message = new StringBuilder("No ");
            message.append(tableName);
            message.append(" table ");
            Logger.i("tag", message.toString());
        }

        return list;
    }


    /**
     * Reads every row of the chat table for the record's owner and member, in ascending time order
     * with no limit. Each row becomes a ChatRecord that carries the same owner and member object.
     * A missing table yields an empty list and an error log entry.
     */
    public static List<ChatRecord> loadChatRecords(ChatRecord record) {
        List<ChatRecord> list = new LinkedList<>();
        SQLiteDatabase db = DatabaseManager.getDatabase();
        String tableName = chatTableName(record.getOwner(), record.getMember().getId());
        if (DatabaseManager.tableExists(tableName)) {
            StringBuilder where = new StringBuilder();
            where.append("select max(msgid) from ").append(tableName);
            String sql = where.toString();
            SupportSQLiteQueryBuilder queryBuilder = SupportSQLiteQueryBuilder.builder(tableName);
            queryBuilder.columns(new String[]{"msgid", "fromuser", "touser", "content", "time", "extra_data", "click_type", "link_desc", "click_res"});
            // Ascending time with no limit, so the list is oldest first and holds every stored
            // record.
            queryBuilder.orderBy("time");
            String selectSql = queryBuilder.create().getSql();
            Logger.d(selectSql);
            StringBuilder countBuilder = new StringBuilder();
            countBuilder.append("select count(*) from ").append(tableName);
            String countSql = countBuilder.toString();
            // count(*) always returns exactly one row, so moveToFirst succeeds and getLong(0) has
            // a value to log. The cursor is closed before the main query opens.
            Cursor cursor = db.rawQuery(countSql, null);
            cursor.moveToFirst();
            Logger.d(countSql + "number" + cursor.getLong(0));
            cursor.close();
            Cursor recordCursor = db.rawQuery(selectSql, null);
            if (recordCursor != null) {
                int colIdIndex = recordCursor.getColumnIndex("msgid");
                int colFromUserIndex = recordCursor.getColumnIndex("fromuser");
                int colToUserIndex = recordCursor.getColumnIndex("touser");
                int colContentIndex = recordCursor.getColumnIndex("content");
                int colTimeIndex = recordCursor.getColumnIndex("time");
                int colClickTypeIndex = recordCursor.getColumnIndex("click_type");
                int colLinkDescIndex = recordCursor.getColumnIndex("link_desc");
                int colClickResIndex = recordCursor.getColumnIndex("click_res");
                byte[] contentBytes = null;
                String content = null;
                Member member = record.getMember();
                while (recordCursor.moveToNext()) {
                    // msgid is read as a string because the chat table declares it as text.
                    String msgId = recordCursor.getString(colIdIndex);
                    long fromUser = recordCursor.getLong(colFromUserIndex);
                    long timestamp = recordCursor.getLong(colTimeIndex);
                    long toUser = recordCursor.getLong(colToUserIndex);
                    contentBytes = recordCursor.getBlob(colContentIndex);
                    if (contentBytes != null && contentBytes.length > 0) {
                        content = new String(contentBytes, UTF_8);
                    } else {
                        content = "";
                    }
                    String clickType = recordCursor.getString(colClickTypeIndex);
                    String linkDesc = recordCursor.getString(colLinkDescIndex);
                    String clickRes = recordCursor.getString(colClickResIndex);
                    // The record starts from fixed defaults plus the owner and member. Only the
                    // sender, time, click fields, link description and content are then filled
                    // from the row.
                    ChatRecord chatRecord = new ChatRecord(String.valueOf(msgId), record.getOwner(), 0, 0, 0L, member, "", "", "", "", 1, "", 0L, 0);
                    // Any sender other than the owner is reported as the member's id. For owner 7
                    // and member 9, a row with fromuser 7 keeps 7, while rows with 9 or any other
                    // id become 9.
                    if (fromUser == record.getOwner()) {
                        chatRecord.setFromUser(fromUser);
                    } else {
                        chatRecord.setFromUser(member.getId());
                    }
                    chatRecord.setCreateTime(timestamp);
                    chatRecord.setClickRes(clickRes);
                    chatRecord.setClickType(clickType);
                    chatRecord.setLinkDesc(linkDesc);
                    chatRecord.setContent(content);
                    list.add(chatRecord);
                }
                recordCursor.close();
            } else {
                XlogHelper.logError("MessageDB", "load chat error cursor = null");
            }
            // Logged whenever the table exists, including a size of 0.
            XlogHelper.logInfo("MessageDB", "when load chat success size : " + list.size());
        } else {
            StringBuilder errorBuilder = new StringBuilder();
            errorBuilder.append("No ").append(tableName).append(" table ");
            Logger.d(errorBuilder.toString());
            XlogHelper.logError("Chat", "when load chat no table : " + tableName);
        }
        return list;
    }

    /**
     * Upserts a record into its owner and member table. It returns -1 for a null record, otherwise
     * the number of rows the update changed: 1 when a row with that msgid already existed, and 0
     * when the insert path ran.
     */
    public static int saveChatRecord(ChatRecord chatRecord) {
        int result = -1;
        if (chatRecord == null) {
            return -1;
        } else {
            StringBuilder threadName = new StringBuilder();
            threadName.append(Thread.currentThread().getName());
            Logger.d(threadName.toString());
            SQLiteDatabase db = DatabaseManager.getDatabase();
            String tableName = chatTableName(chatRecord.getOwner(), chatRecord.getMember().getId());
            // Table creation and the write share one transaction. If any step throws,
            // setTransactionSuccessful is skipped, endTransaction rolls everything back and the
            // exception reaches the caller.
            db.beginTransaction();

            try {
                // 如果表不存在，创建表格
                if (!DatabaseManager.tableExists(tableName)) {
                    createChatTable(db, tableName);
                }

                ContentValues values = new ContentValues();
                values.put("msgid", chatRecord.getId());
                // fromuser is the sender the record holds.
                values.put("fromuser", chatRecord.getFromUser());
                // touser always stores the owner, whoever the sender is.
                values.put("touser", chatRecord.getOwner());
                values.put("time", chatRecord.getCreateTime());

                // 处理可空字段
                String clickType = chatRecord.getClickType() != null ? chatRecord.getClickType() : "";
                String clickRes = chatRecord.getClickRes() != null ? chatRecord.getClickRes() : "";
                String linkDesc = chatRecord.getLinkDesc() != null ? chatRecord.getLinkDesc() : "";

                values.put("click_type", clickType);
                values.put("click_res", clickRes);
                values.put("link_desc", linkDesc);

                // 处理消息内容
                byte[] contentBytes = chatRecord.getContent().getBytes(UTF_8);
                values.put("content", contentBytes);

                // Eight values were put above, so this branch is taken on every call.
                if (values.size() > 0) {
                    // Updates every column of the row whose msgid equals the record's id. The
                    // return value is the number of rows changed, which is 0 when no row has that
                    // id.
                    long updated = db.updateWithOnConflict(
                            tableName,
                            values,
                            "msgid=?",
                            new String[]{String.valueOf(chatRecord.getId())},
                            CONFLICT_IGNORE
                    );

                    // Reached only when nothing was updated. REPLACE means that if a row with the
                    // same msgid exists by now, it is deleted and the new values are inserted in
                    // its place.
                    if (updated < 1) {
                        db.insertWithOnConflict(
                                tableName,
                                null,
                                values,
                                CONFLICT_REPLACE
                        );
                    }

                    // The insert's row id is not kept. A new record therefore yields 0 and an
                    // existing one yields 1.
                    result = (int) updated;
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return result;
        }
    }

    /**
     * Upserts one message into the table named from ownerId and peerId. Note that the parameter
     * order here, peer then owner, is the reverse of messageTableName's. The unsup and
     * delete_status columns are never written. An inserted row gets unsup null and delete_status
     * 0, and an updated row keeps its earlier values for both. Returns -1 for null input,
     * otherwise the update count.
     */
    public static int saveMessage(com.dorririo.matuan.ui.message.entity.ChatMessage chatMessage, long peerId, long ownerId) {
        int result = -1;
        if (chatMessage == null) {
            return -1;
        } else {
            StringBuilder threadName = new StringBuilder();
            threadName.append(Thread.currentThread().getName());
            Logger.d(threadName.toString());
            SQLiteDatabase db = DatabaseManager.getDatabase();
            String tableName = messageTableName(ownerId, peerId);
            db.beginTransaction();

            try {
                // 检查表是否存在，如果不存在则创建
                if (!DatabaseManager.tableExists(tableName)) {
                    createMessageTable(db, tableName);
                }

                ContentValues contentValues = new ContentValues();

                // 添加消息字段
                contentValues.put("msgid", chatMessage.getMsgId());
                contentValues.put("fromuser", chatMessage.getFromUser());
                contentValues.put("touser", chatMessage.getToUser());
                contentValues.put("time", chatMessage.getTime());
                contentValues.put("mtype", chatMessage.getMtype());
                contentValues.put("status", chatMessage.getStatus());

                // 处理消息内容（UTF-8编码）
                String content = chatMessage.getContent();
                // content must not be null, otherwise getBytes throws and the whole transaction is
                // rolled back.
                byte[] contentBytes = content.getBytes(UTF_8);
                contentValues.put("content", contentBytes);

                if (contentValues.size() > 0) {
                    long updated = db.updateWithOnConflict(
                            tableName,
                            contentValues,
                            "msgid=?",
                            new String[]{String.valueOf(chatMessage.getMsgId())},
                            CONFLICT_IGNORE
                    );

                    if (updated < 1L) {
                        db.insertWithOnConflict(
                                tableName,
                                null,
                                contentValues,
                                CONFLICT_REPLACE
                        );
                    }

                    // Like saveChatRecord, this is 1 when an existing row was updated and 0 when
                    // the message was newly inserted.
                    result = (int) updated;
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return result;
        }
    }

    /**
     * Finds the row whose msgid is the negative of localId and rewrites all its columns with the
     * message, including the new msgid. With localId 1700 and msgid 42, the row stored as -1700
     * becomes 42. If no such row exists, the message is inserted under its own msgid instead.
     */
    public static int updateMessageByNegatedId(com.dorririo.matuan.ui.message.entity.ChatMessage chatMessage, long peerId, long ownerId, long localId) {
        int result = -1;
        if (chatMessage == null) {
            return -1;
        } else {
            StringBuilder threadName = new StringBuilder();
            threadName.append(Thread.currentThread().getName());
            Logger.d(threadName.toString());
            SQLiteDatabase db = DatabaseManager.getDatabase();
            String tableName = messageTableName(ownerId, peerId);
            db.beginTransaction();

            try {
                if (!DatabaseManager.tableExists(tableName)) {
                    createMessageTable(db, tableName);
                }

                ContentValues contentValues = new ContentValues();
                contentValues.put("msgid", chatMessage.getMsgId());
                contentValues.put("fromuser", chatMessage.getFromUser());
                contentValues.put("touser", chatMessage.getToUser());
                contentValues.put("time", chatMessage.getTime());
                contentValues.put("mtype", chatMessage.getMtype());
                contentValues.put("status", chatMessage.getStatus());
                byte[] contentBytes = chatMessage.getContent().getBytes(UTF_8);
                contentValues.put("content", contentBytes);

                if (contentValues.size() > 0) {
                    // the existing row is stored under the negated id
                    long updated = db.updateWithOnConflict(tableName, contentValues, "msgid=?", new String[]{String.valueOf(-localId)}, CONFLICT_IGNORE);
                    if (updated < 1L) {
                        db.insertWithOnConflict(tableName, null, contentValues, CONFLICT_REPLACE);
                    }

                    result = (int)updated;
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            return result;
        }
    }

    /**
     * Saves messages one at a time through saveMessage, so each message commits in its own
     * transaction and list order is kept. If one save throws, the messages after it are not saved,
     * but those before it are already committed.
     */
    public static void saveMessages(List<com.dorririo.matuan.ui.message.entity.ChatMessage> messages, long peerId, long ownerId) {
        Iterator<ChatMessage> iter = messages.iterator();

        while(iter.hasNext()) {
            com.dorririo.matuan.ui.message.entity.ChatMessage message = iter.next();
            // messages with status 3 are not stored
            if (message.getStatus() != 3) {
                saveMessage(message, peerId, ownerId);
            }
        }

    }
}
