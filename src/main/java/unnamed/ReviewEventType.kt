package unnamed

/**
 * Event sources: the review update sources that a post's detail page applies, and the
 * life-stage entrance from which the stage editor was opened (`__state_from`).
 */
object ReviewEventType {
    object ReviewEventTypes {
        const val typeAll = ReviewUpdateType.typeAll
        const val typeWarm = ReviewUpdateType.typeWarm
        const val typeNormal = ReviewUpdateType.typeNormal

        fun lifeStageEntrance() = "life_stage_entrance"
    }
}
