package unnamed

import java.util.concurrent.Callable

/**
 * A unit of background work for ThreadPool's executor.
 */
interface Task : Callable<Unit>
