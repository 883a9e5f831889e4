/*
 * Abstract job node whose job type is restricted to Entry subtypes.
 */
package unnamed

abstract class BaseEntryAdapter<J : Entry>(
    job: J
) : JobNode<J>(job)
