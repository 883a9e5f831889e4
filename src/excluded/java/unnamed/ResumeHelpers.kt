package unnamed

// Registers a handler on the waiter that wraps the given handle
fun Waiter<*>.attachHandle(handle: Handle) = addHandler(HandleWrapper(handle))
