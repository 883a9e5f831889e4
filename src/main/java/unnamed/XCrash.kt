package unnamed

import java.nio.charset.Charset

/**
 * Constants of the crash records: the charset their text is hashed and stored in.
 */
object XCrash {
    val CharSet: Charset = Charsets.UTF_8
}
