package unnamed

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One search query in the SearchHistory table; content is unique, so searching the same text
 * again replaces its row with a new updateTime.
 */
@Entity(tableName = "SearchHistory", indices = [Index(value = ["content"], unique = true)])
data class SearchHistory(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "cid") val id: Long?,
    val content: String,
    val updateTime: Long
)
