package unnamed

/**
 * Posted on EventBus for an open chat. MMessageChatActivity handles type 1, whose payload is the
 * ChatMessage that arrived.
 */
class ChatUpdateEvent(val type: Int, val payload: Any?)
