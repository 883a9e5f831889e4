/*
 * Builds the error text naming an unhandled context's runtime class and its value.
 */
package unnamed

internal fun unhandledMessage(context: Any) =
    buildUnhandledMessage(context)

internal fun buildUnhandledMessage(context: Any) =
    "ClassicTypeCheckerContext couldn't handle ${context::class} $context"
