/*
 * Combines pj3, ek3 and fk3 and adds a read-only sj3 container.
 */
package unnamed

interface TypeContext : pj3, ek3, fk3 {
    val container: sj3
}
