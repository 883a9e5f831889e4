package unnamed

/**
 * Elements implementing this interface may be annotated.
 */
interface yd3 {
    /**
     * The annotations on the annotated element.
     */
    val annotations: ce3
}
