package unnamed

import android.app.ContextProvider
import java.io.File

/**
 * The app's folders and small file operations. Folders are named sub-folders of the app's private
 * files folder ([getDir]) or of its cache folder ([getCacheDir]); they are not created here, callers
 * create them with [ensureDir].
 */
class FileUtil private constructor() {

    /** The app's cache folder, the root of [getCacheDir]; the setting screen measures and clears it. */
    val cacheDir: File
        get() = ContextProvider.get().cacheDir

    /** The folder [name] in the app's private files folder. */
    fun getDir(name: String): File = File(ContextProvider.get().filesDir, name)

    /** The folder [name] in the app's cache folder. */
    fun getCacheDir(name: String): File = File(cacheDir, name)

    companion object {
        private val shared by lazy { FileUtil() }

        @JvmStatic
        fun getInstance(): FileUtil = shared

        /** Creates [dir] and its parents when missing; true when it is a folder afterwards. */
        @JvmStatic
        fun ensureDir(dir: File): Boolean = dir.isDirectory || dir.mkdirs() || dir.isDirectory

        /** Deletes [file], a file or a folder with all it holds; true when nothing is left. */
        @JvmStatic
        fun deleteDir(file: File): Boolean = file.deleteRecursively()

        /** Copies the file [src] to [dest], replacing it; throws when the copy fails. */
        @JvmStatic
        fun copy(src: File, dest: File) {
            src.copyTo(dest, overwrite = true)
        }

        /** True when [file] is a folder that holds at least one entry. */
        @JvmStatic
        fun isDirectoryHasChildren(file: File): Boolean = file.isDirectory && !file.list().isNullOrEmpty()

        /** Keeps the [keep] most recently modified entries of [dir] and deletes the others. */
        @JvmStatic
        fun clearOldFiles(dir: File, keep: Int) {
            val children = dir.listFiles() ?: return
            children.sortedByDescending { it.lastModified() }.drop(keep).forEach { it.deleteRecursively() }
        }

        /** The extension of [file]'s name, without the dot; empty when it has none. */
        @JvmStatic
        fun getFileNameExtension(file: File): String = file.extension
    }
}
