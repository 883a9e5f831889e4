/*
 * Room DAO over the Draft table. Rows with status 0 are candidates for getLatestDraft, which
 * returns the most recently updated one. Rows with any other status form the list that getDrafts
 * and loadDrafts return, newest created first. updateStatus moves a row between these two groups.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dorririo.matuan.ui.publish.draft.entity.DraftPost

/**
 * Access to the saved publish drafts.
 */
@Dao
interface DraftDao {
    @Query("SELECT * FROM Draft WHERE status != 0 ORDER BY createTime DESC")
    fun getDrafts(): List<Draft>

    @Query("SELECT * FROM Draft WHERE status = 0 ORDER BY updateTime DESC LIMIT 1")
    fun getLatestDraft(): Draft?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDraft(draft: Draft)

    @Query("UPDATE Draft SET status = :status WHERE id = :id")
    fun updateStatus(id: Long, status: Int)

    /**
     * Room needs a type converter for DraftPost to bind it to the data column.
     */
    @Query("UPDATE Draft SET data = :draftPost WHERE id = :id")
    fun updateDraftContent(id: Long, draftPost: DraftPost)

    @Query("SELECT * FROM Draft WHERE id = :id AND status = :type")
    fun getDraftOfType(id: Long, type: Int): Draft?

    @Query("SELECT * FROM Draft WHERE id = :id")
    fun getDraft(id: Long): Draft?

    @Query("DELETE FROM Draft WHERE id = :id")
    fun deleteDraft(id: Long)

    @Update
    fun updateDraft(draft: Draft)

    /**
     * Runs the same query as getDrafts, but as a suspending call for coroutine callers.
     */
    @Query("SELECT * FROM Draft WHERE status != 0 ORDER BY createTime DESC")
    suspend fun loadDrafts(): List<Draft>
}
