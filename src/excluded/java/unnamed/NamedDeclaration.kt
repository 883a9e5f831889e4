/*
 * Declares an element that exposes its name alongside the ClassifierBase contract.
 */
package unnamed

interface NamedDeclaration : ClassifierBase {
    /**
     * 返回此元素的名称.
     */
    val name: Name
}
