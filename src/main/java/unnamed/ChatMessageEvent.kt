package unnamed

/**
 * Posted on EventBus when a chat session changes (a message was received or its chat was left);
 * MessageLiveData moves the session to the top of the message tab.
 */
class ChatMessageEvent(private val msgSession: MsgSession) {
    fun getMsgSession(): MsgSession = msgSession
}
