/*
 * Defines three boolean feature flags; the nested DisabledGate object reports every flag as false.
 */
package unnamed

interface FeatureGate {
    val isEnabledA: Boolean
    val isEnabledB: Boolean
    val isEnabledC: Boolean

    object DisabledGate : FeatureGate {
        override val isEnabledA = false
        override val isEnabledB = false
        override val isEnabledC = false
    }

    companion object

}
