/*
 * Abstract options type whose self() returns the same instance, leaving the flag, options and
 * transform builders to subclasses.
 */
package unnamed

abstract class BaseRequestOptions : OptionsBase() {

    final override fun self(): BaseRequestOptions = this

    abstract fun withFlag(bool: Boolean): BaseRequestOptions

    abstract fun withOptions(options: RequestOptions): BaseRequestOptions

    abstract fun withTransform(transform: Annotations): BaseRequestOptions

}
