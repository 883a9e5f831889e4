package unnamed

import java.security.MessageDigest

/** Signature of the token refresh's fields (AuthManager): the SHA-256 digest of the text, in hex. */
object SignUtils {
    fun sign(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { String.format("%02x", it) }
}
