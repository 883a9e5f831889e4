package unnamed

import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

/** Unpacks a downloaded zip resource (ResourceManager.prepareResource) into a directory. */
object FileCopier {

    @JvmStatic
    @Throws(IOException::class)
    fun extract(zip: File, dir: File) {
        ZipInputStream(zip.inputStream().buffered()).use { input ->
            var entry = input.nextEntry
            while (entry != null) {
                val out = File(dir, entry.name)
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    out.outputStream().use { input.copyTo(it) }
                }
                entry = input.nextEntry
            }
        }
    }
}
