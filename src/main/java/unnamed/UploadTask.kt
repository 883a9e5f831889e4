package unnamed

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A row of the UploadTask table, one per file md5.
 */
@Entity(tableName = "UploadTask")
data class UploadTask(
    @PrimaryKey val md5: String,
    val uploadId: Long,
    val media: Int,
    val mimeType: String?,
    val path: String?,
    val key: String?,
    @ColumnInfo(name = "thumb_url") val thumbUrl: String?,
    @ColumnInfo(name = "block_index") val blockIndex: Int,
    val bsize: Long,
    val width: Int,
    val height: Int,
    val rotate: Int,
    val expireTime: Long,
    val createTime: Long
)
