package unnamed

import java.io.File

/** Told by ResourceManager when a downloaded resource fails its md5 check, before the file is deleted. */
interface BadMd5Listener {
    fun onBadMd5(file: File?, URL: String?)
}
