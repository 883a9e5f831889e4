/*
 * Holds an optional cl3 receiver and a cl3 parameter list, both empty by default.
 */
package unnamed

class ClassSignature(
    val receiver: cl3? = null,

    val parametersInfo: List<cl3> = emptyList()
)
