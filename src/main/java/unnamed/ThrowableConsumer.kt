/*
 * Throwable-taking function type whose subclasses supply handle for a nullable cause.
 */
package unnamed

abstract class ThrowableConsumer : Function1<Throwable, Unit> {
    abstract fun handle(cause: Throwable?)
}
