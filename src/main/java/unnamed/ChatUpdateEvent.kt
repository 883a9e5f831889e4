package unnamed

/**
 * Posted on EventBus when a chat changes: MessageSession.saveMessage posts type 1 with the
 * ChatMessage that arrived (MMessageChatActivity shows it in the open chat), Message.dispatchMessage
 * type 1 with a stored notice (TabMessageFragment counts it), MessageViewModel type 2 with a
 * deleted session (MessageLiveData hands it to the message tab).
 */
class ChatUpdateEvent(val type: Int, usage: Int, val payload: Any?)

/** The name under which the message classes post and read ChatUpdateEvent. */
typealias SessionChangedEvent = ChatUpdateEvent
