package unnamed

/**
 * Returns the size of the list returned by [FunctionDescriptorBase.a].
 */
val FunctionDescriptorBase<*>.arity: Int
    get() = a().size
