/*
 * Renders a type parameter as its name, prefixed with "in " or "out " for those variances; any
 * other variance gets no prefix.
 */
package unnamed

import kotlin.reflect.KVariance

class TypeParameterImpl : s93 {
  companion object {
    fun render(typeParameter: s93): String {
      val sb = StringBuilder()
      when (typeParameter.n()) {
        KVariance.IN -> sb.append("in ")
        KVariance.OUT -> sb.append("out ")
        else -> {
        }
      }
      sb.append(typeParameter.name)
      return sb.toString()
    }
  }
}
