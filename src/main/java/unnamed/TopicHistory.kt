package unnamed

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dorririo.matuan.api.entity.Topic

/**
 * A topic picked for a post, kept for the "recent" tab of the topic picker (TopicHistory table).
 */
@Entity(tableName = "TopicHistory")
data class TopicHistory(
    @PrimaryKey val tid: Long,
    val classify: Long,
    val topic: Topic,
    @ColumnInfo(name = "updateTime") val time: Long
)
