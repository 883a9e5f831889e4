/*
 * Exposes a settings state plus open and granted checks to implementers.
 */
package unnamed

interface SettingsProvider : SettingsElement {
    val state: SettingsState
    fun isOpen(): Boolean
    fun isGranted(): Boolean
}
