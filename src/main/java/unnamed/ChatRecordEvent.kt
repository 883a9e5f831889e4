package unnamed

/**
 * Posted on EventBus when the official-message thread is left, with the record it was opened for.
 */
class ChatRecordEvent(val record: ChatRecord)
