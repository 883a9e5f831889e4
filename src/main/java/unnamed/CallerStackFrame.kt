/*
 * One link in a chain of caller frames; a null callerFrame ends the chain.
 */
package unnamed

interface CallerStackFrame {
    val callerFrame: CallerStackFrame?
    fun getStackTraceElement(): StackTraceElement?
}
