/*
 * Declares a BasePageFragment subclass that adds nothing of its own.
 */
package unnamed

class SimpleSubclass : BasePageFragment()
