package unnamed

/**
 * Event sources: the review update sources that a post's detail page applies, and the
 * life-stage entrance from which the stage editor was opened (`__state_from`).
 */
object ReviewEventType {
    object ReviewEventTypes {
        const val first = ReviewUpdateType.typeAll
        const val second = ReviewUpdateType.typeWarm
        const val third = ReviewUpdateType.typeNormal

        fun lifeStageEntrance() = "life_stage_entrance"
    }
}
