/*
 * Declares an interface that extends jk3 and adds a Boolean method J and a bound property of type
 * jk3.
 */
package unnamed

interface nk3 : jk3 {
    fun J(): Boolean
    val bound: jk3
}
