package unnamed

/**
 * Record storage: listSince reads from an offset, and deleteBefore prunes by time.
 */
interface RecordDao {

    fun listSince(offset: Long): List<RecordEntity>

    fun clearAll()

    fun deleteBefore(time: Long)

    fun flush()

    fun insert(job: RecordEntity)

}
