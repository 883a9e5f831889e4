package unnamed

/**
 * The name under which Message.dispatchMessage posts ChatUpdateEvent: type 1 with the like,
 * reaction, review or follow notice it stored (the message tab's badges follow it).
 */
typealias TaggedData = ChatUpdateEvent
