package unnamed

import androidx.room.Entity
import com.dorririo.matuan.ui.publish.draft.entity.DraftPost

/**
 * 描述：草稿数据
 */
@Entity(tableName = "Draft", primaryKeys = ["id"])
data class Draft(
    val id: Long,
    val owner: Long,
    var status: Int,
    var error: Int,
    val createTime: Long,
    var updateTime: Long,
    var errorMessage: String?,
    var data: DraftPost
)
