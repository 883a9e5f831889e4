package unnamed

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.dorririo.matuan.api.entity.Member

/**
 * A conversation row of the MessageConverse table (official and system messages, one row per
 * owner and sender): bindId is unique, fromUser is the sender, unreadCount is -1 until counted.
 */
@Entity(tableName = "MessageConverse", indices = [Index(value = ["table_bind"], unique = true)])
data class ChatRecord(
    @PrimaryKey val id: String,
    val owner: Long,
    val type: Int,
    val subType: Int,
    var createTime: Long,
    val member: Member,
    @ColumnInfo(name = "txt") var content: String?,
    @ColumnInfo(name = "click_type") var clickType: String?,
    @ColumnInfo(name = "click_res") var clickRes: String?,
    @ColumnInfo(name = "link_desc") var linkDesc: String?,
    var haveRead: Int,
    @ColumnInfo(name = "table_bind") val bindId: String,
    @ColumnInfo(name = "from_id") var fromUser: Long,
    var unreadCount: Int = -1
)
