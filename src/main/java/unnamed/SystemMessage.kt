package unnamed

/**
 * The system-message row of the message tab's session list; MessageLiveData keeps it first and
 * inserts new sessions after it. Nothing in the tree builds one yet.
 */
class SystemMessage
