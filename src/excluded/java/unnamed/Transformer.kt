/*
 * Declares one operation that turns an sj3 value into a cc3.
 */
package unnamed

interface Transformer {

    fun transform(classDescriptor : sj3) : cc3

}
