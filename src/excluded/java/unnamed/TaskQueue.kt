package unnamed

/**
 * peek returns a nullable QueueTask; getDelay gives each task's delay as a Long.
 */
internal interface TaskQueue {
    fun peek(): QueueTask?
    fun insert(task: QueueTask)
    fun clear()
    fun getDelay(animationTask: QueueTask): Long
}
