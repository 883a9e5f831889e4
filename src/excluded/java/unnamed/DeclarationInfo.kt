/*
 * Contract for a declaration's visibility and its abstract, final and companion flags.
 */
package unnamed

interface DeclarationInfo : xj3 {
  fun getVisibility(): xd3
  fun isAbstract(): Boolean
  fun isFinal(): Boolean
  fun isCompanion(): Boolean
}
