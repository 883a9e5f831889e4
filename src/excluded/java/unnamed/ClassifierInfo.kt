/*
 * Describes a classifier through read-only properties, with static expect and actual checks that
 * return false for every input.
 */
package unnamed

interface ClassifierInfo: ClassifierBase {
  val companionObject: ClassKind
  val members: Collection<NamedItem>
  val visibility: Modality
  val isData: Boolean
  val isSealed: Boolean

  object Utils {
    @JvmStatic
    fun isExpect(classifier: ClassifierInfo): Boolean { return false }

    @JvmStatic
    fun isActual(classifier: ClassifierInfo): Boolean { return false }
  }
}
