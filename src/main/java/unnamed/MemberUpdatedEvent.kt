package unnamed

/** Posted on the EventBus when the signed-in member's profile (life stage) changed and was saved. */
class MemberUpdatedEvent
