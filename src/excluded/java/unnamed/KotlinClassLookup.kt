package unnamed

/**
 * Finds compiled classes, either as a binary class or as raw class bytes.
 */
interface KotlinClassLookup : MetadataFinder {

    sealed class LookupResult {
        class Found(val kotlinJvmBinaryClass: ClassFileReader, bytes: ByteArray? = null) :
            LookupResult()

        class ClassBytesResult : LookupResult() {
            var bytes: ByteArray? = null
        }

        /**
         * Null for a ClassBytesResult; only a Found result carries a binary class.
         */
        val binaryClass: ClassFileReader? get() = (this as? Found)?.kotlinJvmBinaryClass
    }

    fun findKotlinClass(classKind: ClassKind): LookupResult?

    fun lookupClass(modality: Modality): LookupResult?
}
