package unnamed

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dorririo.matuan.api.entity.AttLike
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.entity.Review

/**
 * A like notice of the MessageLike table: a like on a post or review, or an attitude like
 * (attLike).
 */
@Entity(tableName = "MessageLike")
data class LikeSession(
    @PrimaryKey val id: String,
    val owner: Long,
    val type: Int,
    @ColumnInfo(name = "subType") val subtype: Int,
    @ColumnInfo(name = "createTime") val time: Long,
    @ColumnInfo(name = "haveRead") var readState: Int,
    val member: Member,
    val post: Post?,
    val review: Review?,
    @ColumnInfo(name = "attlike") val attLike: AttLike?
)
