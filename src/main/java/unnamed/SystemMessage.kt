package unnamed

/**
 * The system-message row of the message tab's session list; MessageLiveData keeps it first and
 * inserts new sessions after it. It carries the tab's notice rows (MessageViewModel.loadMessage's:
 * the like and att-like menu rows, official messages and comment notices), which
 * MessageSystemHolder shows, so that the sessions stay below them.
 */
class SystemMessage(val rows: List<Any>)
