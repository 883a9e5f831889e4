/*
 * Specializes BaseStore for StoreValue entries, passing false to its constructor.
 */
package unnamed

class ConfigStore : BaseStore<StoreValue>(false)
