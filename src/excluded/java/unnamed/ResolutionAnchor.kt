package unnamed

/**
 * Capability key under which a module may supply a [ResolutionAnchorProvider].
 */
val resolutionAnchorProviderKey = CapabilityKey<ResolutionAnchorProvider>("ResolutionAnchorProvider")

/**
 * Returns the anchor supplied by this module's [ResolutionAnchorProvider] capability,
 * or null if the module has no such capability.
 */
fun TypeConstructor.findResolutionAnchor(): TypeConstructor? {
    // Without the capability the provider is never asked, and null is returned.
    return getCapability(resolutionAnchorProviderKey)?.let { it.getResolutionAnchor(this) }
}
