/*
 * Maps a Java type parameter to rd3, or to null; NullResolver returns null for every input.
 */
package unnamed

interface TypeParameterResolver {
  fun resolveTypeParameter(javaTypeParameter: kk3): rd3?

  object NullResolver : TypeParameterResolver {
    override fun resolveTypeParameter(javaTypeParameter: kk3): rd3? {
      return null
    }
  }
}
