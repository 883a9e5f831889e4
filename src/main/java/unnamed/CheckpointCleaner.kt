package unnamed

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Removes the resumable-upload checkpoints that have not changed for a week, whose uploads will
 * not be resumed.
 */
object CheckpointCleaner {
    private val maxAge = TimeUnit.DAYS.toMillis(7)

    fun clean(dir: File) {
        val now = System.currentTimeMillis()
        dir.listFiles()?.forEach { file ->
            if (file.isFile && now - file.lastModified() > maxAge) {
                file.delete()
            }
        }
    }
}
