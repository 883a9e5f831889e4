/*
 * Describes a function signature; the helper reports an extension receiver exactly when the
 * receiver type is non-null.
 */
package unnamed

interface FunctionSignature : TypeContext, ValueSignature {
    val isVararg: Boolean
    val returnType: SettingsState
    val valueParameters: List<NamedDeclaration2>
    val extensionReceiverType: NamedItem?

    object DefaultImpls {

        fun hasExtensionReceiver(signature: FunctionSignature): Boolean {
            return signature.extensionReceiverType != null
        }
    }
}
