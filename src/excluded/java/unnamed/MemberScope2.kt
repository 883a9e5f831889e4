package unnamed

/**
 * 按名称提供声明的范围.
 */
interface MemberScope2 {

    /**
     * 返回此范围所包含的变量名称.
     */
    val variableNames: Set<Name>

    /**
     * 返回此范围所包含的函数名称.
     */
    val functionNames: Set<Name>

    /**
     * 返回此范围所包含的类名称.
     */
    val classifierNames: Set<Name>

    /**
     * 返回具有指定名称的类.
     *
     * @param name   类name.
     * @return 如果这个 scope 不包含指定 class 名称，则返回 null.
     */
    fun getClassifier(name: Name): ClassifierDescriptor?

    /**
     * 返回具有指定名称的别名.
     *
     * @param name 别名 name.
     * @return 如果这个 scope 不包含指定别名名称，则返回 null.
     */
    fun getTypeAlias(name: Name): SettingsProvider?

    /**
     * 返回具有指定名称的函数.
     *
     * @param name 函数 name.
     */
    fun getContributedFunctions(name: Name): Collection<FunctionSignature>

    /**
     * 不包含任何声明的空范围.
     */
    object EmptyMemberScope : MemberScope2 {
        // Every name set is empty, matching lookups that never find anything.
        override val variableNames: Set<Name>
            get() = emptySet()
        override val functionNames: Set<Name>
            get() = emptySet()
        override val classifierNames: Set<Name>
            get() = emptySet()

        // Returns an empty list for any name, never null.
        override fun getContributedFunctions(name: Name) = emptyList<FunctionSignature>()

        // Returns null instead of throwing, as the interface allows for unknown names.
        override fun getClassifier(name: Name): ClassifierDescriptor? {
            return null
        }

        override fun getTypeAlias(name: Name): SettingsProvider? {
            return null
        }

    }
}
