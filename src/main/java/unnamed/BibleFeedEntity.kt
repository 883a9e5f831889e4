package unnamed

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.dorririo.matuan.api.entity.Post

/**
 * A cached row of the bible list (BiblePost table): a post, or a refresh marker with no post,
 * ordered by order; key is unique.
 */
@Entity(tableName = "BiblePost", indices = [Index(value = ["bindId"], unique = true)])
data class BibleFeedEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val tid: Long?,
    @ColumnInfo(name = "pid") val gid: Long,
    @ColumnInfo(name = "owner") val mid: Long,
    @ColumnInfo(name = "content") val post: Post?,
    val order: Int,
    @ColumnInfo(name = "bindId") val key: String
)
