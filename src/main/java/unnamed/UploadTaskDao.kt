package unnamed

import androidx.room.Dao

/**
 * The UploadTask table of AppDatabase; no query of it is called yet.
 */
@Dao
interface UploadTaskDao
