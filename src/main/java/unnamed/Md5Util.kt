package unnamed

import java.io.File
import java.security.MessageDigest

/** MD5 digests as 32 lower-case hex digits. */
object Md5Util {

    /** The MD5 of [text]'s UTF-8 bytes. */
    @JvmStatic
    fun md5(text: String): String = hex(MessageDigest.getInstance("MD5").digest(text.toByteArray()))

    /** The MD5 of [file]'s content; throws when the file cannot be read. */
    @JvmStatic
    fun fileMd5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        return hex(digest.digest())
    }

    /** True when both digests are given and equal, whatever the case of their hex digits. */
    @JvmStatic
    fun matches(md5: String?, other: String?): Boolean = md5 != null && md5.equals(other, ignoreCase = true)

    private fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
