/*
 * Declares no members of its own; it only fixes eleven parameter types plus the result type R on
 * top of TypedFunction.
 */
package unnamed

public interface ElevenArgFunction<P1, P2, P3, P4, P5, P6, P7, P8, P9, P10, P11, R> : TypedFunction<R> {
}
