/*
 * Passes annotations to AnnotatedDescriptorBase and exposes correspondingProperty as a plain Java
 * field.
 */
package unnamed

class PropertyWithAnnotations(
    annotations: ce3,
    @JvmField val correspondingProperty: hd3
) : AnnotatedDescriptorBase(annotations), sc3
