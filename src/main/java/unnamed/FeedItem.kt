package unnamed

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dorririo.matuan.api.entity.Post

/**
 * A cached post of the home feed or of the follow feed (Feed table); memMidId is the member the
 * row was stored for.
 */
@Entity(tableName = "Feed")
data class FeedItem(
    @PrimaryKey val pid: String,
    @ColumnInfo(name = "ctype") val postType: Int,
    @ColumnInfo(name = "content") val post: Post,
    @ColumnInfo(name = "position") val batch: Int,
    @ColumnInfo(name = "owner") val memMidId: Long = 0
)
