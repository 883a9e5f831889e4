/*
 * Bundles a type with its default qualifiers and star-projection origin flag.
 */
package unnamed

data class TypeAndDefaultQualifiers(
        val type: it3,
        val defaultQualifiers: Annotations2?,
        val typeParameterForArgument: rd3?,
        val isFromStarProjection: Boolean
)
