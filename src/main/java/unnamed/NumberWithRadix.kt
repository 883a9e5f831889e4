/*
 * Value pair holding a number's digit text and its radix.
 */
package unnamed

data class NumberWithRadix(val number: String, val radix: Int)
