/*
 * Contract for scheduling a waiter's resumption at a given time value.
 */
package unnamed

public interface Delayer {
    public fun scheduleResume(time: Long, waiter: Waiter<in Unit>)
}
