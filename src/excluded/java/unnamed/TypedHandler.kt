/*
 * Declares TypedHandler, an interface over non-null T that only extends q63.
 */
package unnamed

interface TypedHandler<T : Any> : q63<T>
