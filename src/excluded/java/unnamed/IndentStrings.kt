/*
 * Subclasses the Kotlin standard library's indent string helper class as an open class, adding no
 * members.
 */
package unnamed

import kotlin.text.StringsKt__IndentKt

public open class IndentStrings : StringsKt__IndentKt() {
}
